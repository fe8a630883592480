package com.bda.controller;

/** Stand-in for the Moga controller SDK's motion event: the axes DroidStarter reads. */
public class MotionEvent {
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
}
