/*
 * Holds one social user's id, name, avatar URL, optional gender and mail, a downloaded avatar
 * image and a business token. Constructors and setters copy the string inputs and turn null into
 * an empty string, so the id, name and avatar URL getters do not return null. The three-argument
 * constructor leaves gender and mail null, while the five-argument one sets them to "" when
 * absent.
 */
package com.vellafen.nwsociallib.Model;

import android.util.Log;

public class NwSocialUserData {
	private String avatarUrl;
	private byte[] imageContent;
	private String name;
	private String userId;
	private String gender;
	private String mail;
	private String sTokenForBusiness;

    /**
     * Gender and mail stay null in this form, unlike the five-argument constructor.
     */
    public NwSocialUserData(String userId, String name, String avatarUrl) {
        this.avatarUrl = "";
        this.name      = "";
        this.userId    = "";
        this.gender    = null;
        this.mail      = null;

        this.sTokenForBusiness = null;
        // avoid null value
        if (null != userId) {
            this.userId = new String(userId);
        }
        if (null != name) {
            this.name = new String(name);
        }
        if (null != avatarUrl) {
            this.avatarUrl = new String(avatarUrl);
        }

    }

    /**
     * Every null argument here becomes "", including gender and mail.
     */
    public NwSocialUserData(String userId, String name, String avatarUrl, String gender, String mail) {
        this.mail      = "";
        this.gender    = "";
        this.avatarUrl = "";
        this.name      = "";
        this.userId    = "";

        this.sTokenForBusiness = null;
        // avoid null value
        if (null != userId) {
            this.userId = new String(userId);
        }
        if (null != name) {
            this.name = new String(name);
        }
        if (null != avatarUrl) {
            this.avatarUrl = new String(avatarUrl);
        }
        if (null != gender) {
            this.gender = new String(gender);
        }
        if (null != mail) {
            this.mail = new String(mail);
        }
    }

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	/**
	 * A null argument is ignored and the previous URL is kept.
	 */
	public void setAvatarUrl(String avatarUrl) {
		if (null != avatarUrl) {
			this.avatarUrl = new String(avatarUrl);
		}
	}
	
	/**
	 * Returns the stored array itself; it is null until a non-empty image has been set.
	 */
	public byte[] getImageContent() {
		return imageContent;
	}
	
	/**
	 * Copies element by element, so later changes to the caller's array do not reach this object;
	 * a null or empty array is ignored and the previous image is kept.
	 */
	public void setImageContent(byte[] imageContent) {
		if (null != imageContent && 0 != imageContent.length) {
			this.imageContent = new byte[imageContent.length];
			for (int i = 0; i < imageContent.length; i++) {
				this.imageContent[i] = imageContent[i];
			}
		}
	}
	
	public String getGender() {
        return this.gender;
    }

    public String getMail() {
        return this.mail;
    }

    /**
     * Stored as given, and null is accepted.
     */
    public void setTokenForBusiness(String tokenForBusiness) {
        this.sTokenForBusiness = tokenForBusiness;
    }

    public String getTokenForBusiness() {
        return this.sTokenForBusiness;
    }

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		Log.d("socialUserData","finalize()");
	}
    
}
