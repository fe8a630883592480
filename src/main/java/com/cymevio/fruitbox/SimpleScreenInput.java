/*
 * Records touch input for screens that poll it instead of reacting to callbacks. Each touch
 * callback converts window coordinates to game coordinates by subtracting the viewport offset,
 * adding Tools.offsetY and dividing by the scale. It then stores the position and raises a
 * one-shot flag (justDown, justUp, justDragged), which the reading screen has to clear itself.
 * Active pointers and their latest positions are also tracked, so getPinchValue can report how the
 * distance between two fingers changed. Key, mouse-move and scroll events are left unhandled.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * For prototyping input. Handles basic touch input.
 * 
 * 
 */
public class SimpleScreenInput implements InputProcessor {
	/**
	 * Stays -1 until two fingers are down at once.
	 */
	private int lastPinchValue = -1;
	/**
	 * ox and oy hold the position before the latest move or release. On a touch down they equal
	 * the new point.
	 */
	public int x, y, ox, oy;
	public boolean justDown = false, justUp = false , justDragged = false;
	public ArrayList<Integer> touches = new ArrayList<Integer>();
	private HashMap<Integer , Vector2> points = new HashMap<Integer, Vector2>();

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
		int x2 = x1 - (int) TapNcrashApp.viewport.x;
		int y2 = y1 - (int) TapNcrashApp.viewport.y + Tools.offsetY;

		// The compound division truncates the scaled coordinate back to an int.
		x2 /= Tools.getScaleX();
		y2 /= Tools.getScaleY();
		x = x2;
		y = y2;
		ox = x2;
		oy = y2;
		if(!touches.contains(pointer)){
			touches.add(pointer);
		}
		points.put(pointer, new Vector2(x2,y2));
		// Recording the distance as the second finger lands gives getPinchValue a starting
		// baseline.
		if(touches.size() == 2){
			Vector2 p1 = points.get(touches.get(0));
			Vector2 p2 = points.get(touches.get(1));
			float d = p1.dst(p2);
			lastPinchValue = (int)d;
		}
		justDown = true;
		return true;
	}

	@Override
	public boolean touchUp(int x1, int y1, int pointer, int button) {
		int x2 = x1 - (int) TapNcrashApp.viewport.x;
		int y2 = y1 - (int) TapNcrashApp.viewport.y + Tools.offsetY;

		x2 /= Tools.getScaleX();
		y2 /= Tools.getScaleY();
		ox = x;
		oy = y;
		x = x2;
		y = y2;
		justUp = true;
		
		if(touches.contains(pointer)){
			// The cast makes remove delete the pointer by value instead of treating it as a list
			// index.
			touches.remove((Integer)pointer);
		}
		return true;
	}

	@Override
	public boolean touchDragged(int x1, int y1, int pointer) {
		int x2 = x1 - (int) TapNcrashApp.viewport.x;
		int y2 = y1 - (int) TapNcrashApp.viewport.y + Tools.offsetY;

		x2 /= Tools.getScaleX();
		y2 /= Tools.getScaleY();
		
		ox = x;
		oy = y;
		x = x2;
		y = y2;
		
		points.put(pointer, new Vector2(x2, y2));
		justDragged = true;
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

	/**
	 * Returns the previous distance minus the current one, so fingers moving from 200 to 150
	 * pixels apart yield 50 (pinching in is positive). Each call moves the baseline, so repeated
	 * calls report only the change since the last call, and the result is 0 unless exactly two
	 * pointers are down.
	 */
	public int getPinchValue(){
		int value = 0;
		if(touches.size() == 2){
			Vector2 p1 = points.get(touches.get(0));
			Vector2 p2 = points.get(touches.get(1));
			float d = p1.dst(p2);
			int pinchValue = (int) d;
			value = lastPinchValue - pinchValue;
			lastPinchValue = pinchValue;
		}
		return value;
	}
}
