/*
 * Lazily created singleton that gives access to the local player's profile. It reads the profile
 * through an MsaProfileSqlManager it owns and caches it in m_myProfile after the first load.
 */
package com.zenlelor.msa.profile;

import java.util.List;

public class MsaProfileManager 
{
		/**
	 * singleton
	 */
	private static MsaProfileManager sharedInstance;
	                
	MsaProfileSqlManager m_localDM;
	private MsaMyProfile m_myProfile;
	
	private MsaProfileManager() 
	{
		// The first construction loads MsaProfileSqlManager, whose static block adds the
		// socialuserid column if needed.
		m_localDM = new MsaProfileSqlManager();
	}
	
	/**
	 * Get instance of singleton.
	 * @return
	 */
	public static synchronized MsaProfileManager getInstance()
	{
		// if we have no instance we need to create one
		if(sharedInstance == null)
		{
			sharedInstance = new MsaProfileManager();
		} 
		
		
		
		// return the stored instance
		return sharedInstance;
	}
		// ----------------------- PROFILE FUNCTION -------------------------
		
	public MsaMyProfile loadMyProfile()
	{
		
		List<MsaProfile> p =  m_localDM.load(null, 0, false);	
		// load returns null instead of an empty list, so a non-null list has an element at index
		// 0. A stored profile with identifier 0 gives way to this default profile with an empty
		// nickname.
		m_myProfile = new MsaMyProfile("");
		if(p != null && p.get(0).getIdentifier() != 0) 
		{
			m_myProfile  = (MsaMyProfile)p.get(0);
		}
		
		return m_myProfile;
	}
	public int loadMyProfileVersion()
	{
		return m_localDM.loadProfileVersion();
	}
	
	public void clearPlayerProfile() 
	{
		// Drops the profile tables but leaves m_myProfile as it is, so getMyProfile returns the
		// cached object until loadMyProfile runs again.
		m_localDM.deleteData();
	}
	
	public  MsaMyProfile getMyProfile()
	{
		if(null == m_myProfile)
			loadMyProfile();
		return m_myProfile;
	}
}
