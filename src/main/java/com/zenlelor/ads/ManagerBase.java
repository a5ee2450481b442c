/*
 * Abstract base for one ad network integration, holding initialised and caching flags and
 * declaring the calls a manager must handle. Subclasses must implement init, interstitial and
 * rewarded-video launch and cache, the offer wall, and the activity lifecycle, banner and
 * back-press callbacks. The optional load, has and more-games calls default to returning false or
 * doing nothing, so a manager that leaves them alone reports nothing available.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;

public abstract class ManagerBase
{
	/**
	 * Only read here; nothing in this class sets it true, so isInitialised stays false unless a
	 * subclass assigns it.
	 */
	protected boolean m_bInitialised = false;
	protected boolean m_bCachingEnabled = false;
	
	public boolean isInitialised()
	{
		return m_bInitialised;
	}
	
	public void setCachingEnabled(boolean bEnabled)
	{
		m_bCachingEnabled = bEnabled;
	}
	public boolean isCachingEnabled()
	{
		return m_bCachingEnabled;
	}

    public abstract void init();
	/**
	 * Default reports that nothing was loaded; a subclass overrides it only when its network has a
	 * separate load step.
	 */
	public boolean loadInterstitial(Activity activity, String placementName) { return false; }
	public boolean hasIntertitial(String placementName) { return false; }
	public abstract boolean launchInterstitial(Activity activity, String placementName);
	public abstract void cacheInterstitial(String placementName);
	/**
	 * Same default as loadInterstitial, for rewarded video.
	 */
	public boolean loadRewardedVideo(Activity activity, String placementName, String uid, boolean bClearCache) { return false; }
	public boolean hasRewardedVideo(String placementName) { return false; }
	public abstract boolean launchRewardedVideo(Activity activity, String placementName, String uid, boolean bClearCache);
	public abstract void cacheRewardedVideo(String placementName);
	public void cacheMoreGames(String placementName) { }
	public boolean launchMoreGames(Activity activity, String placementName) { return false; }

    public abstract boolean launchOfferWall(Activity activity, String placementName, String uid, boolean bClearCache);

	public abstract void onStart();
    public abstract void onStop();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onDestroy();
    public abstract void onBannerVisibilityChange(boolean bVisible);
    public abstract void adBannerViewToAdLayout();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onBackPressed();
}
