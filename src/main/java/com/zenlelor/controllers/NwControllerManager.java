/*
 * Connects an input controller library to the game's main activity and GL view. Lifecycle calls
 * are passed straight to the library, and onCreate registers a HID controller with the delegate
 * below when the build flag enables controllers. The delegate turns connect and disconnect events
 * into onStateEvent calls, button changes into numeric key codes for safeKeyEvent, and stick
 * movement into joystick events unless polling mode is on. Controller type 3 is the only one
 * handled anywhere in this class.
 */
package com.zenlelor.controllers;

import com.zenlelor.input.ElementState;
import com.zenlelor.input.NWIC_Type;
import com.zenlelor.input.NwInputControllerDelegate;
import com.zenlelor.input.NwInputControllerLib;
import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.namcoworks.main;

public class NwControllerManager
{
	private static final boolean m_bDebugMode = false;

	/**
	 * Only e writes output, repeating the tag inside the message and dropping null messages; d and
	 * w discard everything, so the delegate's debug calls print nothing.
	 */
	public static class Log
	{
		public static void e(String tag, String msg)
		{
			if(msg != null)
			{
				android.util.Log.e(tag, tag + "/ " + msg);
			}
		}

		public static void d(String tag, String msg)
		{
		}

		public static void w(String tag, String msg)
		{
		}
	}

	/**
	 * The library's own onCreate always runs, but the controller is registered only when the build
	 * flag is on; this needs main.instance and its mGLView to be set already.
	 */
	public static void onCreate()
	{
		NwInputControllerLib.onCreate(main.instance);

		if (BuildConfig.m_bEnableController)
		{
			NwInputControllerLib.addInputController(NWIC_Type.NWIC_TYPE_HID, main.instance.mGLView, m_NwControllerDelegate);

			NwInputControllerLib.setDpadGeneratesKeyEventOnMotionEvent(true);
		}
	}

	public static void onPause()
	{
		NwInputControllerLib.onPause();
	}

	public static void onResume()
	{
		NwInputControllerLib.onResume();
	}

	public static void onDestroy()
	{
		NwInputControllerLib.onDestroy();
	}

	/**
	 * Any type other than 3 returns false, as does every type when controllers are disabled.
	 */
	public static boolean isControllerConnected(int controllerType)
	{
		if (!BuildConfig.m_bEnableController)
		{
			return false;
		}

		switch (controllerType)
		{
			case 3: // HID controller
			{
				return NwInputControllerLib.isHidControllerConnected();
			}
		}

		return false;
	}

	public static boolean isAnyControllerConnected()
	{
		if (!BuildConfig.m_bEnableController)
		{
			return false;
		}

		return NwControllerManager.isControllerConnected(3);
	}

	/**
	 * Replays the connected notification through the delegate, so onStateEvent receives
	 * STATE_CONNECTED for a HID controller that was already connected.
	 */
	public static void forceSendControllerStateChanged()
	{
		if (!BuildConfig.m_bEnableController)
		{
			return;
		}

		if (NwControllerManager.isAnyControllerConnected())
		{
			if (NwControllerManager.isControllerConnected(3))
			{
				m_NwControllerDelegate.controllerConnected(3);
			}
		}
	}

	/**
	 * A static initializer, so it is set when the class loads, before onCreate can pass it to the
	 * library.
	 */
	private static NwInputControllerDelegate m_NwControllerDelegate = new NwInputControllerDelegate()
	{
		@Override
		public void controllerConnected(int controllerType)
		{
			if (BuildConfig.m_bEnableController)
			{
				Log.d("NwControllerManager", "CONTROLLER_STATE_CONNECTED: controlType = " + NwInputControllerLib.getMogaControllerType());

				switch (controllerType)
				{
					case 3:
					{
						main.instance.onStateEvent(3, ControllerManager.STATE_CONNECTED, true);
					}
				}
			}
		}

		@Override
		public void controllerDisconnected(int controllerType)
		{
			if (BuildConfig.m_bEnableController)
			{
				Log.d("NwControllerManager", "CONTROLLER_STATE_DISCONNECTED");

				switch (controllerType)
				{
					case 3:
					{
						main.instance.onStateEvent(3, ControllerManager.STATE_DISCONNECTED, true);
					}
				}
			}
		}

		@Override
		public void controllerLowPower(int controllerType)
		{
			if (BuildConfig.m_bEnableController)
			{
				Log.d("NwControllerManager", "CONTROLLER_STATE_POWER_LOW");
			}

		}

		@Override
		public void buttonChanged(ElementState key)
		{
			if (BuildConfig.m_bEnableController)
			{
				Log.d("NwControllerManager", "buttonChanged: key = " + key.element + " isPressed: " + key.isPressed);

				// Elements missing from the switch keep 0 and are still sent to safeKeyEvent with
				// their pressed state.
				int keyCode = 0; // key code passed to the native side along with isPressed

				switch (key.element)
				{
					case NWIC_DPAD_UP:
						keyCode = 1062;
						break;
					case NWIC_DPAD_DOWN:
						keyCode = 1064;
						break;
					case NWIC_DPAD_LEFT:
						keyCode = 1061;
						break;
					case NWIC_DPAD_RIGHT:
						keyCode = 1063;
						break;
					// Both the centre of the d-pad and button 0 produce the same key code.
					case NWIC_DPAD_CENTER:
					case NWIC_BUTTON_0:
						keyCode = 1037;
						break;
					case NWIC_BUTTON_4:
						keyCode = 1070;
						break;
					case NWIC_BUTTON_1:
						keyCode = 1032;
						break;
				}
				main.instance.mGLView.safeKeyEvent(keyCode, 0, key.isPressed);
			}
		}

		@Override
		public void axisChanged(ElementState key)
		{
			if (BuildConfig.m_bEnableController)
			{
				Log.d("NwControllerManager", "axisChanged: " + key.element + " isPressed: " + key.isPressed + " axisX = " + key.axisX + " axisY = " + key.axisY);
				// In polling mode axis changes are only logged, not forwarded.
				if (!BuildConfig.m_bPollingModeController)
				{
					// The right thumbstick goes to JOYSTICK_RIGHT and every other axis element
					// goes to JOYSTICK_LEFT.
					main.instance.mGLView.onJoystickEvent(key.element == com.zenlelor.input.NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS ? ControllerManager.JOYSTICK_RIGHT : ControllerManager.JOYSTICK_LEFT, key.axisX, key.axisY);
				}
			}
		}

		@Override
		public void togglePauseResume(ElementState key)
		{
			// Not gated by the build flag; it acts only while the game is running or the pause
			// menu is open.
			if (main.instance.mGLView.PMInGame() || main.instance.mGLView.PMInPauseMenu())
			{
				// Sends a release of 1032, the same key code that button 1 produces.
				main.instance.mGLView.safeKeyEvent(1032, 0, false);
			}
		}
	};
}
