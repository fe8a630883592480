package com.bda.controller;

/** Stand-in for the Moga controller SDK's state event: the connection value Controller reports. */
public class StateEvent {
	public static final int ACTION_DISCONNECTED = 0;
}
