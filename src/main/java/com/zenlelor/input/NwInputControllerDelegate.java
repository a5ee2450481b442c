package com.zenlelor.input;

/**
 * Receives a controller's events. controllerType is 3 for an HID controller, and the product
 * version (0 MOGA, 1 MOGA Pro) for a MOGA controller.
 */
public interface NwInputControllerDelegate
{
	void controllerConnected(int controllerType);

	void controllerDisconnected(int controllerType);

	void controllerLowPower(int controllerType);

	void buttonChanged(ElementState key);

	void axisChanged(ElementState key);

	// The pause button was released.
	void togglePauseResume(ElementState key);
}
