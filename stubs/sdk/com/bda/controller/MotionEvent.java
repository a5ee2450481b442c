// Stand-in for the MOGA controller SDK (a device's service that no registry serves): the
// controller's sticks moved; the event holds their axes at that moment (the left stick on X/Y, the
// right one on Z/RZ, numbered as Android's axes).
package com.bda.controller;

import java.util.HashMap;

public class MotionEvent {

	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 11;
	public static final int AXIS_RZ = 14;

	private final HashMap<Integer, Float> axes;

	MotionEvent(HashMap<Integer, Float> axes) {
		this.axes = new HashMap<Integer, Float>(axes);
	}

	public float getAxisValue(int axis) {
		Float value = axes.get(axis);
		return value == null ? 0.0f : value;
	}
}
