/*
 * Single-pointer version of the touch handling, with the same MOGA polling and key-to-flag mapping
 * but no pinch tracking and no ESCAPE/MENU start keys. The first pointer to go down becomes
 * mainPointer, and only that pointer's drags and release update x, y, ox and oy. Other pointers
 * are ignored until it lifts and mainPointer returns to -1. Screens read and reset the public
 * flags themselves, since this class only ever sets the one-shot flags true.
 */
package com.cymevio.fruitbox.input;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.MogaInterface;
import com.cymevio.fruitbox.MogaKeys;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;

/**
 * A simple input class for use in simple menu screens.
 * Manages only one touch at time.
 * Manages also MOGA keys and Keyboard keys.
 *
 */
public class SimpleScreenInputNoMultitouch implements InputProcessor {
    /**
     * Scaled position of the main pointer; ox,oy hold its previous point.
     */
    public int x, y;
    public int ox, oy;
    /**
     * Only ever set true here; the reading screen resets them.
     */
    public boolean justDown = false, justUp = false, justDragged = false, startDown = false, startUp = false;
    public boolean crossDown = false, crossUp = false;
    public boolean triangleDown, triangleUp;
    public boolean squareDown, squareUp;
    public boolean circleDown, circleUp;
    public boolean left, right, up, down;
    public boolean leftShoulderDown = false, leftShoulderUp = false, rightShoulderDown = false, rightShoulderUp = false;
    
	/**
	 * In practice this holds at most the main pointer, since touchDown returns early while one is
	 * active and touchUp removes only the main one.
	 */
	public Array<Integer> touches = new Array<Integer>();
	/**
	 * -1 means no touch is active.
	 */
	public int mainPointer = -1;

    /**
     * Call once per frame. Down before Up, so a direction pressed and released in one poll ends
     * false.
     */
    public void manageMogaKeys() {
        manageMogaDown();
        manageMogaUp();
    }

    private void manageMogaDown() {
        MogaInterface mi = TapNcrashApp.mogaInterface;
    	if(mi.isJustDown(MogaKeys.START)) {
			startDown = true;
		}
		if(mi.isJustDown(MogaKeys.A)) {
			crossDown = true;
		}
        if(mi.isJustDown(MogaKeys.Y)) {
            triangleDown = true;
        }
        if(mi.isJustDown(MogaKeys.X)) {
            squareDown = true;
        }
        if(mi.isJustDown(MogaKeys.B)) {
            circleDown = true;
        }
        if(mi.isJustDown(MogaKeys.LEFT_ANALOG_LEFT)) {
            left = true;
        }
        if(mi.isJustDown(MogaKeys.LEFT_ANALOG_RIGHT)) {
            right = true;
        }
        if(mi.isJustDown(MogaKeys.LEFT_ANALOG_UP)) {
            up = true;
        }
        if(mi.isJustDown(MogaKeys.LEFT_ANALOG_DOWN)) {
            down = true;
        }
        if(mi.isJustDown(MogaKeys.L1)) {
            leftShoulderDown = true;
        }
        if(mi.isJustDown(MogaKeys.R1)) {
            rightShoulderDown = true;
        }
    }

    private void manageMogaUp() {
        MogaInterface mi = TapNcrashApp.mogaInterface;
    	if(mi.isJustUp(MogaKeys.START)) {
			startUp = true;
		}
		if(mi.isJustUp(MogaKeys.A)) {
			crossUp = true;
		}
        if(mi.isJustUp(MogaKeys.Y)) {
            triangleUp = true;
        }
        if(mi.isJustUp(MogaKeys.X)) {
            squareUp = true;
        }
        if(mi.isJustUp(MogaKeys.B)) {
            circleUp = true;
        }
        if(mi.isJustUp(MogaKeys.LEFT_ANALOG_LEFT)) {
            left = false;
        }
        if(mi.isJustUp(MogaKeys.LEFT_ANALOG_RIGHT)) {
            right = false;
        }
        if(mi.isJustUp(MogaKeys.LEFT_ANALOG_UP)) {
            up = false;
        }
        if(mi.isJustUp(MogaKeys.LEFT_ANALOG_DOWN)) {
            down = false;
        }
        if(mi.isJustUp(MogaKeys.L1)) {
            leftShoulderUp = true;
        }
        if(mi.isJustUp(MogaKeys.R1)) {
            rightShoulderUp = true;
        }
    }

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// If is only another touch we avoid it
		if(mainPointer > -1) {
			return true;
		}
		int sx = screenX - (int)TapNcrashApp.viewport.x;
		int sy = screenY - (int)TapNcrashApp.viewport.y + Tools.offsetY;
		
		// Compound /= keeps an int, so fractional scaled coordinates are truncated.
		sx /= Tools.getScaleX();
		sy /= Tools.getScaleY();
		
