/*
 * Routes lifecycle calls from the game's main activity to a single MogaController, and routes
 * input and state from that controller back to main.instance and its mGLView. onCreate must run
 * first because it builds and initialises the controller. Until then, the lifecycle, frame and
 * query methods find a null controller and do nothing or return false. The key, joystick and state
 * forwarding methods read main.instance directly, so they need it to be set.
 */
package com.zenlelor.controllers;

import android.view.KeyEvent;

import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.namcoworks.main;

/**
 * Static bridge between the MOGA controller and the game's main activity and GL view. Every call
 * does nothing unless BuildConfig.m_bEnableController is set.
 */
public class ControllerManager 
{
	/**
	 * Created once by onCreate from main.instance. It stays null when the flag is off or no main
	 * activity exists, and every method that uses it then does nothing.
	 */
	private static  MogaController mogaController;
	
	//Possible controllers
	public static final int CONTROLLER_TYPE_MOGA_POCKET = 0;
	/**
	 * Controller type codes passed to onStateEvent and to the query methods. Only the first two
	 * are backed by MogaController.
	 */
	public static final int CONTROLLER_TYPE_MOGA_PRO = 1;
	public static final int CONTROLLER_TYPE_XPERIA_PLAY = 2;
	public static final int CONTROLLER_TYPE_SAMSUNG = 3;
	
	//Possible controller states
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_POWER_LOW = 3;

	//Joystick indices
	public static final int JOYSTICK_LEFT = 0;
	public static final int JOYSTICK_RIGHT = 1;
	
	//Debug
	public static boolean debug = true;
	
	public static void onCreate()
	{
		if (BuildConfig.m_bEnableController)
		{
			if (main.instance != null)
			{
				mogaController = new MogaController(main.instance);
			}
		
			if (mogaController != null)
			{
				mogaController.init();
			}
		}
	}
	 
	public static void onPause()
	{
		if (BuildConfig.m_bEnableController  && mogaController != null)
		{
			mogaController.onPause();
		}
	}
	
	public static void onResume()
	{
		if (BuildConfig.m_bEnableController  && mogaController != null)
		{
			mogaController.onResume();
		}
	}
	
	public static void onDestroy()
	{
		if (BuildConfig.m_bEnableController  && mogaController != null)
		{
			mogaController.onDestroy();
		}
	}
	
	public static void onFrameUpdate()
	{
		if (BuildConfig.m_bEnableController  && mogaController != null)
		{
			mogaController.onFrameUpdate();
		}
	}
	
	//ACTION_DOWN = 0, ACTION_UP = 1
	public static void onKeyEvent(KeyEvent event)
	{
		// Only ACTION_DOWN and ACTION_UP reach the GL view; any other action matches neither case
		// and is dropped.
		switch (event.getAction())
        {
        	case KeyEvent.ACTION_DOWN:
        		if (BuildConfig.m_bEnableController)
        		{
        			main.instance.mGLView.onKeyDown(event.getKeyCode(), event);
        		}
        		break;
      
        	case KeyEvent.ACTION_UP:
        		if (BuildConfig.m_bEnableController)
        		{
        			main.instance.mGLView.onKeyUp(event.getKeyCode(), event);
        		}
        		break;
        }
	}
	
	public static void onJoystickEvent(int joystickIndex, float x_analog, float y_analog)
	{
		if (BuildConfig.m_bEnableController)
		{
			main.instance.mGLView.onJoystickEvent(joystickIndex, x_analog, y_analog);
		}
	}
	
	/**
	 * Has no effect, even when the flag is on.
	 */
	public static void onTouchEvent()
	{
		if (BuildConfig.m_bEnableController)
		{
		}
	}
	
	//State
	public static void onStateEvent(int controllerType, int state, boolean showPopupImmediately)
	{
		if (BuildConfig.m_bEnableController)
		{
			// showPopupImmediately arrives as false from MogaController.onResume, and as true from
			// its listener and from the forced resend.
			main.instance.onStateEvent(controllerType, state, showPopupImmediately);
		}
	}
	
	//supported controllers only
	public static boolean isControllerConnected(int controllerType) 
	{
		boolean controllerConnected = false;
		
		if (BuildConfig.m_bEnableController)
		{
			// Types 2 and 3, and any unknown value, return false; only the two MOGA codes ask the
			// controller.
			switch(controllerType)
			{
				case CONTROLLER_TYPE_MOGA_POCKET:
				case CONTROLLER_TYPE_MOGA_PRO:
					if (BuildConfig.m_bEnableController && mogaController != null)
					{
						controllerConnected = mogaController.isControllerConnected(controllerType);
					}
					break;
				case CONTROLLER_TYPE_XPERIA_PLAY:
				case CONTROLLER_TYPE_SAMSUNG:
	
					break;
			}
		}
		
		return controllerConnected;
	}
	
	public static boolean isAnyControllerConnected() 
	{
		// True if either MOGA type reports connected; no other controller type is checked.
		if (BuildConfig.m_bEnableController && mogaController != null)
		{
			return (mogaController.isControllerConnected(CONTROLLER_TYPE_MOGA_POCKET) ||
					mogaController.isControllerConnected(CONTROLLER_TYPE_MOGA_PRO));
		}
		
		return false;
	}

	//supported controllers only
	public static boolean isPowerLowState(int controllerType) 
	{
		boolean isPowerLowState = false;
		
		if (BuildConfig.m_bEnableController)
		{
			switch(controllerType)
			{
				case CONTROLLER_TYPE_MOGA_POCKET:
				case CONTROLLER_TYPE_MOGA_PRO:
					if (BuildConfig.m_bEnableController && mogaController != null)
					{
						// The power state is one shared value rather than one per type, so both
						// MOGA codes return the same answer.
						isPowerLowState = mogaController.isPowerLowState();
					}
					break;
				case CONTROLLER_TYPE_XPERIA_PLAY:
				case CONTROLLER_TYPE_SAMSUNG:
	
					break;
			}
		}
		
		return isPowerLowState;
	}
	
	//Re-sends the current controller state to the game
	public static void forceSendControllerStateChanged()
	{
		if (BuildConfig.m_bEnableController && mogaController != null)
		{
			// Unlike the resume path, this resend reports only while a controller is connected and
			// asks for the popup at once.
			mogaController.forceSendControllerStateChanged();
		}
	}
}
