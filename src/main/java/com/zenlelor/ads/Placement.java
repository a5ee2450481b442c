package com.zenlelor.ads;

/**
 * A place in the game where ads are launched. It keeps the time of its last launch, in
 * milliseconds as from Date.getTime(), 0 until its first ad is displayed.
 */
public class Placement
{
	private String m_sPlacementName;
	private long m_iLastLaunchTime = 0;

	public Placement(String placementName)
	{
		m_sPlacementName = placementName;
	}

	public String getPlacementName()
	{
		return m_sPlacementName;
	}

	public long getLastLaunchTime()
	{
		return m_iLastLaunchTime;
	}

	public void setLastLaunchTime(long lastLaunchTime)
	{
		m_iLastLaunchTime = lastLaunchTime;
	}
}
