package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Moga controller SDK, which is not served: no controller is connected, every
 * key reads up and every axis 0 until a caller presses a key or moves an axis.
 */
public class Controller {
	private final Map<Integer, Integer> keys = new HashMap<Integer, Integer>();
	private final Map<Integer, Float> axes = new HashMap<Integer, Float>();

	private Controller() {}

	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public boolean init() {
		return true;
	}

	public void setListener(ControllerListener listener, Handler handler) {}

	/** Presses (KeyEvent.ACTION_DOWN) or releases (KeyEvent.ACTION_UP) a key. */
	public void setKeyCode(int keyCode, int action) {
		keys.put(keyCode, action);
	}

	public void setAxisValue(int axis, float value) {
		axes.put(axis, value);
	}

	public int getKeyCode(int keyCode) {
		Integer action = keys.get(keyCode);
		return action == null ? KeyEvent.ACTION_UP : action;
	}

	public float getAxisValue(int axis) {
		Float value = axes.get(axis);
		return value == null ? 0 : value;
	}

	public int getState(int state) {
		return StateEvent.ACTION_DISCONNECTED;
	}

	public void onPause() {}

	public void onResume() {}

	public void exit() {}
}
