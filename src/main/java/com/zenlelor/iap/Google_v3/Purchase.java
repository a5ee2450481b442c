/*
 * Parses the purchase data JSON once at construction and keeps the raw string and its signature
 * exactly as given, so they can be verified later.
 */
package com.zenlelor.iap.Google_v3;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as Google Play signed it: its purchase data (JSON) and the signature of that data. */
public class Purchase
{
	/**
	 * Kept verbatim because the signature covers this exact text.
	 */
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// productId and purchaseToken are required (getString throws JSONException); a missing
		// developerPayload gives null.
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload", null);
		mToken = o.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	/**
	 * Read by IabHelper.consumeAsync.
	 */
	String getToken()
	{
		return mToken;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + mOriginalJson;
	}
}
