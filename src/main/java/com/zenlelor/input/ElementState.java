package com.zenlelor.input;

/**
 * The state of one controller element at a moment: for a button whether it is pressed and its value
 * (1 pressed, 0 released), for a thumbstick axis its x and y. isValid is false for a state the
 * controller could not read.
 */
public class ElementState
{
	public NWIC_Element element = null;
	public boolean isPressed = false;
	public float value = 0.0f;
	public float axisX = 0.0f;
	public float axisY = 0.0f;
	public long timestamp = 0;
	public boolean isValid = false;
	public boolean isAxisElement = false;
}
