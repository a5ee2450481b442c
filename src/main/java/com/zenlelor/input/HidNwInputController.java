package com.zenlelor.input;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads HID game controllers (the gamepads and joysticks Android knows) from the key and motion
 * events of the view it is given. Connections and disconnections are followed through the
 * InputManager and looked at again on resume. The left stick is read from axes X/Y and the right
 * one from Z/RZ; a D-pad that comes as hat motion is sent as D-pad buttons when
 * NwInputControllerLib.setDpadGeneratesKeyEventOnMotionEvent(true) was called.
 */
class HidNwInputController extends NwInputController implements View.OnKeyListener, View.OnGenericMotionListener, InputManager.InputDeviceListener
{
	// the controller type the delegate receives for an HID controller
	private static final int HID_CONTROLLER = 3;

	private InputManager inputManager;
	private HashSet<Integer> controllers = new HashSet<Integer>();	// ids of the connected controllers
	private HashMap<NWIC_Element, ElementState> elementStates = new HashMap<NWIC_Element, ElementState>();

	public HidNwInputController(NWIC_Type instanceType, View view, NwInputControllerDelegate nwInputControllerDelegate)
	{
		super(instanceType, nwInputControllerDelegate);

		hardwareToNwicMapping = new HashMap<NWIC_Element, Integer>(0);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_0, KeyEvent.KEYCODE_BUTTON_A);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_1, KeyEvent.KEYCODE_BUTTON_B);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_2, KeyEvent.KEYCODE_BUTTON_X);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_3, KeyEvent.KEYCODE_BUTTON_Y);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_4, KeyEvent.KEYCODE_BUTTON_L1);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_5, KeyEvent.KEYCODE_BUTTON_R1);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_6, KeyEvent.KEYCODE_BUTTON_L2);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_7, KeyEvent.KEYCODE_BUTTON_R2);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_LEFT_THUMBSTICK_BUTTON, KeyEvent.KEYCODE_BUTTON_THUMBL);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_RIGHT_THUMBSTICK_BUTTON, KeyEvent.KEYCODE_BUTTON_THUMBR);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_PAUSE, KeyEvent.KEYCODE_BUTTON_START);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT);

		view.setOnKeyListener(this);
		view.setOnGenericMotionListener(this);

		inputManager = (InputManager) view.getContext().getSystemService(Context.INPUT_SERVICE);
		inputManager.registerInputDeviceListener(this, null);
	}

	public boolean isConnected()
	{
		return !controllers.isEmpty();
	}

	@Override
	public boolean isElementSupported(NWIC_Element element)
	{
		return hardwareToNwicMapping.containsKey(element) || element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS || element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
	}

	/**
	 * The last state sent for the element; a state whose isValid is false before any.
	 */
	@Override
	public ElementState getElementState(NWIC_Element element)
	{
		ElementState result = elementStates.get(element);
		if (result == null)
		{
			result = new ElementState();
			result.element = element;
		}
		return result;
	}

	/**
	 * Only the mapped buttons of a connected controller are taken; any other key goes on to the view.
	 * A held button sends one press: its repeats are dropped.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		NWIC_Element element = getNwicMappingForHardwareButton(keyCode);
		if (element == null || !controllers.contains(event.getDeviceId()))
		{
			return false;
		}

		if (event.getRepeatCount() == 0)
		{
			boolean pressed = (event.getAction() == KeyEvent.ACTION_DOWN);
			if (element == NWIC_Element.NWIC_PAUSE)
			{
				// releasing the pause button toggles pause, even while callbacks are paused
				if (!pressed)
				{
					nwInputControllerDelegate.togglePauseResume(newButtonState(element, false));
				}
			}
			else
			{
				buttonChanged(element, pressed);
			}
		}
		return true;
	}

	@Override
	public boolean onGenericMotion(View view, MotionEvent event)
	{
		if (!controllers.contains(event.getDeviceId()) || event.getAction() != MotionEvent.ACTION_MOVE)
		{
			return false;
		}

		axisChanged(NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS, event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
		axisChanged(NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS, event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));

		if (NwInputControllerLib.dpadGeneratesKeyEventOnMotionEvent)
		{
			// hat axes are -1, 0 or 1
			float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
			float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
			dpadChanged(NWIC_Element.NWIC_DPAD_LEFT, hatX < -0.5f);
			dpadChanged(NWIC_Element.NWIC_DPAD_RIGHT, hatX > 0.5f);
			dpadChanged(NWIC_Element.NWIC_DPAD_UP, hatY < -0.5f);
			dpadChanged(NWIC_Element.NWIC_DPAD_DOWN, hatY > 0.5f);
		}
		return true;
	}

	private ElementState newButtonState(NWIC_Element element, boolean pressed)
	{
		ElementState elementState = new ElementState();
		elementState.element = element;
		elementState.isPressed = pressed;
		elementState.value = (pressed ? 1.0f : 0.0f);
		elementState.timestamp = System.currentTimeMillis();
		elementState.isValid = true;
		elementStates.put(element, elementState);
		return elementState;
	}

	private void buttonChanged(NWIC_Element element, boolean pressed)
	{
		ElementState elementState = newButtonState(element, pressed);
		if (!isInputCallbacksExecutionPaused)
		{
			nwInputControllerDelegate.buttonChanged(elementState);
		}
	}

	private void dpadChanged(NWIC_Element element, boolean pressed)
	{
		if (getElementState(element).isPressed != pressed)
		{
			buttonChanged(element, pressed);
		}
	}

	// Only a stick that moved is sent.
	private void axisChanged(NWIC_Element element, float x, float y)
	{
		ElementState last = getElementState(element);
		if (last.axisX == x && last.axisY == y)
		{
			return;
		}

		ElementState elementState = new ElementState();
		elementState.element = element;
		elementState.isAxisElement = true;
		elementState.axisX = x;
		elementState.axisY = y;
		elementState.timestamp = System.currentTimeMillis();
		elementState.isValid = true;
		elementStates.put(element, elementState);

		if (!isInputCallbacksExecutionPaused)
		{
			nwInputControllerDelegate.axisChanged(elementState);
		}
	}

	/**
	 * Compares the game controllers in Android's device list with the known ones, and reports each
	 * one that came or went.
	 */
	private void refreshControllers()
	{
		HashSet<Integer> present = new HashSet<Integer>();
		for (int deviceId : InputDevice.getDeviceIds())
		{
			InputDevice device = InputDevice.getDevice(deviceId);
			if (device != null && (device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK)))
			{
				present.add(deviceId);
			}
		}

		for (Integer deviceId : new HashSet<Integer>(controllers))
		{
			if (!present.contains(deviceId))
			{
				controllers.remove(deviceId);
				nwInputControllerDelegate.controllerDisconnected(HID_CONTROLLER);
			}
		}
		for (Integer deviceId : present)
		{
			if (controllers.add(deviceId))
			{
				nwInputControllerDelegate.controllerConnected(HID_CONTROLLER);
			}
		}
	}

	@Override
	public void onInputDeviceAdded(int deviceId)
	{
		refreshControllers();
	}

	@Override
	public void onInputDeviceRemoved(int deviceId)
	{
		refreshControllers();
	}

	@Override
	public void onInputDeviceChanged(int deviceId)
	{
		refreshControllers();
	}

	@Override
	public void onResume()
	{
		refreshControllers();
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onDestroy()
	{
		inputManager.unregisterInputDeviceListener(this);
	}
}
