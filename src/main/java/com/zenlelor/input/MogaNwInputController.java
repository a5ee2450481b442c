/*
 * Connects a game controller reached through the com.bda.controller library to the
 * NwInputController interface. The constructor gets a Controller, registers this object as its
 * listener and builds hardwareToNwicMapping from logical elements to Android key codes. It adds
 * four more entries when c(4) returns 1. The game can poll buttons and sticks through
 * getElementState, or receive them pushed to the delegate from onKeyEvent and onMotionEvent.
 * onStateEvent and onResume keep connection and controllerVersion current, and both the push path
 * and the connect path use the cached stick values.
 */
package com.zenlelor.input;

import android.app.Activity;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.HashMap;

class MogaNwInputController extends NwInputController implements ControllerListener{
	/**
	 * Stays null only until the constructor runs; isMogaControllerConnected and
	 * getMogaControllerType still check it for null.
	 */
	private Controller controller = null;
	/**
	 * Last left-stick values sent to the delegate, so onMotionEvent reports only changes.
	 */
	private float axisX = 0, axisY = 0;
	/**
	 * Last right-stick values, read from the Z and RZ axes.
	 */
	private float axisZ = 0, axisRZ = 0;
	/**
	 * Holds the latest value of state 1, which onStateEvent treats as 1 for connected and 0 for
	 * disconnected; isMogaControllerConnected requires 1.
	 */
	private int connection = 0;
	/**
	 * Set from state events and onResume and reset to 0 on disconnect; getElementState fills stick
	 * values only while it is 1.
	 */
	private int controllerVersion = 0;
	
