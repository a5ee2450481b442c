/*
 * Extends the plain id-and-nickname profile with the local player's account state: an account type
 * code taken from the constants below, a group number and a social account user ID.
 */
package com.zenlelor.msa.profile;

public class MsaMyProfile extends MsaProfile
{
	/**
	 * Account type codes held in m_accountType; MsaProfileSqlManager fills them from the
	 * "temporary" column.
	 */
	public final static int PERMANENT_ACCOUNT_TYPE_STARTED_BNID_REGISTER = 0;
	public final static int PERMANENT_ACCOUNT_TYPE_BNID = 1;
	public final static int PERMANENT_ACCOUNT_TYPE_NICKNAME = 2;
	public final static int PERMANENT_ACCOUNT_TYPE_DEFAUNT_NOT_REGISTERED = 3;
	public final static int PERMANENT_ACCOUNT_TYPE_SOCIAL_UDID_ONLY = 4;
	public final static int PERMANENT_ACCOUNT_TYPE_SOCIAL = 5;
	/**
	 * Codes meant for m_socialAccountType.
	 */
	public final static int SOCIAL_ACCOUNT_TYPE_UDID_IOS = 0;
	public final static int SOCIAL_ACCOUNT_TYPE_UDID_ANDROID = 1;
	
	
	private int m_accountType;	// Are we using a permanent account or using a social account
	private int m_group;
	private String m_socialAccountUserID;
	private int m_socialAccountType; // UDID or Android Account

	public MsaMyProfile(String nickName)
	{
		super(0, nickName);
		this.m_accountType = PERMANENT_ACCOUNT_TYPE_NICKNAME;	// no permanent Account
		m_socialAccountUserID  = "";
	}
	
	/**
	 * Leaves m_accountType at 0, which equals PERMANENT_ACCOUNT_TYPE_STARTED_BNID_REGISTER, and
	 * m_group at 0.
	 */
	public MsaMyProfile(long identifier, String nickName)
	{
		super(identifier, nickName);
		m_socialAccountUserID  = "";
	}

	public MsaMyProfile(long identifier, String nickName, String socialAccountUserID, int accountType)
	{
		super(identifier, nickName);

		this.m_accountType = accountType; 
		this.m_socialAccountUserID = socialAccountUserID;
	}
	
	public int getAccountType()
	{
		return this.m_accountType;
	}

	public int getGroup()
	{
		return this.m_group;
	}
	
	public void setAccountType(int accountType)
	{
		this.m_accountType = accountType;
	}

	public void setGroup(int group)
	{
		this.m_group = group;
	}

	
	public String getSocialAccountUserID()
	{
		return m_socialAccountUserID;
	}

	public void setSocialAccountUserID(String socialAccountUserID)
	{
		this.m_socialAccountUserID = socialAccountUserID;
	}

	public boolean isSocialAccount()
	{
		// Only code 5 counts as social; PERMANENT_ACCOUNT_TYPE_SOCIAL_UDID_ONLY (4) returns false.
		return this.m_accountType == PERMANENT_ACCOUNT_TYPE_SOCIAL;
	}
	
}
