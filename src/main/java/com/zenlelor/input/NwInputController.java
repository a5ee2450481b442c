package com.zenlelor.input;

import java.util.HashMap;
import java.util.Map;

/**
 * One kind of game controller: it turns its hardware's input into ElementState changes for the
 * delegate and answers the current state of an element.
 */
public abstract class NwInputController
{
	protected NwInputControllerDelegate nwInputControllerDelegate;

	// the hardware key code of each button element
	protected HashMap<NWIC_Element, Integer> hardwareToNwicMapping = null;

	// Set by NwInputControllerLib from onPause to onResume: button and axis changes are not sent then.
	protected boolean isInputCallbacksExecutionPaused = false;

	public NwInputController(NWIC_Type instanceType, NwInputControllerDelegate nwInputControllerDelegate)
	{
		this.nwInputControllerDelegate = nwInputControllerDelegate;
	}

	/**
	 * The element mapped to a hardware key code, or null if the code is not mapped.
	 */
	protected NWIC_Element getNwicMappingForHardwareButton(int hardwareButton)
	{
		for (Map.Entry<NWIC_Element, Integer> entry : hardwareToNwicMapping.entrySet())
		{
			if (entry.getValue() == hardwareButton)
			{
				return entry.getKey();
			}
		}
		return null;
	}

	public abstract boolean isElementSupported(NWIC_Element element);

	public abstract ElementState getElementState(NWIC_Element element);

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onDestroy();
}
