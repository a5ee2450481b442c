/*
 * Shows a connecting screen or a retry screen depending on the static m_nState, and switches
 * between them by finishing and relaunching itself. Callers set the static manager and the two
 * display strings before launch; when a manager is set, each new instance is published through
 * TMobileIAPActivity.verifyActivity and the verify state calls ValidateMRC on creation.
 * setSecondScreen moves to the retry state, the retry button moves back to the verify state, and
 * the demo button finishes and hands off to setDemoGame. Layouts and view ids are looked up by
 * name through IAPManager.getIdentifier, and each missing one is logged and skipped.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VerifyScreenActivity extends Activity{

	private static final String TAG = "VerifyScreenActivity";
	
	/**
	 * Text placed in the connecting screen's text view; the retry string below fills the retry
	 * screen's text view.
	 */
	public static String m_pVerifyingString = null;
	public static String m_pRetryString = null;
	public static final int STATE_VERIFY = 0;
	public static final int STATE_RETRY = 1;
	/**
	 * Static, so the state survives the finish-and-relaunch cycle used to switch screens; onCreate
	 * reads it to pick which screen to build.
	 */
	public static int m_nState = STATE_VERIFY;
	public static TMobileIAPActivity m_pTMobileManager = null;

	private TextView textview;
	private ProgressBar progress;	
	private Button retryButton;
	private Button demoButton;
	private Display display;
	
     /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Publishes this instance through TMobileIAPActivity.verifyActivity only when a manager is
        // set.
        if(m_pTMobileManager != null)
        	TMobileIAPActivity.verifyActivity = this;
        
        if(m_nState == STATE_VERIFY)
        {     
        	if ( AppConfig.debugging ) Log.d(TAG, "onCreate() STATE_VERIFY");
        	
            if(m_pTMobileManager != null)
            {
            	if ( AppConfig.debugging ) Log.d(TAG, "m_pTMobileManager.ValidateMRC();");
            	// Runs each time the verify screen is created, including after a relaunch from the
            	// retry button.
            	m_pTMobileManager.ValidateMRC();
            }
            
            // A result of 0 means the resource was not found; each lookup below is checked on its
            // own.
            int connecting_layout_id = IAPManager.getIdentifier("mrc_connecting_screen", "layout");       
	        if (connecting_layout_id == 0)
	        {
	        	Log.e(TAG, "Layout mrc_connecting_screen not found. Make sure you added mrc_connecting_screen.xml in res/layout folder");
	        }
	        else
	        {
	        	setContentView(connecting_layout_id);
	        }
	        
	        
	        int connecting_text_id = IAPManager.getIdentifier("mrc_connecting_text", "id");  
	        if (connecting_text_id == 0)
	        {
	        	Log.e(TAG, "Id mrc_connecting_text not found. Make sure you added mrc_connecting_screen.xml in res/layout folder");
	        }
	        else
          	{
	        	textview = (TextView)this.findViewById(connecting_text_id);
		        textview.setText(m_pVerifyingString);
          	}
	        
	        
	        int progress_bar_id = IAPManager.getIdentifier("progress_bar", "id");  
	        if (progress_bar_id == 0)
	        {
	        	Log.e(TAG, "Id progress_bar not found. Make sure you added mrc_connecting_screen.xml in res/layout folder");
	        }
	        else
          	{
	        	progress = (ProgressBar) this.findViewById(progress_bar_id);
		        progress.setVisibility(View.VISIBLE);
		    }
        }
        else if(m_nState == STATE_RETRY)
        {
        	displayRetryScreen();        	
        }
        
	}
	
	public void displayRetryScreen()
	{
		int mrc_retry_screen_id = IAPManager.getIdentifier("mrc_retry_screen", "layout");       
        if (mrc_retry_screen_id == 0)
        {
        	Log.e(TAG, "Layout mrc_retry_screen_id not found. Make sure you added mrc_retry_screen_id.xml in res/layout folder");
        }
        else
        {
        	setContentView(mrc_retry_screen_id);
        }
        
        
        int retry_text_id = IAPManager.getIdentifier("retry_text", "id");  
        if (retry_text_id == 0)
        {
        	Log.e(TAG, "Id retry_text not found. Make sure you added mrc_retry_screen_id.xml in res/layout folder");
        }
        else
      	{
        	textview = (TextView)this.findViewById(retry_text_id);
	        textview.setText(m_pRetryString);
      	}
        
        // Each button is later given half of this display's width.
        display = getWindowManager().getDefaultDisplay();
        
        int retry_button_id = IAPManager.getIdentifier("retry_button", "id");  
        if (retry_button_id == 0)
        {
        	Log.e(TAG, "Id retry_button not found. Make sure you added mrc_retry_screen_id.xml in res/layout folder");
        }
        else
      	{
        	retryButton = (Button) this.findViewById(retry_button_id);
        	retryButton.setText("Retry");
        	retryButton.setVisibility(View.VISIBLE);
        	retryButton.setWidth(display.getWidth()/2);
        	// Sets the verify state before relaunching, so the new instance builds the connecting
        	// screen and calls ValidateMRC again.
        	retryButton.setOnClickListener(new View.OnClickListener() 
        	{           
        		public void onClick(View v) 
        		{        			
        			m_nState = STATE_VERIFY;
        			finish();
        			Intent intent=new Intent(VerifyScreenActivity.this, VerifyScreenActivity.class); 
        			startActivity(intent); 
        		}
        	});
      	}
        
        int exit_button_id = IAPManager.getIdentifier("exit_button", "id");  
        if (exit_button_id == 0)
        {
        	Log.e(TAG, "Id exit_button not found. Make sure you added mrc_retry_screen_id.xml in res/layout folder");
        }
        else
      	{
          	demoButton = (Button) this.findViewById(exit_button_id);
            demoButton.setText("Demo");
            demoButton.setVisibility(View.VISIBLE);
            demoButton.setWidth(display.getWidth()/2);
            // The button labelled Demo finishes without relaunching, sets
            // IAPManager.m_bTMobileStartGameUpdate and, only if a manager is set, calls
            // setDemoGame.
            demoButton.setOnClickListener(new View.OnClickListener() 
	    	{           
	    		public void onClick(View v) 
	    		{
	    			finish();
	    			IAPManager.m_bTMobileStartGameUpdate = true;
	    			if(m_pTMobileManager != null)
	    	        	m_pTMobileManager.setDemoGame();
	    		}
	    	});
        }
        
	}
	
    /**
     * Setting the state before finish and relaunch is what makes the new instance's onCreate show
     * the retry screen.
     */
    public void setSecondScreen()
    {
    	m_nState = STATE_RETRY;
    	finish();
		Intent intent=new Intent(this, VerifyScreenActivity.class); 
		startActivity(intent); 
    }
    
    /**
     * Back finishes the activity and consumes the event; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
         case KeyEvent.KEYCODE_BACK:
         finish();
         return true;
        }

        return super.onKeyDown(keyCode, event);
        }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
        }
}
