// Stand-in for the MOGA controller SDK (a device's service that no registry serves): one of the
// controller's states (Controller.STATE_*) changed to a new value (Controller.ACTION_*).
// getState/getAction are the SDK's names, c/b its obfuscated ones.
package com.bda.controller;

public class StateEvent {

	private final int state;
	private final int action;

	StateEvent(int state, int action) {
		this.state = state;
		this.action = action;
	}

	public int getState() {
		return state;
	}

	public int getAction() {
		return action;
	}

	public int c() {
		return state;
	}

	public int b() {
		return action;
	}
}
