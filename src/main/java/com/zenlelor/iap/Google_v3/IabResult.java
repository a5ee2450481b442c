package com.zenlelor.iap.Google_v3;

/**
 * Outcome of an IabHelper operation: 0 is success, other values are Google Play's billing response
 * codes or IabHelper's own (negative) codes. The trigger response is the Play code behind an
 * IabHelper code (for a cancelled purchase, the code the buy screen returned).
 */
public class IabResult
{
	private final int mResponse;
	private final int mTriggerResponse;
	private final String mMessage;

	IabResult(int response, String message)
	{
		this(response, message, response);
	}

	IabResult(int response, String message, int triggerResponse)
	{
		mResponse = response;
		mMessage = message;
		mTriggerResponse = triggerResponse;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public int getTriggerResponse()
	{
		return mTriggerResponse;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