	public MogaNwInputController(NWIC_Type instanceType, Activity activity, NwInputControllerDelegate nwInputControllerDelegate)
	{
		super(instanceType,nwInputControllerDelegate);
		
		controller = Controller.a(activity);
		controller.b();
		controller.a(this, null);
		
		// hardware key codes use the same values as Android's KEYCODE_* constants
		hardwareToNwicMapping = new HashMap<NWIC_Element, Integer>(0);
		// Keys are logical elements and values are Android key codes; isElementSupported and
		// getElementState take a null lookup to mean the element is not a mapped button.
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_UP, android.view.KeyEvent.KEYCODE_DPAD_UP);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_LEFT, android.view.KeyEvent.KEYCODE_DPAD_LEFT);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_0, android.view.KeyEvent.KEYCODE_BUTTON_A);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_1, android.view.KeyEvent.KEYCODE_BUTTON_B);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_2, android.view.KeyEvent.KEYCODE_BUTTON_X);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_3, android.view.KeyEvent.KEYCODE_BUTTON_Y);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_4, android.view.KeyEvent.KEYCODE_BUTTON_L1);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_5, android.view.KeyEvent.KEYCODE_BUTTON_R1);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_PAUSE, android.view.KeyEvent.KEYCODE_BUTTON_START);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_SELECT, android.view.KeyEvent.KEYCODE_BUTTON_SELECT);
		// state 4 is the product version; version 1 (MOGA Pro) has extra buttons
		if (controller.c(4)==1)
		{
			// These entries depend on c(4) at construction only; the map is never rebuilt, so a
			// later change in that value does not add or remove them.
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_6, android.view.KeyEvent.KEYCODE_BUTTON_L2);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_7, android.view.KeyEvent.KEYCODE_BUTTON_R2);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_LEFT_THUMBSTICK_BUTTON, android.view.KeyEvent.KEYCODE_BUTTON_THUMBL);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_RIGHT_THUMBSTICK_BUTTON, android.view.KeyEvent.KEYCODE_BUTTON_THUMBR);
		}	
	}
	
	/**
	 * An element is supported if it has a button mapping; the two sticks are supported only when
	 * c(4) is 1; anything else is not. For example, NWIC_BUTTON_6 built with c(4) = 0 has no
	 * mapping and is not an axis, so the result is false.
	 */
	@Override
	public boolean isElementSupported(NWIC_Element element)
	{
		boolean result = true;
		
		if(hardwareToNwicMapping.get(element) == null)	// not one of the buttons above...
		{
			// ... must be one of the axes
			if(element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS || element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS)
			{
				// Reads c(4) on every call, unlike getElementState, which uses the cached
				// controllerVersion.
				result = (controller.c(4) == 1);
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}
		
	@Override
	public ElementState getElementState(NWIC_Element element)
	{
		// Only the branches below set isValid; an unmapped button, or a stick while
		// controllerVersion is not 1, returns the object with only element set.
		ElementState result = new ElementState();
		result.element = element;
		
		if(element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS || element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS)
		{
			if(controllerVersion == 1)
			{
				// axes 0/1 are the left stick, 11/14 (Z/RZ) the right stick
				result.isAxisElement = true;
				// The right stick's Z and RZ readings are stored as its X and Y so both sticks
				// share one shape.
				result.axisX = controller.a(element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS ? android.view.MotionEvent.AXIS_X : android.view.MotionEvent.AXIS_Z);
				result.axisY = controller.a(element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS ? android.view.MotionEvent.AXIS_Y : android.view.MotionEvent.AXIS_RZ);
				result.timestamp = System.currentTimeMillis();
				result.isValid = true;
			}
			else
			{
				// do nothing - returned ElementState value is invalid
			}			
		}
		else
		{
			Integer hardwareButtonCode = hardwareToNwicMapping.get(element);
			if(hardwareButtonCode != null)
			{
				// key action 0 means the button is down
				int eventCode = controller.b(hardwareButtonCode);
				// An event code of 0 gives isPressed true and value 1.0; any other code gives
				// false and 0.0.
				result.isPressed = (eventCode == 0);
				result.value = (eventCode == 0 ? 1.0f : 0.0f);
				
				result.timestamp = System.currentTimeMillis();
				result.isValid = true;
			}
		}

		return result;
	}
	
	@Override
	public void onKeyEvent(KeyEvent event) {
		// With no delegate every key event is dropped.
		if(nwInputControllerDelegate != null)
		{
			// start button released (action 1) toggles pause
			if(event.c() == android.view.KeyEvent.KEYCODE_BUTTON_START && event.b() == 1)
			{
				// A released start button takes this path and carries no value or pressed flag,
				// and togglePauseResume runs even while isInputCallbacksExecutionPaused is set, so
				// pause can be toggled with callbacks paused; a start press with action 0 falls to
				// the else branch as an ordinary button.
				ElementState elementState = new ElementState();
				elementState.element = getNwicMappingForHardwareButton(android.view.KeyEvent.KEYCODE_BUTTON_START);
				elementState.timestamp = System.currentTimeMillis();
				elementState.isValid = true;
				nwInputControllerDelegate.togglePauseResume(elementState);
			}
			else
			{
				ElementState elementState = new ElementState();
				// The element comes from the reverse lookup of the event's key code.
				elementState.element = getNwicMappingForHardwareButton(event.c());
				elementState.value = (event.b() == 0 ? 1.0f : 0.0f);
				elementState.isPressed = (event.b() == 0);
				elementState.timestamp = System.currentTimeMillis();
				elementState.isValid = true;
				
				// Pausing callbacks suppresses only the delivery; the state object is still built.
				if (!isInputCallbacksExecutionPaused)
				{
					nwInputControllerDelegate.buttonChanged(elementState);
				}
			}
		}
	}

	@Override
	public void onMotionEvent(MotionEvent event)
	{
		if(nwInputControllerDelegate != null)
		{
			// All four axes are read from the controller, not the event, so one event compares
			// both sticks.
			float x = controller.a(android.view.MotionEvent.AXIS_X);
			float y = controller.a(android.view.MotionEvent.AXIS_Y);
			float z = controller.a(android.view.MotionEvent.AXIS_Z);
			float rz = controller.a(android.view.MotionEvent.AXIS_RZ);
		
			  // Only a change from the last reported values fires; for example, x moving from 0.0
			  // to 0.5 with the right stick still sends only the left-stick callback.
			  if(x != axisX || y != axisY)
			  {
				  ElementState elementState = new ElementState();
				  elementState.element = NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS;
				  elementState.isAxisElement = true;
				  elementState.axisX = x;
				  elementState.axisY = y;
				  elementState.timestamp = System.currentTimeMillis();
				  elementState.isValid  = true;
		        	
				  if (!isInputCallbacksExecutionPaused) nwInputControllerDelegate.axisChanged(elementState);
		        	
				  // The cache updates even while callbacks are paused, so movement made during a
				  // pause is not replayed afterwards as a change.
				  axisX = x;
				  axisY = y;
			  }
		        
			  if(z != axisZ || rz != axisRZ)
			  {
				  ElementState elementState = new ElementState();
				  elementState.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
				  elementState.isAxisElement = true;
				  elementState.axisX = z;
				  elementState.axisY = rz;
				  elementState.timestamp = System.currentTimeMillis();
				  elementState.isValid  = true;
		        	
				  if (!isInputCallbacksExecutionPaused) nwInputControllerDelegate.axisChanged(elementState);
		        	
				  axisZ = z;
				  axisRZ = rz;
			  }
		}
	}

		@Override
	public void onStateEvent(StateEvent event) {
		if(nwInputControllerDelegate != null)
		{
			// Event types 1, 2 and 4 are handled; any other type is ignored.
			switch(event.c())
			{
			// Connection status for the Moga
			case 1:
				// Stored for any value, though only 0 and 1 trigger callbacks.
				connection = event.b();
				switch (event.b()) {
				// Moga is disconnected
				case 0:
					// Resetting this makes getElementState stop returning stick values until
					// version state arrives again.
					controllerVersion = 0;
					nwInputControllerDelegate.controllerDisconnected(getMogaControllerType());
					break;
				// Moga is connected
				case 1:
					// remember the current axis values
					axisX = controller.a(android.view.MotionEvent.AXIS_X);
					// Seeding the cache here means the next motion event is compared with the
					// stick position at connect time rather than with stale values.
					axisY = controller.a(android.view.MotionEvent.AXIS_Y);
					axisZ = controller.a(android.view.MotionEvent.AXIS_Z);
					axisRZ = controller.a(android.view.MotionEvent.AXIS_RZ);
					
					nwInputControllerDelegate.controllerConnected(getMogaControllerType());				
				break;
				}
				break;
			// Indicates low battery on the controller
			case 2:
				// Forwarded whatever value the event carries.
				nwInputControllerDelegate.controllerLowPower(getMogaControllerType());
				break;
			// Current product version
			case 4:
				controllerVersion = event.b();
				break;
			}
		}
	}
	
	@Override
	public void onResume()
	{
		controller.d();
		
		// refresh connection state and product version
		connection = controller.c(1);
		// Re-read directly rather than waiting for state events, so isMogaControllerConnected and
		// getElementState see current values right after resume.
		controllerVersion = controller.c(4);
		// Stick values are seeded only while connected; otherwise the old cache is kept.
		if( connection ==  1)
		{
			// remember the current axis values
			axisX = controller.a(android.view.MotionEvent.AXIS_X);
			axisY = controller.a(android.view.MotionEvent.AXIS_Y);
			axisZ = controller.a(android.view.MotionEvent.AXIS_Z);
			axisRZ = controller.a(android.view.MotionEvent.AXIS_RZ);        				
		}
	}
	
	@Override
	public void onPause()
	{
		controller.c();
	}
	
	@Override
	public void onDestroy()
	{
		controller.a();
	}
	
	public boolean isMogaControllerConnected(int version)
	{
		// Needs the cached connection at 1 and a live c(4) equal to version; for example, version
		// 1 with connection 1 but c(4) = 0 returns false.
		return (controller != null && connection == 1 && controller.c(4) == version);
	}

	public int getMogaControllerType()
	{
		// -1 is returned only when there is no controller; every switch branch otherwise yields
		// the value of c(4) itself, so c(4) = 3 returns 3.
		int controllerType = -1;
		
		if(controller == null)
		{
			controllerType = -1;
		}
		else
		{
			switch(controller.c(4))
			{
			case 0:
				controllerType = 0;
				break;
			case 1:
				controllerType = 1;
				break;
			default:
				controllerType = controller.c(4);
				break;
			}
		}
		return controllerType;  
	}
}
