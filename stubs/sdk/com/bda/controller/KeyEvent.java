// Stand-in for the MOGA controller SDK (a device's service that no registry serves): a button of
// the controller went down or up. getKeyCode/getAction are the SDK's names, c/b its obfuscated ones.
package com.bda.controller;

public class KeyEvent {

	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;

	private final int keyCode;
	private final int action;

	KeyEvent(int keyCode, int action) {
		this.keyCode = keyCode;
		this.action = action;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getAction() {
		return action;
	}

	public int c() {
		return keyCode;
	}

	public int b() {
		return action;
	}
}
