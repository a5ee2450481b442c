/*
 * Singleton adapter that lets NMALib show AerServ ads. init reads the PLC setting and builds one
 * preloading AerServConfig with the event listener attached. launchInterstitial and
 * launchRewardedVideo each build a fresh AerServInterstitial from that config, remember the
 * placement and call show. The listener turns AerServ events into NMALib dismiss, click, failure
 * and reward callbacks, labelled with the last launched placement. Caching and lifecycle hooks do
 * nothing, and the other ad types return false.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServVirtualCurrency;

import com.zenlelor.ads.NMALib.ADType;
import com.zenlelor.ads.NMALib.ManagerType;
import com.zenlelor.ads.NMALib.NMAStatus;

import java.util.List;

//*************************************************************
//*************************************************************
//                  AerServ Manager class
//*************************************************************
//*************************************************************

public class AerServManager extends ManagerBase 
{
	private static AerServManager sharedInstance = null;
	static final private String TAG = "AerServManager";
	/**
	 * This is the placement of the latest launch of either kind. Listener callbacks read it when
	 * they fire, so a later launch relabels events from an earlier ad.
	 */
	private static String m_sLastLaunchedPlacement = null;
	private static AerServConfig m_pAerServConfig = null;
	private static String m_sAerServPLC = null;
	private static AerServInterstitial m_pInterstitial = null;
	
	static AerServManager getInstance()
	{
		if (sharedInstance == null)
		    sharedInstance = new AerServManager();
		return (sharedInstance);	
	}

	@Override
	public void init()
	{
		if(!m_bInitialised)
		{
			// A missing PLC leaves m_bInitialised false, so a later init call tries again and
			// launches return false meanwhile.
			m_sAerServPLC = NMALib.getSetting("PLC");
			
			if(m_sAerServPLC == null)
			{
				NMALib.Log.d(TAG, "No credentials");
			}
			else
			{
				// Preloading is switched on in the shared config, and readiness is then reported
				// to the listener as PRELOAD_READY.
				m_pAerServConfig = new AerServConfig(NMALib.getMainActivity(), m_sAerServPLC).setPreload(true);
								
				if(listener != null)
				{
					// Attaching the listener to the shared config routes the events of every
					// interstitial later built from it to onAerServEvent.
					m_pAerServConfig.setEventListener(listener);
				}
				
				m_bInitialised = true;
			}
		}
	}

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
		
    	if(m_bInitialised)
    	{
    		// Each launch replaces m_pInterstitial with a new object built from the shared config,
    		// so the listener's show call acts on the most recent one.
    		m_pInterstitial = new AerServInterstitial(m_pAerServConfig);
    		m_sLastLaunchedPlacement = placement;
    		
    		m_pInterstitial.show();
    		
    		// true means show was requested; the outcome arrives through the listener.
    		bLaunched = true;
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
		boolean bLaunched = false;
		
    	if(m_bInitialised)
    	{
    		// Rewarded video takes the same path as an interstitial, and any reward arrives later
    		// as a VC_REWARDED event.
    		m_pInterstitial = new AerServInterstitial(m_pAerServConfig);
    		m_sLastLaunchedPlacement = placement;

    		m_pInterstitial.show();
    		
    		bLaunched = true;
    	}
		
		return(bLaunched);
	}

	@Override
	public boolean launchOfferWall(Activity activity, String placement,
			String userID, boolean bClearCache) {
		NMALib.Log.d(TAG, "Offer wall is not supported by this provider");
		return(false);
	}

	/**
	 * An instance field, so it exists as soon as the singleton is constructed and before init
	 * runs.
	 */
	private AerServEventListener listener = new AerServEventListener() 
	{
		@Override
		public void onAerServEvent(AerServEvent event, List<Object> args) 
		{
			String logMessage = null;

			switch (event) 
			{
			case PRELOAD_READY:
				logMessage = "Ad is ready to be shown";
				// On preload, the ad is shown only while NMALib.getShowAd() is true, and
				// setCanSetShowAd(false) is called first.
				if(NMALib.getShowAd())
				{
					NMALib.setCanSetShowAd(false);
					m_pInterstitial.show();
				}
				break;
			case VIDEO_COMPLETED:
				// VIDEO_COMPLETED is reported as a completed rewarded video, while AD_COMPLETED
				// below reports a completed interstitial.
				NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.AERSERV, NMAStatus.NMA_DISMISS_STATUS_COMPLETED, ADType.REWARDED_VIDEO);
				logMessage = "Ad failed: ";
				break;
			case VC_REWARDED:
				// The first event argument is cast to AerServVirtualCurrency. Its amount is passed
				// on as a double, so an amount of 50 becomes 50.0, with false as the second
				// argument.
				AerServVirtualCurrency vcReward = (AerServVirtualCurrency) args.get(0);
				NMALib.onRewardReceived(vcReward.getAmount().doubleValue(), false);
			    logMessage = "Virtual Currency rewarded! " +
			            vcReward.getAmount() + " " +
			            vcReward.getName();
			    break;
			case VC_READY:
			    AerServVirtualCurrency vcInfo = (AerServVirtualCurrency) args.get(0);
			    logMessage = "Virtual Currency ready! " +
			            vcInfo.getAmount() + " " +
			            vcInfo.getName();
				break;
			case AD_COMPLETED:
				NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.AERSERV, NMAStatus.NMA_DISMISS_STATUS_COMPLETED, ADType.INTERSTITIAL);
				logMessage = "Ad completed: ";
				break;
			case AD_DISMISSED:
				NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.AERSERV, NMAStatus.NMA_DISMISS_STATUS_CLOSED, ADType.INTERSTITIAL);
			    logMessage = "Ad dismissed: ";
			    break;
			case AD_CLICKED:
				NMALib.onAdClicked(m_sLastLaunchedPlacement, ManagerType.AERSERV, ADType.INTERSTITIAL);
				logMessage = "Ad clicked: ";
				break;
			case AD_FAILED:
				// The first argument's text is used both as the failure message and in the log.
				// The status is always the unknown-error value because no code is mapped.
				NMALib.onAdFailure(m_sLastLaunchedPlacement, ManagerType.AERSERV, NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR, ADType.INTERSTITIAL, args.get(0).toString());
				logMessage = "Ad failed: " + args.get(0).toString();
				break;
			default:
				break;
			}
			NMALib.Log.d(TAG, logMessage);
		}
	};

	/**
	 * The lifecycle, activity-result and banner hooks below do nothing for this provider.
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
	
	@Override
	public void adBannerViewToAdLayout()
	{
	}
}
