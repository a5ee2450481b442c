/*
 * Singleton adapter that lets NMALib show AdMob interstitials. init reads the PublisherKey
 * setting, builds one InterstitialAd and one AdRequest, and marks the manager initialised.
 * launchInterstitial then points the ad at the requested placement as its ad unit id and loads it
 * on the main activity's UI thread. A shared static listener shows the ad once it loads, if NMALib
 * still wants one. It also reports opens, closes and load failures back to NMALib under the last
 * launched placement. Caching and lifecycle hooks do nothing, and the other ad types return false.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.zenlelor.ads.NMALib.ADType;
import com.zenlelor.ads.NMALib.ManagerType;
import com.zenlelor.ads.NMALib.NMAStatus;

//*************************************************************
//*************************************************************
//                  AdMob Manager class
//*************************************************************
//*************************************************************

public class AdMobManager extends ManagerBase 
{
	/**
	 * All state is static, so the singleton and the static listener read and write the same ad,
	 * request and placement.
	 */
	private static AdMobManager sharedInstance = null;
	static final private String TAG = "AdMobManager";
	private static InterstitialAd mInterstitialAd = null;
	/**
	 * This holds the placement from the most recent launchInterstitial. Every listener callback
	 * reads it when the callback fires, so a newer launch relabels events that still arrive from
	 * an earlier ad.
	 */
	private static String m_sLastLaunchedPlacement = null;
	private static AdRequest m_pAdRequest = null;
	private static String m_sAdMobPublisherKey = null;

	/*
	 * Interstitial listener
	 * Called when interstitial events occur
	 */
	private static AdListener mInterstitialListener = new AdListener()	
	{
		@Override
		public void onAdClosed() 
		{
			NMALib.Log.d(TAG, "onAdClosed");
			NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.ADMOB, NMAStatus.NMA_DISMISS_STATUS_CLOSED, ADType.INTERSTITIAL);
		}
		
		@Override
		public void onAdFailedToLoad(final int errorCode) 
		{
			NMALib.Log.d(TAG, "onAdFailedToLoad with error code " + errorCode);
			
			//Convert the AdMob error code to an NMA status code and error message
			NMAStatus status = getStatusFromAdMobErrorCode(errorCode);
			// Status and message both come from the same errorCode. For example, 3 yields
			// NMA_FAILED_STATUS_NO_FILL with the no-inventory message, and 7 yields the
			// unknown-error pair.
			NMALib.onAdFailure(m_sLastLaunchedPlacement, ManagerType.ADMOB, status, ADType.INTERSTITIAL, getErrorMessageFromAdMobErrorCode(errorCode));
		}
		
		@Override
		public void onAdOpened() 
		{
			NMALib.Log.d(TAG, "onAdOpened");
			NMALib.onAdDisplay(m_sLastLaunchedPlacement, ManagerType.ADMOB, ADType.INTERSTITIAL);
		}
		
		@Override
		public void onAdLoaded() 
		{
			NMALib.Log.d(TAG, "onAdLoaded");
			// Loading is started by launchInterstitial, so display happens here once the load
			// completes. It happens only when the ad reports loaded and NMALib.getShowAd() is
			// true, and setCanSetShowAd(false) is called before show.
			if(mInterstitialAd.isLoaded() && NMALib.getShowAd())
			{
				NMALib.setCanSetShowAd(false);
				mInterstitialAd.show();
			}
		}
		
		@Override
		public void onAdLeftApplication() 
		{
			NMALib.Log.d(TAG, "onAdLeftApplication");
		}
	};
	
	/**
	 * The instance is created lazily on the first call, and later calls return that same object.
	 */
	static AdMobManager getInstance()
	{
		if (sharedInstance == null)
		    sharedInstance = new AdMobManager();
		return (sharedInstance);	
	}

	@Override
	public void init()
	{
		// The m_bInitialised guard makes repeated calls do nothing once setup has succeeded. A
		// missing PublisherKey leaves the flag false, so a later init call tries again.
		if(!m_bInitialised)
		{
			m_sAdMobPublisherKey = NMALib.getSetting("PublisherKey");
			
			if(m_sAdMobPublisherKey== null)
			{
				NMALib.Log.d(TAG, "No credentials");
			}
			else
			{
				// No ad unit id is set on this ad; launchInterstitial supplies one from the
				// placement.
				mInterstitialAd = new InterstitialAd(NMALib.getMainActivity());
				mInterstitialAd.setAdListener(mInterstitialListener);
				
				if(NMALib.isTestDevice()) 
				{
					m_pAdRequest = new AdRequest.Builder().addTestDevice("5357F712254E0FBC8F166C96AD748D43").build();
				} 
				else
				{
					m_pAdRequest = new AdRequest.Builder().build();
				}
				
				// The flag is set only after both the ad and the request exist, which
				// launchInterstitial relies on before touching them.
				m_bInitialised = true;
			}
		}
	}

	/**
	 * Caching does nothing because loading happens only inside launchInterstitial.
	 */
	@Override
	public void cacheInterstitial(String placement) {
		
	}
	
	@Override
	public void cacheMoreGames(String placement) {
		
	}
	
	@Override
	public void cacheRewardedVideo(String placement) {
		
	}
	
	@Override
	public boolean launchInterstitial(Activity activity, String placement)
	{
		boolean bLaunched = false;
		
    	// Before a successful init the ad and request are null, so nothing is attempted and the
    	// method returns false.
    	if(m_bInitialised)
    	{
	    	// When the current ad unit id differs from the placement, a new InterstitialAd is
	    	// built for the given activity. The shared listener is attached to it again and the
	    	// placement becomes its ad unit id.
	    	if(mInterstitialAd.getAdUnitId() != placement)
	    	{
	    		mInterstitialAd = new InterstitialAd(activity);
				mInterstitialAd.setAdListener(mInterstitialListener);
	    		mInterstitialAd.setAdUnitId(placement);
	    	}
    	
        	// loadAd is posted to the main activity's UI thread. Without a main activity nothing
        	// is loaded and the method returns false.
        	if(NMALib.getMainActivity() != null)
    		{
        		m_sLastLaunchedPlacement = placement;
        		NMALib.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						mInterstitialAd.loadAd(m_pAdRequest);
					}
				});
    			
    			// true means a load was queued, not that an ad was shown; display follows in
    			// onAdLoaded.
    			bLaunched = true;
    		}
    	}
		
		return(bLaunched);

	}
	
	@Override
	public boolean launchMoreGames(Activity activity, String placement)
	{
		NMALib.Log.d(TAG, "More games is not supported by this provider");
		return(false);		
	}

	@Override
	public boolean launchRewardedVideo(Activity activity, String placement,
			String userID, boolean bClearCache) {
		NMALib.Log.d(TAG, "Rewarded video is not supported by this provider");
		return(false);
	}

	@Override
	public boolean launchOfferWall(Activity activity, String placement,
			String userID, boolean bClearCache) {
		NMALib.Log.d(TAG, "Offer wall is not supported by this provider");
		return(false);
	}
	
	/**
	 * The lifecycle and activity-result hooks below do nothing for this provider.
	 */
	@Override
	public void onStart()
	{
		
	}
	
	@Override
	public void onStop()
	{
		
	}
	
	@Override
	public void onPause()
	{
	}
	
	@Override
	public void onResume()
	{
	}
	
	@Override
	public void onDestroy()
	{
	}
	
	@Override
	public void onBackPressed()
	{
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}

	@Override
	public void onBannerVisibilityChange(boolean visible) {
		
	}

	 /**
	  * AdMob error codes 0 to 3 map to specific NMA failure statuses. Any other value, including a
	  * negative one, becomes NMA_FAILED_STATUS_UNKNOWN_ERROR.
	  */
	 private static NMALib.NMAStatus getStatusFromAdMobErrorCode(int errorCode)
	    {
	        NMALib.NMAStatus status;
	        switch (errorCode)
	        {
	            //Status codes are defined in the AdMob framework
	            case 0: //ERROR_CODE_INTERNAL_ERROR
	                status = NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR;
	                break;
	            case 1: //ERROR_CODE_INVALID_REQUEST
	                status = NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;
	                break;
	            case 2: //ERROR_CODE_NETWORK_ERROR
	                status = NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;
	                break;
	            case 3: //ERROR_CODE_NO_FILL
	                status = NMAStatus.NMA_FAILED_STATUS_NO_FILL;
	                break;
	            default:
	                status = NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR;
	                break;
	        }

	        return  status;
	    }
	 
	 /**
	  * This uses the same code cases as getStatusFromAdMobErrorCode, so status and message stay
	  * paired; both switches must change together when a code is added.
	  */
	 private static String getErrorMessageFromAdMobErrorCode(int errorCode)
	    {
	        String errorMessage;
	        switch (errorCode)
	        {
	            //Status codes are defined in the AdMob framework
	            case 0: //ERROR_CODE_INTERNAL_ERROR
	                errorMessage = "Something happened internally; for instance, an invalid response was received from the ad server";
	                break;
	            case 1: //ERROR_CODE_INVALID_REQUEST
	                errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect";
	                break;
	            case 2: //ERROR_CODE_NETWORK_ERROR
	                errorMessage = "The ad request was unsuccessful due to network connectivity.";
	                break;
	            case 3: //ERROR_CODE_NO_FILL
	                errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory";
	                break;
	            default:
	                errorMessage = "Unknown status code received from provider";
	                break;
	        }

	        return  errorMessage;
	    }
	 
	 @Override
	 public void adBannerViewToAdLayout()
	 {
	 }
}
