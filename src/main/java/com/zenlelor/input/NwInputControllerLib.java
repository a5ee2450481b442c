package com.zenlelor.input;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * The input library's entry: the game adds its controllers (HID or MOGA), each with the delegate
 * that receives its events, and passes on its activity's lifecycle.
 */
public class NwInputControllerLib
{
	private static Activity activity = null;
	private static ArrayList<NwInputController> inputControllers = new ArrayList<NwInputController>();

	// When set, an HID controller's D-pad that comes as hat motion is sent as D-pad button changes.
	static boolean dpadGeneratesKeyEventOnMotionEvent = false;

	public static void onCreate(Activity mainActivity)
	{
		activity = mainActivity;
	}

	/**
	 * An HID controller is read from the key and motion events of the view; a MOGA controller through
	 * the MOGA SDK with the activity given to onCreate.
	 */
	public static void addInputController(NWIC_Type type, View view, NwInputControllerDelegate delegate)
	{
		if (type == NWIC_Type.NWIC_TYPE_MOGA)
		{
			inputControllers.add(new MogaNwInputController(type, activity, delegate));
		}
		else
		{
			inputControllers.add(new HidNwInputController(type, view, delegate));
		}
	}

	public static void setDpadGeneratesKeyEventOnMotionEvent(boolean generates)
	{
		dpadGeneratesKeyEventOnMotionEvent = generates;
	}

	public static void onPause()
	{
		for (NwInputController controller : inputControllers)
		{
			controller.isInputCallbacksExecutionPaused = true;
			controller.onPause();
		}
	}

	public static void onResume()
	{
		for (NwInputController controller : inputControllers)
		{
			controller.onResume();
			controller.isInputCallbacksExecutionPaused = false;
		}
	}

	public static void onDestroy()
	{
		for (NwInputController controller : inputControllers)
		{
			controller.onDestroy();
		}
		inputControllers.clear();
	}

	public static boolean isHidControllerConnected()
	{
		for (NwInputController controller : inputControllers)
		{
			if (controller instanceof HidNwInputController && ((HidNwInputController) controller).isConnected())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The MOGA controller's product version (0 MOGA, 1 MOGA Pro), or -1 without a MOGA controller.
	 */
	public static int getMogaControllerType()
	{
		for (NwInputController controller : inputControllers)
		{
			if (controller instanceof MogaNwInputController)
			{
				return ((MogaNwInputController) controller).getMogaControllerType();
			}
		}
		return -1;
	}
}
