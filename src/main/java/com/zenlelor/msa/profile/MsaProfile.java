/*
 * Holds a profile's numeric identifier and nickname; the no-argument constructor leaves them at 0
 * and null.
 */
package com.zenlelor.msa.profile;

public class MsaProfile
{
	private long m_identifier;
	private String m_nickname;

	public MsaProfile()
	{
		
	}
	public MsaProfile(long identifier, String nickName)
	{
		this.m_identifier = identifier;
		this.m_nickname = nickName;
	}
	
	public long getIdentifier()
	{
		return m_identifier;
	}
	
	public String getNickname()
	{
		return m_nickname;
	}
	
	public void setIdentifier(long id)
	{
		m_identifier = id;
	}
	
	public void setNickname(String n)
	{
		m_nickname = n;
	}
}
