// Stand-in for the MOGA controller SDK (a device's service that no registry serves): the listener
// that a Controller sends its controller's events to.
package com.bda.controller;

public interface ControllerListener {

	void onKeyEvent(KeyEvent event);

	void onMotionEvent(MotionEvent event);

	void onStateEvent(StateEvent event);
}
