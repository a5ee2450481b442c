/*
 * Groups uniquely named placements under one campaign and applies a shared cooldown to them. A
 * placement is looked up by comparing names across the whole set, so duplicates are rejected by
 * name rather than by object identity. An interstitial may launch only after the cooldown has
 * passed since the latest launch time recorded by any placement in the campaign.
 */
package com.zenlelor.ads;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Campaign 
{	
	private Set<Placement> m_Placements;
	private String m_sCampaignName;
	private long m_iCooldownTime;
	
	private static final String DEBUG_TAG = "NMA >> Campaign";
	
	@SuppressWarnings("unused")
	private Campaign()
	{
		
	}
	
	public Campaign(String campaignName, long cooldownTime)
	{
		m_sCampaignName = campaignName;
		m_iCooldownTime = cooldownTime;
		m_Placements = new HashSet<Placement>();
	}
	
	public String getCampaignName()
	{
		return m_sCampaignName;
	}
	
	public long getCampaignCooldown()
	{
		return m_iCooldownTime;
	}
	
	public boolean hasPlacement(String placementName)
	{
		for(Placement p: m_Placements)
		{
			if(p.getPlacementName().equals(placementName))
				return true;
		}		
		
		return false;
	}
	
	public Placement getPlacement(String placementName)
	{
		for(Placement p: m_Placements)
		{
			if(p.getPlacementName().equals(placementName))
				return p;
		}
		
		return null;
	}
	
	/**
	 * Returns false and logs a warning when another placement already has the same name, leaving
	 * the set unchanged.
	 */
	public boolean addPlacement(Placement placement)
	{
		for(Placement p: m_Placements)
		{
			if(p.getPlacementName().equals(placement.getPlacementName()))
			{
				NMALib.Log.w(DEBUG_TAG, "Cannot add \"" + placement.getPlacementName() + "\" to the \"" + getCampaignName() + "\" campaign." + "Duplicate placement");
				return false;
			}
		}
		
		m_Placements.add(placement);
		
		return true;
	}
	
	public boolean canLaunchInterstitial()
	{
		// Starting at 0 means a campaign with no placements, or with placements whose launch times
		// are all 0, counts as never launched.
		long iLastLaunchTime = 0;
		
		for(Placement p: m_Placements)
		{
			iLastLaunchTime = p.getLastLaunchTime() > iLastLaunchTime ? p.getLastLaunchTime(): iLastLaunchTime;
		}
		
		Date date = new Date();
	    long iTimeNow = date.getTime();
	    
	    // Remaining wait in milliseconds, cooldown - (now - last launch); e.g. a 30000 cooldown
	    // with the last launch 10000 ms ago gives 20000, so the launch is refused.
	    long iTimeToWait = m_iCooldownTime - iTimeNow + iLastLaunchTime;
	    if(iTimeToWait > 0)
	    {
	    	NMALib.Log.d(DEBUG_TAG, "Campaign " + m_sCampaignName + " has a cooldown time of " + (m_iCooldownTime / 1000) + "s. " + (iTimeToWait / 1000) + "s still need(s) to pass");
	    	return false;
	    }
	    
		return true;
	}
}
