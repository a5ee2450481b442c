package com.zenlelor.input;

/**
 * The kinds of game controller the input library reads: HID controllers (gamepads and joysticks
 * known to Android) and MOGA controllers (through the MOGA SDK).
 */
public enum NWIC_Type
{
	NWIC_TYPE_HID,
	NWIC_TYPE_MOGA
}
