/*
 * Adapts the com.bda.controller library to the game. init gets the library Controller, starts a
 * HandlerThread and registers PMControllerListener with a handler on that thread. The listener
 * forwards button presses at once through ControllerManager.onKeyEvent, but it only stores stick
 * positions in the static PMControllerState; onFrameUpdate reads them on each call and sends
 * joystick events. Connection and low-power changes become ControllerManager.onStateEvent calls,
 * which are sent only after a controller has connected this session or a fixed companion package
 * is found installed. Most state is static and is shared between the controller thread and the
 * caller's thread.
 */
package com.zenlelor.controllers;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.List;

public class MogaController 
{
	/**
	 * Controller States
	 */
	public static class PMControllerState
	{
	    /**
	     * Last known values, written by the listener and read by the game side. connect holds the
	     * library's raw connection action, and connectOld holds the value last acted on, so a
	     * repeated action is not handled twice. state and stateOld do the same for power. The four
	     * analog fields hold the left (x0, y0) and right (x1, y1) stick axes.
	     */
	    static int connect = 0; 
	    static int state = 0;
	    static int connectOld = 0;
	    static int stateOld = 0;
	    
	    static float x0_analog = 0.0f;
	    static float y0_analog = 0.0f; 
	    static float x1_analog = 0.0f;
	    static float y1_analog = 0.0f;
	}
	
	/**
	 * Controller States Handler
	 */
	static HandlerThread mControllThread = null;
	/**
	 * Passed to the library together with the listener, so callbacks are posted to mControllThread
	 * instead of the caller's thread.
	 */
	static Handler mControllHand = null;
	
	/**
	 * Controller TAGs
	 */
	private static final String TAG = "MogaController";	
	
	//Controller instance from the MOGA SDK
    Controller pmController = null;
	
    //Activity
    private static Activity mainActivity;
    
    //Analog control
    static boolean m_bLeftJoystickEvent = false;
    /**
     * Each flag is set while its stick is off centre. This lets onFrameUpdate send exactly one
     * centred event when the stick returns to zero.
     */
    static boolean m_bRightJoystickEvent = false;
    
    //Track of controller connected for prioritizing controller popups and system controller popups
    static boolean m_bControllerConnectedThisSession = false;
    
    //Check if pivot app is installed
    static boolean m_bIsPivotAppInstalled = false;
    
	/**
	 * Stores the activity in a static field, so a second instance replaces it for all instances.
	 * No library work happens until init.
	 */
	public MogaController(Activity activity)
	{
		mainActivity = activity;
	}
	
    public void init()
    {
    	//Intialize the Controller Manager
        pmController = Controller.getInstance(mainActivity);
        pmController.init();

        //Set up a handler thread for receiving state updates
        mControllThread = new HandlerThread("Controller Thread");
        mControllThread.start();

        // A HandlerThread has a looper only after start, so the thread is started before the
        // handler is built.
        mControllHand = new Handler(mControllThread.getLooper());
        pmController.setListener(new PMControllerListener(), mControllHand);
        
        //Check if Pivot app is installed
        m_bIsPivotAppInstalled = isPivotAppInstalled();
        
        Log.d(TAG, "INIT(): pmController.getState(Controller.STATE_CONNECTION) = " + pmController.getState(Controller.STATE_CONNECTION));
        
        // Seeds connect from the current connection so that a query made before the first callback
        // already sees it; connectOld is not updated here.
        if(Controller.ACTION_CONNECTED == pmController.getState(Controller.STATE_CONNECTION))
        {
            PMControllerState.connect = Controller.ACTION_CONNECTED;
        }
    }
    
    public void onPause()
    {
    	if (pmController != null)
    	{
    		// Stick values are zeroed before pausing, so a position held at pause time is not sent
    		// again by onFrameUpdate.
    		resetControllerData();
    		pmController.onPause();
    	}
    }
    
