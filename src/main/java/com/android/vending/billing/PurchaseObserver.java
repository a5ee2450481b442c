package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.zenlelor.iap.AppConfig;

import java.lang.reflect.Method;

/**
 * Base class for Observers of in-app billing events. Override
 * onBillingSupported() to implement your own behavior when in-app
 * billing is supported. Override onPurchaseStateChanged() to implement
 * your own behavior when the purchase state of an item changes.
 */
public abstract class PurchaseObserver {
	/**
	 * Runs onPurchaseStateChanged on its own thread; it must be set before
	 * postPurchaseStateChange2 is called, since post is called on it directly.
	 */
	private Handler mHandler;
	
    /**
     * Receives the response code for a purchase request.
     * @param request a request object that holds information about the
     *     purchase request
     * @param responseCode the response code for the purchase request
     */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    /**
     * Receives notification of a change in the purchase state.
     *
     * @param purchaseState the new purchase state
     * @param productId a string identifying a product for sale
     * @param quantity the quantity of the product
     * @param purchaseTime the time the product was purchased
     * @param developerPayload the developer provided "payload" associated with
     *     the order
     */
    public abstract void onPurchaseStateChanged(Consts.PurchaseState purchaseState, String productId,
            int quantity, long purchaseTime, String developerPayload);
    
    private Activity activity;
    private Method startIntentSenderMethod;
	/**
	 * Reused on every call and filled in slot order, so it must have as many entries as
	 * intentSenderParamTypes (five).
	 */
	private Object[] invokeArgs;
	/**
	 * Parameter types of Activity.startIntentSender(IntentSender, Intent, flagsMask, flagsValues,
	 * extraFlags), used for the reflective lookup.
	 */
	@SuppressWarnings("rawtypes")
	private static final Class[] intentSenderParamTypes = new Class[] {
	        IntentSender.class, Intent.class, int.class, int.class, int.class };

	// Starts the pending intent through the reflected startIntentSender method
	// of the activity if it is available, otherwise sends it directly.
	void startPendingIntent(PendingIntent pendingIntent, Intent fillInIntent) {
	    if (startIntentSenderMethod != null) {
	        try {
	            // Slots follow intentSenderParamTypes; the three zeros are flagsMask, flagsValues
	            // and extraFlags, so the intent's flags are left unchanged.
	            invokeArgs[0] = pendingIntent.getIntentSender();
	            invokeArgs[1] = fillInIntent;
	            invokeArgs[2] = 0;
	            invokeArgs[3] = 0;
	            invokeArgs[4] = 0;
	            // Any failure, including one thrown inside the started activity, is only logged
	            // and the caller is not told.
	            startIntentSenderMethod.invoke(activity, invokeArgs);
	        } catch (Exception e) {
	            Log.e("[NwIAPLib][Java][PurchaseObserver]", "error starting activity", e);
	        }
	    } else {
	        // No reflected method available, so send the intent directly.
	        try {
	            // Result code 0 is sent; a cancelled PendingIntent is logged and dropped.
	            pendingIntent.send(activity, 0 /* code */, fillInIntent);
	        } catch (PendingIntent.CanceledException e) {
	            Log.e("[NwIAPLib][Java][PurchaseObserver]", "error starting activity", e);
	        }
	    }
	}
	
	// Posts the purchase state change to the handler's thread.
	void postPurchaseStateChange2(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		// The callback runs later on the handler's thread, not the caller's, which is why the
		// arguments are captured as finals.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (AppConfig.isDebugEnabled()) {
					Log.d("[NwIAPLib][Java][PurchaseObserver]", "postPurchaseStateChange()");
				}
				onPurchaseStateChanged(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

    /**
     * Receives whether in-app billing is supported.
     * @param supported true if in-app billing is supported and false if not
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * Receives a response to a transaction restore request.
     * @param request a request object that holds information about the
     *     restore transactions request.
     * @param responseCode the response code for a restore transactions request.
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
}
