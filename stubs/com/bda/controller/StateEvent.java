package com.bda.controller;

/** Stand-in for the Moga controller SDK's state event: connection state values. */
public class StateEvent {
	public static final int STATE_CONNECTION = 1;
	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;
}
