/*
 * Gives the same polling fields as SimpleScreenInput but follows a single finger. The first
 * pointer to touch becomes mainPointer, and every other pointer's down, drag and up events are
 * ignored until that finger lifts. Only the main pointer updates x, y, ox, oy and the one-shot
 * flags, which screens must clear themselves. There is no pinch tracking.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;

/**
 * For prototyping input. Handles basic touch input.
 * 
 * 
 */
public class SimpleScreenInputNoMultitouch implements InputProcessor {
	public int x, y, ox, oy;
	public boolean justDown = false, justUp = false , justDragged = false;
	public ArrayList<Integer> touches = new ArrayList<Integer>();
	/**
	 * -1 means no finger is being followed.
	 */
	public int mainPointer = -1;

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x1, int y1, int pointer, int button) {
		// While a main pointer is held, further touches are dropped entirely, not even added to
		// touches, yet still reported as handled.
		if(mainPointer <= -1){
			int x2 = x1 - (int) TapNcrashApp.viewport.x;
			int y2 = y1 - (int) TapNcrashApp.viewport.y + Tools.offsetY;

			x2 /= Tools.getScaleX();
			y2 /= Tools.getScaleY();
			x = x2;
			y = y2;
			ox = x2;
			oy = y2;
			if(!touches.contains(pointer)){
				touches.add(pointer);
			}
			if(mainPointer == -1){mainPointer  = pointer;}
			justDown = true;
		}
		return true;
	}

	@Override
	public boolean touchUp(int x1, int y1, int pointer, int button) {
		if(pointer == mainPointer){
			int x2 = x1 - (int) TapNcrashApp.viewport.x;
			int y2 = y1 - (int) TapNcrashApp.viewport.y + Tools.offsetY;

			x2 /= Tools.getScaleX();
			y2 /= Tools.getScaleY();
			ox = x;
			oy = y;
			x = x2;
			y = y2;
			justUp = true;
			// Releasing the main finger frees the slot, so the next touch becomes the main
			// pointer.
			mainPointer = -1;
			
			if(touches.contains(pointer)){
				touches.remove((Integer)pointer);
			}
		}
		return true;
	}

	@Override
	public boolean touchDragged(int x1, int y1, int pointer) {
		if(pointer == mainPointer){
			int x2 = x1 - (int) TapNcrashApp.viewport.x;
			int y2 = y1 - (int) TapNcrashApp.viewport.y + Tools.offsetY;

			x2 /= Tools.getScaleX();
			y2 /= Tools.getScaleY();
			
			ox = x;
			oy = y;
			x = x2;
			y = y2;
			justDragged = true;
		}
		return true;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
}
