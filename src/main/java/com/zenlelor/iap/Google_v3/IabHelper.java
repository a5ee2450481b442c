/*
 * Turns the billing service's Bundle-based calls into listener-driven operations that report
 * IabResult codes and fill Inventory and Purchase objects. startSetup must report success before
 * any query, purchase or consume, because checkSetupDone throws until mSetupDone is true. Each
 * operation claims mAsyncOperation through flagStartAsync and frees it through flagEndAsync, which
 * is also where a disposal requested mid-operation takes effect. Queries and consumes run as
 * Runnables posted to mHandler. launchPurchaseFlow calls the service directly, and its operation
 * stays open until handleActivityResult accepts the matching request code.
 */
package com.zenlelor.iap.Google_v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Speaks Google Play's in-app billing protocol (API version 3) for GoogleIAPActivity_v3: binds the
 * billing service, queries owned purchases and product details, starts the buy screen and reads
 * its result (handed over through handleActivityResult), and consumes. Every purchase's signature
 * is checked against the app's public key (base64, X.509); a purchase that fails the check, or is
 * checked with no valid key, is refused. One asynchronous operation runs at a time; its listener
 * is called through the handler given to the constructor.
 */
public class IabHelper
{
	private static final String DEBUG_TAG = "[NwIAPLib][Java][IabHelper]";

	/**
	 * Passed as the API version on every service call.
	 */
	static final int BILLING_API_VERSION = 3;
	/**
	 * Managed products only: every call that takes an item type passes this one.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";

	// Google Play's response codes
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// IabHelper's own codes
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an operation starts while another one is still running. */
	public static class IabAsyncInProgressException extends Exception
	{
		IabAsyncInProgressException(String message)
		{
			super(message);
		}
	}

	/**
	 * True only after isBillingSupported answered OK; dispose resets it.
	 */
	public boolean mSetupDone = false;

