/*
 * Turns libGDX touch and key events, plus MOGA controller state it polls, into public flags and
 * coordinates that a menu screen reads. Each touch position is shifted by the viewport origin and
 * Tools.offsetY, then divided by the scale factors, so x and y hold the latest point and ox and oy
 * the one before it. Pointers that are down are listed in touches, and their last positions are
 * kept in points, so getPinchValue can compare the distance between the first two fingers. The
 * one-shot "Down"/"Up" flags are only ever set true here, and the owner must call manageMogaKeys
 * to take in controller input.
 */
package com.cymevio.fruitbox.input;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.MogaInterface;
import com.cymevio.fruitbox.MogaKeys;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;

import java.util.HashMap;

/**
 * A simple input class for use in simple menu screens.
 * Manages touches and pinches.
 * Manages also MOGA keys and Keyboard keys.
 *
 */
public class SimpleScreenInput implements InputProcessor {
    /**
     * Latest touch point in scaled screen units, after the viewport shift and scale division.
     */
    public int x, y;
    /**
     * Previous touch point; touchDown sets it equal to x,y, so a fresh touch has a zero delta.
     */
    public int ox, oy;
    /**
     * These flags are only set true in this class; the reading screen has to reset them after
     * handling, or they stay true for later frames.
     */
    public boolean justDown = false, justUp = false, justDragged = false, startDown = false, startUp = false;
    public boolean crossDown = false, crossUp = false;
    public boolean triangleDown, triangleUp;
    public boolean squareDown, squareUp;
    public boolean circleDown, circleUp;
    /**
     * Held state rather than one-shot: true on press, false on release, from arrow keys or the
     * left analog stick.
     */
    public boolean left, right, up, down;
    public boolean leftShoulderDown = false, leftShoulderUp = false, rightShoulderDown = false, rightShoulderUp = false;
    
	/**
	 * Pointer ids currently down, in the order they went down; the first two entries form the
	 * pinch pair.
	 */
	public Array<Integer> touches = new Array<Integer>();
	/**
	 * Last scaled position per pointer id, written on touchDown and touchDragged; lookups only
	 * happen for ids listed in touches.
	 */
	private HashMap<Integer, Vector2> points = new HashMap<Integer, Vector2>();
	/**
	 * Finger distance at the last pinch reading, truncated to an int; -1 until two pointers are
	 * down.
	 */
	private int lastPinchValue = -1;

    /**
     * Must be called by the owner, e.g. once per frame. Down runs before Up, so if a direction is
     * pressed and released within one poll it ends false.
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
        // The analog directions drive the same held flags as the arrow keys.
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
		// Example: viewport.x=40, viewport.y=0, offsetY=0, both scales 2: screenX 240 becomes 200,
		// then 100. The compound /= keeps the result an int, so fractions are dropped.
		int sx = screenX - (int)TapNcrashApp.viewport.x;
		int sy = screenY - (int)TapNcrashApp.viewport.y + Tools.offsetY;
		
		sx /= Tools.getScaleX();
		sy /= Tools.getScaleY();
		
		x = sx;
		y = sy;
		ox = x;
		oy = y;
		// A repeated down event for a pointer already listed does not add a duplicate.
		if(!touches.contains(pointer, true)) {
			touches.add(pointer);
		}
		points.put(pointer, new Vector2(sx, sy));
		// A second finger landing resets the pinch baseline. Example: fingers at (0,0) and (30,40)
		// give lastPinchValue 50, so the next getPinchValue returns 0 if they have not moved.
		if(touches.size == 2) {
			Vector2 p1 = points.get(touches.get(0));
			Vector2 p2 = points.get(touches.get(1));
			lastPinchValue = (int) p1.dst(p2);
		}
		justDown = true;
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		int sx = x - (int)TapNcrashApp.viewport.x;
		int sy = y - (int)TapNcrashApp.viewport.y + Tools.offsetY;
		
		sx /= Tools.getScaleX();
		sy /= Tools.getScaleY();
		// The previous point is saved before x,y are overwritten, so ox,oy minus x,y gives this
		// drag step. x,y follow whichever pointer dragged last.
		ox = this.x;
		oy = this.y;
		this.x = sx;
		this.y = sy;
		// Refreshing this pointer's entry lets getPinchValue see the current finger distance.
		points.put(pointer, new Vector2(sx, sy));
        justDragged = true;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		int sx = screenX - (int)TapNcrashApp.viewport.x;
		int sy = screenY - (int)TapNcrashApp.viewport.y + Tools.offsetY;
		
		sx /= Tools.getScaleX();
		sy /= Tools.getScaleY();
		// The release point becomes x,y; points keeps the entry, which only matters if this id
		// goes down again.
		ox = x;
		oy = y;
		x = sx;
		y = sy;
        justUp = true;
		// Removing a pointer shifts later ones forward, so a third finger can become part of the
		// pinch pair.
		if(touches.contains(pointer, true)) {
			touches.removeValue(pointer, true);
		}
		return true;
	}
	
	/**
	 * Return the pinch value register on screen between the last call
	 * to this method and the current one.
	 * @return
	 * 		The increase/decrease between the current pinch
	 * 		and the last one.
	 */
	public int getPinchValue() {
		// Example: lastPinchValue 50 and fingers now 80 apart gives 50-80 = -30 (spreading is
		// negative, closing is positive), and 80 becomes the new baseline. With any count other
		// than two, it returns 0 and keeps the baseline.
		int value = 0;
		if(touches.size == 2) {
			Vector2 p1 = points.get(touches.get(0));
			Vector2 p2 = points.get(touches.get(1));
			int pinchValue = (int) p1.dst(p2);
			value =  lastPinchValue - pinchValue;
			
			lastPinchValue = pinchValue;
		}
		return value;
	}

	public boolean touchMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Only the first matching branch fires. BUTTON_START is caught here, so the later
		// START/ENTER branch is reached only by ENTER.
		if(keycode == Keys.DPAD_CENTER || keycode == Keys.SPACE) {
			crossDown = true;
		}else if(keycode == Keys.BUTTON_CIRCLE || keycode == Keys.C) {
			circleDown = true;
		}else if(keycode == Keys.BUTTON_Y || keycode == Keys.T) {
			triangleDown = true;
		}else if(keycode == Keys.BUTTON_X || keycode == Keys.S) {
			squareDown = true;
		}else if(keycode == Keys.BUTTON_START || keycode == Keys.ESCAPE || keycode == Keys.MENU) {
			startDown = true;
		}else if(keycode == Keys.LEFT) {
            // On desktop the arrows map directly. Otherwise they are rotated a quarter turn:
            // LEFT→down, RIGHT→up, UP→left, DOWN→right.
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
		// Returning true for every key, mapped or not, marks the event as handled by this
		// processor.
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Mirrors keyDown: button keys raise their one-shot Up flag, while arrow keys clear the
		// held direction chosen by the same desktop rotation.
		if(keycode == Keys.DPAD_CENTER || keycode == Keys.SPACE) {
			crossUp = true;
		}else if(keycode == Keys.BUTTON_CIRCLE || keycode == Keys.C) {
			circleUp = true;
		}else if(keycode == Keys.BUTTON_Y || keycode == Keys.T) {
			triangleUp = true;
		}else if(keycode == Keys.BUTTON_X || keycode == Keys.S) {
			squareUp = true;
		}else if(keycode == Keys.BUTTON_START || keycode == Keys.ESCAPE || keycode == Keys.MENU) {
			startUp = true;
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
		// The unused events return false, leaving them to any other processor.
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