    public void onResume()
    {
    	int controllerType = -1;
    	int controllerState = ControllerManager.STATE_DISCONNECTED;
    	
    	if (pmController != null)
    	{
    		resetControllerData();
    		pmController.onResume();
    		
    		Log.d(TAG, " onResume(): pmController.getState(Controller.STATE_CONNECTION)" + pmController.getState(Controller.STATE_CONNECTION));
    		 
    		//Check if we are connected
	        if(Controller.ACTION_CONNECTED == pmController.getState(Controller.STATE_CONNECTION))
	        {
	            PMControllerState.connect = Controller.ACTION_CONNECTED;
	            controllerState = ControllerManager.STATE_CONNECTED;
	        }
	        else
	        {
	            PMControllerState.connect = Controller.ACTION_DISCONNECTED;
	        }
	        
	        // A product version other than the two known ones leaves controllerType at -1, and
	        // then nothing is sent.
	        switch(pmController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION))
			{
				case Controller.ACTION_VERSION_MOGA:
					controllerType = ControllerManager.CONTROLLER_TYPE_MOGA_POCKET;
					break;
				case Controller.ACTION_VERSION_MOGAPRO:
					controllerType = ControllerManager.CONTROLLER_TYPE_MOGA_PRO;
					break;					
			}
	        
	        // Marks the current action as already handled, so a later listener event carrying the
	        // same action is not reported again.
	        PMControllerState.connectOld = PMControllerState.connect;
	        
	        	//Remember that a moga controller was connected this session
	            if (controllerState == ControllerManager.STATE_CONNECTED)
	            {
	            	m_bControllerConnectedThisSession = true;
	            } 
	            
	            //Notify the game
	            if ((controllerType != -1) && (m_bControllerConnectedThisSession || m_bIsPivotAppInstalled)) //Only notify the game if controller is connected or we have the Pivot app is installed!
	            {
	            	// Resume reports with showPopupImmediately false. It can also report
	            	// STATE_DISCONNECTED when a controller connected earlier this session or the
	            	// companion package is installed.
	            	ControllerManager.onStateEvent(controllerType, controllerState, false);
	            }
    	}
    }
    
    public void onDestroy()
    {
    	if (pmController != null)
    	{
    		resetControllerData();
    		pmController.exit();
    		mControllThread.quit();
    	}
    }
    
    /**
     * Sends each off-centre stick on every call, and sends a centred stick only once after it
     * moved. Example for the left stick: readings (0.4, 0), then (0, 0), then (0, 0) produce the
     * events (0.4, 0), (0, 0) and nothing, because the first centred send clears the flag.
     */
    public void onFrameUpdate()
    {
    	if ((PMControllerState.x0_analog == 0.0f) && (PMControllerState.y0_analog== 0.0f))
    	{
    		if (m_bLeftJoystickEvent)
    		{
    			m_bLeftJoystickEvent = false;
    			ControllerManager.onJoystickEvent(ControllerManager.JOYSTICK_LEFT, PMControllerState.x0_analog, PMControllerState.y0_analog);
    		}
    	}
    	else
    	{
    		m_bLeftJoystickEvent = true;
    		ControllerManager.onJoystickEvent(ControllerManager.JOYSTICK_LEFT, PMControllerState.x0_analog, PMControllerState.y0_analog);
    	}
    	
    	if ((PMControllerState.x1_analog == 0.0f) && (PMControllerState.y1_analog == 0.0f))
    	{
    		if (m_bRightJoystickEvent)
    		{
    			m_bRightJoystickEvent = false;
    			ControllerManager.onJoystickEvent(ControllerManager.JOYSTICK_RIGHT, PMControllerState.x1_analog, PMControllerState.y1_analog);
    		}
    	}
    	else
    	{
    		m_bRightJoystickEvent  = true;
    		ControllerManager.onJoystickEvent(ControllerManager.JOYSTICK_RIGHT, PMControllerState.x1_analog, PMControllerState.y1_analog);
    	}
    }
    
    //supported controllers only
    public boolean isControllerConnected(int controllerType)
    {
    	boolean connected = false;
    	if (pmController != null)
    	{
		    Log.d(TAG, "isControllerConnected(): PMControllerState.connect = " + PMControllerState.connect);
		    Log.d(TAG, "isControllerConnected(): pmController.getState(Controller.STATE_CONNECTION) = " + pmController.getState(Controller.STATE_CONNECTION));
		    
			// Needs both the cached connect value and a live product-version reading equal to
			// controllerType as passed in. The two log lines above also query the library on every
			// call.
			if ((PMControllerState.connect == Controller.ACTION_CONNECTED) && 
					(pmController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION) == controllerType))
			{
				connected = true;
			}
    	}
		
		return connected;
    }
    
    //sypported controllers only
    public boolean isPowerLowState()
    {
    	// Reads only the cached value set by the listener. It is false before init and until a
    	// low-power event arrives.
    	return (PMControllerState.state == Controller.STATE_POWER_LOW);
    }
    
    /**
     * Unlike onResume, this reports only when connected and asks for the popup at once. When
     * disconnected it just records the state without notifying the game.
     */
    public void forceSendControllerStateChanged()
    {
    	int controllerType = -1;
    	int controllerState = ControllerManager.STATE_DISCONNECTED;
    	
    	if (pmController != null)
    	{
    		//Check if we are connected
	        if(Controller.ACTION_CONNECTED == pmController.getState(Controller.STATE_CONNECTION))
	        {
	            PMControllerState.connect = Controller.ACTION_CONNECTED;
	            controllerState = ControllerManager.STATE_CONNECTED;
		        
		        switch(pmController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION))
				{
					case Controller.ACTION_VERSION_MOGA:
						controllerType = ControllerManager.CONTROLLER_TYPE_MOGA_POCKET;
						break;
					case Controller.ACTION_VERSION_MOGAPRO:
						controllerType = ControllerManager.CONTROLLER_TYPE_MOGA_PRO;
						break;					
				}
		        
		        //Remember that a moga controller was connected this session
	            if (controllerState == ControllerManager.STATE_CONNECTED)
	            {
	            	m_bControllerConnectedThisSession = true;
	            } 
	            
	            //Notify the game
	            if ((controllerType != -1) && (m_bControllerConnectedThisSession || m_bIsPivotAppInstalled)) //Only notify the game if controller is connected or we have the Pivot app is installed!
	            {
	            	ControllerManager.onStateEvent(controllerType, controllerState, true);
	            }
	        }
	        else
	        {
	            PMControllerState.connect = Controller.ACTION_DISCONNECTED;
	        }
        	// Marks the action as handled, so the listener does not report the same connection
        	// again.
        	PMControllerState.connectOld = PMControllerState.connect;
    	}
    }

    //Controller listener for analog and digital buttons additionally knows about 
    //power state and controller connections and disconnections
    public class PMControllerListener implements ControllerListener
    {
		@Override
		public void onKeyEvent(KeyEvent key)
		{
		    // Logging follows ControllerManager.debug, which starts as true.
		    if(ControllerManager.debug)
		    {
		        Log.d(TAG, "onKeyEvent(): action = " + key.getAction() + ", code = " + key.getKeyCode());
		    }
		    
		    //Ignore DPad button events on the MOGA Pocket
		    if (((key.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_UP) || 
		    		(key.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_DOWN) ||
		    		(key.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_LEFT) ||
		    		(key.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_RIGHT)
		    	) && (pmController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION) == Controller.ACTION_VERSION_MOGA))
		    {
	    		// D-pad codes are dropped only when the product version is the basic MOGA one; any
	    		// other version passes them through.
	    		return;
		    }
		    
		    // -1 marks an action other than down or up, and such an action is dropped. For down
		    // and up, a new platform KeyEvent is built with the same key code and sent on toward
		    // the GL view.
		    int actionDefault = -1;
        	switch(key.getAction())
        	{
        		case android.view.KeyEvent.ACTION_DOWN:
        			actionDefault = android.view.KeyEvent.ACTION_DOWN;
        			break;
        		case android.view.KeyEvent.ACTION_UP:
        			actionDefault = android.view.KeyEvent.ACTION_UP;
        			break;					
        	}
			
			if (actionDefault != -1)
			{
				android.view.KeyEvent newKeyEvent = 
					new android.view.KeyEvent(actionDefault, key.getKeyCode());
				ControllerManager.onKeyEvent(newKeyEvent);
			}
		}
		
		/**
		 * Only stores the four axes; nothing reaches the game until the next onFrameUpdate. That
		 * call sends whatever was written last, so several motion events between two calls
		 * collapse into the latest one.
		 */
		@Override
		public void onMotionEvent(MotionEvent motion)
		{
			//Left Joustick
		    PMControllerState.x0_analog = motion.getAxisValue(MotionEvent.AXIS_X);
		    PMControllerState.y0_analog = motion.getAxisValue(MotionEvent.AXIS_Y);
			
			//Right Joystick
			PMControllerState.x1_analog = motion.getAxisValue(MotionEvent.AXIS_Z);
		    PMControllerState.y1_analog = motion.getAxisValue(MotionEvent.AXIS_RZ);
		    
		    if (ControllerManager.debug)
			{
		    	Log.d(TAG, "onMotionEvent() : x0 = " + PMControllerState.x0_analog + ", y0 = " + PMControllerState.y0_analog + ", x1 = " + PMControllerState.x1_analog + ", y1 = " + PMControllerState.y1_analog);
			}
		}

		@Override
		public void onStateEvent(StateEvent event)
		{
			// Both -1 values mean unknown. controllerState stays -1 for a connection action other
			// than the three handled, and for a return to normal power.
			int controllerType = -1;
	    	int controllerState = -1;
			
		    if(event.getState() == Controller.STATE_CONNECTION)
		    {
		    	if (event.getAction() == Controller.ACTION_DISCONNECTED)
		    	{
		    		Log.d(TAG, "Controller Disconnected");
		    		controllerState = ControllerManager.STATE_DISCONNECTED;
		    	}
		    	else if(event.getAction() == Controller.ACTION_CONNECTED)
		    	{
		    		Log.d(TAG, "Controller Connected");
		    		controllerState = ControllerManager.STATE_CONNECTED;
		    	}
		    	else if(event.getAction() == Controller.ACTION_CONNECTING)
		    	{
		    		Log.d(TAG, "Controller Connecting");
		    		controllerState = ControllerManager.STATE_CONNECTING;
		    	
		    	}
		        
		    	// connect takes the raw action even when it is none of the three handled ones, and
		    	// connectOld then takes it as well. An unrecognised action is therefore recorded
		    	// without notifying the game.
		    	PMControllerState.connect = event.getAction();
		    	
		    	//Only notify the controllers if the state changed
		        if(PMControllerState.connect != PMControllerState.connectOld)
		        {
		        	switch(pmController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION))
					{
						case Controller.ACTION_VERSION_MOGA:
							controllerType = ControllerManager.CONTROLLER_TYPE_MOGA_POCKET;
							break;
						case Controller.ACTION_VERSION_MOGAPRO:
							controllerType = ControllerManager.CONTROLLER_TYPE_MOGA_PRO;
							break;					
					}
		        	
		        	//Remember that a moga controller was connected this session
		            if (controllerState == ControllerManager.STATE_CONNECTED)
		            {
		            	m_bControllerConnectedThisSession = true;
		            } 
		            
		            //Notify the game
		            if ((controllerState != -1) && (m_bControllerConnectedThisSession || m_bIsPivotAppInstalled)) //Only notify the game if controller is connected or we have the Pivot app is installed!
		            {
		            	// Here the gate tests controllerState, not controllerType, so an unknown
		            	// product version is passed on as -1.
		            	ControllerManager.onStateEvent(controllerType, controllerState, true);
		            }
		            
	            	// Updated even when no notification is sent, so each change is considered only
	            	// once.
	            	PMControllerState.connectOld = PMControllerState.connect;
		        }
		    }
		    else if(event.getState() == Controller.STATE_POWER_LOW)
		    {
		        // Example: a low-power event with ACTION_TRUE sets state to STATE_POWER_LOW while
		        // stateOld still holds the earlier value, so the change is reported once. A second
		        // such event leaves state equal to stateOld and is ignored.
		        if(event.getAction() == Controller.ACTION_TRUE)
		        {
		            Log.d(TAG, "Controller Low Power");
		            PMControllerState.state = Controller.STATE_POWER_LOW;
		            controllerState = ControllerManager.STATE_POWER_LOW;
		        }
		        else
		        {
		            Log.d(TAG, "Controller High Power");
		            PMControllerState.state =  Controller.ACTION_FALSE;
		            PMControllerState.stateOld = PMControllerState.state;
		        }

		        // Only a change into low power is reported. A return to normal power is never sent
		        // to the game, but stateOld follows it, so the next drop is reported again.
		        if(PMControllerState.state != PMControllerState.stateOld && PMControllerState.state == Controller.STATE_POWER_LOW)
		        {
		        	Log.d(TAG, "Controller state:" +  PMControllerState.state);
		            
		        	switch(pmController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION))
					{
						case Controller.ACTION_VERSION_MOGA:
							controllerType = ControllerManager.CONTROLLER_TYPE_MOGA_POCKET;
							break;
						case Controller.ACTION_VERSION_MOGAPRO:
							controllerType = ControllerManager.CONTROLLER_TYPE_MOGA_PRO;
							break;					
					}
		        	
		        	//Remember that a moga controller was connected this session
		            if (controllerState == ControllerManager.STATE_CONNECTED)
		            {
		            	m_bControllerConnectedThisSession = true;
		            } 
		            
		            //Notify the game
		            if ((controllerState != -1) && (m_bControllerConnectedThisSession || m_bIsPivotAppInstalled)) //Only notify the game if controller is connected or we have the Pivot app is installed!
		            {		  
		            	ControllerManager.onStateEvent(controllerType, controllerState, true);
		            }
            	
            		PMControllerState.stateOld = PMControllerState.state;
		        }
		        
		    }

			// Every state event, including one that reports nothing, zeros the stick values.
			// Unless a motion event arrives first, the next onFrameUpdate then sends a centred
			// event for any stick that was held.
			resetControllerData();
		}
    }
	
	/**
	 * Static, so any caller can centre both sticks. It leaves the joystick flags alone, which lets
	 * onFrameUpdate still send the centring event.
	 */
	public static void resetControllerData()
	{
		//Reset controller values
        PMControllerState.x0_analog = 0.0f;
	    PMControllerState.y0_analog = 0.0f; 
	    PMControllerState.x1_analog = 0.0f;
	    PMControllerState.y1_analog = 0.0f;
	}
	
	/**
	 * Scans every installed application for one fixed package name and stops at the first match.
	 * Within this class it is called only from init, which stores the result in
	 * m_bIsPivotAppInstalled.
	 */
	public boolean isPivotAppInstalled() 
	{
		List<ApplicationInfo> packages;
		PackageManager pm;
		boolean isPivoInstalled = false;
		pm = mainActivity.getPackageManager();
        //get a list of installed apps.
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages)
        {
            if (packageInfo.packageName.equals("com.bda.pivot.mogapgp"))
            {
            	Log.d(TAG, "FOUND Pivot installed!");
            	isPivoInstalled = true;
            	break;
            }

        }

        return isPivoInstalled;
	}
}