		x = sx;
		y = sy;
		ox = x;
		oy = y;
		if(!touches.contains(pointer, true)) {
			touches.add(pointer);
		}
		// Always true at this point because of the early return above.
		if(mainPointer == -1) {
			mainPointer = pointer;
		}
		justDown = true;
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// Ignore drags from pointers other than the main one
		if(pointer != mainPointer) {
			return true;
		}
		int sx = x - (int)TapNcrashApp.viewport.x;
		int sy = y - (int)TapNcrashApp.viewport.y + Tools.offsetY;
		
		sx /= Tools.getScaleX();
		sy /= Tools.getScaleY();
		// The old point is saved first so ox,oy and x,y give the drag step.
		ox = this.x;
		oy = this.y;
		this.x = sx;
		this.y = sy;
        justDragged = true;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Releases of ignored pointers are still reported as handled, so they do not reach other
		// processors.
		if(pointer != mainPointer) {
			return true;
		}
		int sx = screenX - (int)TapNcrashApp.viewport.x;
		int sy = screenY - (int)TapNcrashApp.viewport.y + Tools.offsetY;
		
		sx /= Tools.getScaleX();
		sy /= Tools.getScaleY();
		ox = x;
		oy = y;
		x = sx;
		y = sy;
        justUp = true;
        // Clearing this lets the next touchDown, from any pointer, become the main one.
        mainPointer = -1;
		if(touches.contains(pointer, true)) {
			touches.removeValue(pointer, true);
		}
		return true;
	}

	public boolean touchMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Unlike SimpleScreenInput, ESCAPE and MENU are not mapped; startDown comes only from
		// BUTTON_START or ENTER.
		if(keycode == Keys.DPAD_CENTER || keycode == Keys.SPACE) {
			crossDown = true;
		}else if(keycode == Keys.BUTTON_CIRCLE || keycode == Keys.C) {
			circleDown = true;
		}else if(keycode == Keys.BUTTON_Y || keycode == Keys.T) {
			triangleDown = true;
		}else if(keycode == Keys.BUTTON_X || keycode == Keys.S) {
			squareDown = true;
		}else if(keycode == Keys.LEFT) {
            // On desktop the arrows map directly. Otherwise they are rotated: LEFT→down, RIGHT→up,
            // UP→left, DOWN→right.
            if(TapNcrashApp.droidInterface.isDesktop()) {
                left = true;
            }else down = true;
        }else if(keycode == Keys.RIGHT) {
            if(TapNcrashApp.droidInterface.isDesktop()) {
                right = true;
            }else up = true;
		}else if(keycode == Keys.UP) {
            if(TapNcrashApp.droidInterface.isDesktop()) {
                up = true;
            }else left = true;
		}else if(keycode == Keys.DOWN) {
            if(TapNcrashApp.droidInterface.isDesktop()) {
                down = true;
            }else right = true;
		}else if(keycode == Keys.BUTTON_L1 || keycode == Keys.L) {
			leftShoulderDown = true;
		}else if(keycode == Keys.BUTTON_R1 || keycode == Keys.R) {
			rightShoulderDown = true;
		}else if(keycode == Keys.BUTTON_START || keycode == Keys.ENTER) {
			startDown = true;
		}
		// Every key is reported as handled, even unmapped ones.
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Mirrors keyDown: buttons raise one-shot Up flags, arrows clear the held direction using
		// the same rotation.
		if(keycode == Keys.DPAD_CENTER || keycode == Keys.SPACE) {
			crossUp = true;
		}else if(keycode == Keys.BUTTON_CIRCLE || keycode == Keys.C) {
			circleUp = true;
		}else if(keycode == Keys.BUTTON_Y || keycode == Keys.T) {
			triangleUp = true;
		}else if(keycode == Keys.BUTTON_X || keycode == Keys.S) {
			squareUp = true;
		}else if(keycode == Keys.LEFT) {
            if(TapNcrashApp.droidInterface.isDesktop()) {
                left = false;
            }else down = false;
		}else if(keycode == Keys.RIGHT) {
            if(TapNcrashApp.droidInterface.isDesktop()) {
                right = false;
            }else up = false;
		}else if(keycode == Keys.UP) {
            if(TapNcrashApp.droidInterface.isDesktop()) {
                up = false;
            }else left = false;
		}else if(keycode == Keys.DOWN) {
            if(TapNcrashApp.droidInterface.isDesktop()) {
                down = false;
            }else right = false;
		}else if(keycode == Keys.BUTTON_L1 || keycode == Keys.L) {
			leftShoulderUp = true;
		}else if(keycode == Keys.BUTTON_R1 || keycode == Keys.R) {
			rightShoulderUp = true;
		}else if(keycode == Keys.BUTTON_START || keycode == Keys.ENTER) {
			startUp = true;
		}
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		// Typing, mouse movement and scrolling are left unhandled for other processors.
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

}