	private final Context mContext;
	private final Handler mHandler;
	private final String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Once set, a late service connection is ignored and finished async operations no longer call
	 * their listeners.
	 */
	private boolean mDisposed = false;
	/**
	 * Set by disposeWhenFinished while an operation runs; flagEndAsync then disposes.
	 */
	private boolean mDisposeAfterAsync = false;
	/**
	 * Name of the running operation, or null when idle; it acts as the single lock for all
	 * operations.
	 */
	private String mAsyncOperation = null;

	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	private int mRequestCode;
	/**
	 * Non-null only while a purchase started by launchPurchaseFlow awaits its activity result.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, Handler handler, String base64PublicKey)
	{
		// Holding the application context keeps the binding independent of the lifetime of the
		// context passed in.
		mContext = ctx.getApplicationContext();
		mHandler = handler;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	/** Binds Google Play's billing service; the listener learns whether in-app billing v3 is there. */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// After dispose the listener is never called, so setup cannot complete on a
				// disposed helper.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				// The default covers a null interface from asInterface.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
						response = mService.isBillingSupported(BILLING_API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// For example, a response of 3 leaves mSetupDone false and reports "not available"
				// with code 3.
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing v3 is not available."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Android requires an explicit package for bindService intents, and this restricts the
		// binding to the Play Store app.
		serviceIntent.setPackage("com.android.vending");
		// On failure the listener runs synchronously, and mServiceConn is cleared so dispose does
		// not unbind a connection that was never made.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
	{
		queryInventoryAsync(false, null, null, listener);
	}

	/** Owned purchases, and the details of moreItemSkus when querySkuDetails is set (subscriptions are not sold). */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
	{
		// The setup check throws before the flag is taken, so a helper that is not set up is never
		// left marked busy.
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Inventory inv = new Inventory();
				IabResult result;
				try
				{
					int response = queryPurchases(inv);
					// Details are fetched only after purchases succeed; moreSubsSkus is ignored.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreItemSkus != null)
						response = querySkuDetails(inv, moreItemSkus);
					// For example, if one signature fails, the result is -1003 and details are
					// skipped, but inv still holds the purchases that verified.
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Freed before the listener runs, so the listener can start the next operation,
				// such as a consume, without an IabAsyncInProgressException.
				flagEndAsync();
				if (!mDisposed) listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	/**
	 * Pages through owned purchases until the continuation token is null or empty. A bad page
	 * returns at once, keeping the earlier pages' purchases in inv.
	 */
	private int queryPurchases(Inventory inv) throws RemoteException, JSONException
	{
		boolean verificationFailed = false;
		String continueToken = null;
		do
		{
			Bundle owned = mService.getPurchases(BILLING_API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;

			ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (purchaseData == null || signatures == null) return IABHELPER_BAD_RESPONSE;

			for (int i = 0; i < purchaseData.size(); ++i)
			{
				// A purchase that fails the check is left out of inv but does not stop the loop;
				// the flag turns the final code into -1003.
				if (verifyPurchase(purchaseData.get(i), signatures.get(i)))
					inv.addPurchase(new Purchase(purchaseData.get(i), signatures.get(i)));
				else
					verificationFailed = true;
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));

		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException
	{
		Bundle query = new Bundle();
		// All SKUs go in one request, copied because putStringArrayList takes an ArrayList.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(BILLING_API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = getResponseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK) return response;

		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (list == null) return IABHELPER_BAD_RESPONSE;
		for (String json : list)
		{
			// A JSONException here propagates to queryInventoryAsync's catch, which reports -1002.
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Opens Google Play's buy screen; its result comes back through handleActivityResult(requestCode, ...). */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException
	{
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		try
		{
			// extraData travels as the developer payload that Play returns inside the purchase
			// data.
			Bundle buyIntentBundle = mService.getBuyIntent(BILLING_API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				// No screen opens on this path, so the operation is released before the listener
				// is told.
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts so handleActivityResult can match the result. Until
			// that result is forwarded, the operation stays running and every later operation
			// throws.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException | RemoteException | RuntimeException e)
		{
			mPurchaseListener = null;
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to open the buy screen: " + e), null);
		}
	}

	/** Takes the buy screen's result; false when it is not the result of a purchase this helper started. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Foreign or repeated results return false and change nothing.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Clearing the listener before reporting makes a second delivery with the same code return
		// false, and the freed flag lets the listener consume straight away.
		mPurchaseListener = null;
		flagEndAsync();

		// Null data counts as a bad response; extras without RESPONSE_CODE count as OK.
		int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Purchase purchase;
			try
			{
				purchase = new Purchase(purchaseData, dataSignature);
			}
			catch (JSONException | NullPointerException e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// On a failed check the parsed purchase is still handed over, with code -1003.
			if (!verifyPurchase(purchaseData, dataSignature))
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
			else
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			// Reports -1005, keeping the buy screen's own code as the trigger response.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled.", response), null);
		}
		else
		{
			// Play's code is kept when it is not OK. For example, RESULT_OK with response 7
			// reports 7, while an unexpected resultCode with response 0 reports -1006.
			listener.onIabPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException
	{
		checkSetupDone("consume");
		flagStartAsync("consume");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				IabResult result;
				try
				{
					// The purchase is consumed by its token, and the int reply is Play's code.
					int response = mService.consumePurchase(BILLING_API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
				}
				flagEndAsync();
				if (!mDisposed) listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** Unbinds the service now, or when the running operation ends. */
	public void disposeWhenFinished()
	{
		// While an operation runs, disposal waits for its flagEndAsync.
		if (mAsyncOperation != null)
			mDisposeAfterAsync = true;
		else
			dispose();
	}

	private void dispose()
	{
		mSetupDone = false;
		mDisposed = true;
		// With the listener cleared, a later handleActivityResult returns false.
		mPurchaseListener = null;
		// Unbinds only if binding succeeded.
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
	}

	private void checkSetupDone(String operation)
	{
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException
	{
		// For example, consumeAsync during "refresh inventory" throws an exception naming both
		// operations.
		if (mAsyncOperation != null)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		if (mDebugLog) Log.d(DEBUG_TAG, "Starting async operation: " + operation);
	}

	private void flagEndAsync()
	{
		mAsyncOperation = null;
		if (mDisposeAfterAsync) dispose();
	}

	// A missing RESPONSE_CODE means OK in Google Play's answers.
	private static int getResponseCode(Bundle b)
	{
		// A null bundle or missing key means OK. Integer and Long both pass as Number; any other
		// type gives -1002.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}

	// Google Play signs the purchase data with SHA1withRSA under the app's key pair.
	private boolean verifyPurchase(String signedData, String signature)
	{
		try
		{
			// The key is rebuilt on each call, and any failure (bad key, bad base64, null input)
			// yields false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Verified as UTF-8 bytes, which must match the exact text Play signed.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e(DEBUG_TAG, "Purchase signature not verified: " + e);
			return false;
		}
	}
}
