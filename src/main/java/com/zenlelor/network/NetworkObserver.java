/*
 * Tracks connectivity for the main activity and reports each change. onResume creates one listener
 * plus a Handler that, per message, checks whether the listener's state is CONNECTED. The Handler
 * passes that result to nativeNetworkStatusChanged and AdManagerBridge.bIsNetworkAvailable.
 * onPause and onDestroy tear the same state down, and all three hold the class lock while touching
 * the shared static fields. getNetworkCurrentStatus polls ConnectivityManager directly instead.
 */
package com.zenlelor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenlelor.namcoworks.AdManagerBridge;
import com.zenlelor.namcoworks.main;

public class NetworkObserver {

	private static Handler m_pObserverHandler = null;
	private static NetworkConnectivityListener m_pListener = null;
	private static main m_pMainObject = null;

	public static void onResume(main pActivity) {
		synchronized (NetworkObserver.class) {
			// Setup runs only when no activity is held, so a repeated onResume while active does
			// nothing and one listener and handler exist at a time.
			if (m_pMainObject == null) {
				m_pMainObject = pActivity;
				m_pListener = new NetworkConnectivityListener();
				// A Handler built without a Looper binds to the calling thread's looper, so
				// messages are handled on the thread that called onResume.
				m_pObserverHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Exceptions are swallowed, so a failure partway skips the remaining
						// updates for that message.
						try {
							if( m_pListener.getState() == NetworkConnectivityListener.State.CONNECTED )
							{
								// This handler only sets the flag to true and never sets it back
								// to false.
								main.m_bTrackNetworkChange = true;
							}
							Log.d("PacmanTE Interrupt: ", "nativeNetworkStatusChanged -> " + (m_pListener.getState() == NetworkConnectivityListener.State.CONNECTED) );
							nativeNetworkStatusChanged(m_pListener.getState() == NetworkConnectivityListener.State.CONNECTED);
							AdManagerBridge.bIsNetworkAvailable = m_pListener.getState() == NetworkConnectivityListener.State.CONNECTED;
						} catch (Exception e) {
						}
					}
				};

				m_pListener.registerHandler(m_pObserverHandler, 0);    
				m_pListener.startListening(m_pMainObject);
			}
		}
	}

	public static void onPause() {
		synchronized (NetworkObserver.class) {
			// onPause and onDestroy run the same teardown. Whichever runs first clears
			// m_pMainObject, so the other then does nothing.
			if(m_pMainObject != null ) {
				m_pMainObject = null;
				m_pListener.unregisterHandler(m_pObserverHandler);
				m_pObserverHandler = null;
				m_pListener.stopListening();
				m_pListener = null;
			}
		}
	}
	
	public static void onDestroy() {
		synchronized (NetworkObserver.class) {
			if(m_pMainObject != null ) {
				m_pMainObject = null;
				m_pListener.unregisterHandler(m_pObserverHandler);
				m_pObserverHandler = null;
				m_pListener.stopListening();
				m_pListener = null;
			}		
		}
	}
	
	public static boolean getNetworkCurrentStatus(){
		// Returns false before onResume or after teardown, since there is no activity to ask.
		if(m_pMainObject != null){
			ConnectivityManager connectivityManager =  (ConnectivityManager)m_pMainObject.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			try {
				// Wi-Fi, mobile and Ethernet are tried in that order, and connecting counts as
				// online. A type whose lookup throws, for example on null NetworkInfo, only skips
				// that type.
				if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting())  {
					return true;
				}
			} catch(Exception e){
			} 
	    	
	    	try {
	    		if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
	    			return true;
	    		}
	    	} catch( Exception e ) { 
	    	} 

	    	try {
	    		if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnectedOrConnecting()) {
	    			return true;
	    		}
	    	} catch( Exception e ) { 
	    	}
		}
		
		return false;
	}
	
	public static native void nativeNetworkStatusChanged(boolean bIsOnline);
}
