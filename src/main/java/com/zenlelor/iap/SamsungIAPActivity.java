/*
 * Runs purchases, product-list fetches and purchase restores through Samsung's IAP helper, one
 * request at a time. Each request is an IAPAction passed to executeIAPAction: if no action is in
 * flight it becomes s_CurrentAction, otherwise it waits in a static queue. startIAPCheck checks
 * the store package and either fetches items directly or goes through the account activity first.
 * Results come back through onActivityResult and the helper's listener callbacks, which report to
 * IAPManager, set s_CurrentAction to null and call checkRequestQueue to start the next request.
 * Per-product owned flags live in an int array mirrored to shared preferences. Initialize must run
 * first, since it creates the helper and the arrays the other methods read.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zenlelor.iap.samsung.helper.SamsungIapHelper;
import com.zenlelor.iap.samsung.vo.ErrorVO;
import com.zenlelor.iap.samsung.vo.InBoxVO;
import com.zenlelor.iap.samsung.vo.ItemVO;
import com.zenlelor.iap.samsung.vo.PurchaseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/// This class is used for handling Samsung's IAP API.  It creates an instance of the Samsung API helper and maps the callbacks to handle each event correctly.
public class SamsungIAPActivity implements SamsungIapHelper.OnGetInboxListListener, SamsungIapHelper.OnGetItemListListener, SamsungIapHelper.OnInitIapListener, SamsungIapHelper.OnPurchaseFinishedListener {
	/**
	 * Name of the shared-preferences file holding one int owned flag per product id, keyed by the
	 * id itself.
	 */
	private static final String IAP_SAMSUNG_PREFS = "IAP_SAMSUNG";

	/**
	 * Keys into an IAPAction's extra params: the item id is read back as a String and the
	 * force-install flag as a Boolean, so callers must store those exact types.
	 */
	private static final String IAP_ACTION_PARAM_KEY_ITEM_ID = "item.id";
	private static final String IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL = "forceinstall";

	private static final String TAG = SamsungIAPActivity.class.getSimpleName();
	private final String DEBUG_TAG = "[NwIAPLib][Java][SamsungIAPActivity]";

	/**
	 * Static, so pending requests outlive any single instance. It holds actions that arrived while
	 * s_CurrentAction was non-null, in arrival order.
	 */
	private static Queue<IAPAction> s_IAPRequestQueue = new LinkedList<>();
	/**
	 * The request in flight, or null when idle. Every completion path resets it to null before
	 * calling checkRequestQueue, because executeIAPAction queues anything it receives while this
	 * is set.
	 */
	private static IAPAction s_CurrentAction = null;
	/**
	 * Set when startIAPCheck launches installation of the store package; onResume checks it to
	 * resume work once the user returns.
	 */
	private static boolean s_bWaitingForIapInstall = false;

	/**
	 * Item type passed unchanged to safeGetItemList.
	 */
	private String mItemType = "10";

	/**
	 * Set by Initialize and cleared by Cleanup; used for string resources, preferences and every
	 * helper call that needs an Activity.
	 */
	private static Activity mainActivity;
	
	/**
	 * The price, name and description arrays are parallel to m_pIAPIids and share its indexes.
	 * They start as empty strings and are filled by sendProductInfoToApp.
	 */
	private String[] m_pIAPPrices = null;
	private String[] m_pIAPProductNames = null;
	private String[] m_pIAPDesc = null;
	private String[] m_pIAPIids = null;
	private String m_pIAPCurrencyUnit = null;
	/**
	 * Owned flags parallel to m_pIAPIids: 1 after a verified purchase or an inbox match, 0
	 * otherwise. Loaded by LoadPrefs and written back by savePrefs.
	 */
	private int[] m_pProducstState = null;
	private String mItemGroupId = null;
	private String mItemId = null;

	private SamsungIapHelper mSamsungIapHelper = null;
	private ArrayList<ItemVO> mItemVOList = new ArrayList<ItemVO>();
	private ArrayList<InBoxVO> mInboxVOList = new ArrayList<InBoxVO>();
	/**
	 * Mode passed to SamsungIapHelper.getInstance: 0 by default, 1 in a development build.
	 */
	private int mIapMode = 0;
	
	enum RequestType
	{
		RequestType_None,
		RequestType_PurchaseProduct,
		RequestType_GetAllItems,
		RequestType_GetPurchasedItems
	};

	
    public void Initialize(Activity activity)
	{
		if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "Initialize()");
		mainActivity = activity;

        mItemGroupId = AppConfig.getSetting(AppConfig.Setting.ID.SAMSUNG_GROUPID);
        // Without a group id no store request can be made, so IAP is disabled and the helper is
        // never created.
        if (mItemGroupId == null) {
        	Log.e(DEBUG_TAG, "Setting not found for samsung group id.Disabling iap..");
        	IAPManager.disableIAP();
            return;
        }
        
        if (AppConfig.s_bDevelopementBuild) {
        	mIapMode = 1;
        }
         
        m_pIAPIids = IAPManager.getIAPList();
        // A null id list marks the market disabled and returns before any arrays or the helper
        // exist.
        if (m_pIAPIids == null) {
        	AppConfig.s_bDisableMarket = true;
        	return;
        }
		// LoadPrefs sizes the owned-flag array from m_pIAPIids, so it must run after that list is
		// set.
		LoadPrefs();

		m_pIAPPrices = new String[m_pIAPIids.length];
		m_pIAPDesc = new String[m_pIAPIids.length];
		m_pIAPProductNames = new String[m_pIAPIids.length];
		// Empty strings let GetPricingInfo pass a full-length array with no null entries before
		// the store has replied.
		for (int i = 0; i < m_pIAPIids.length; i++) {
			m_pIAPPrices[i] = "";
			m_pIAPDesc[i] = "";
			m_pIAPProductNames[i] = "";
		}

		// This one instance is registered for all four listener interfaces, so every helper
		// callback lands in this class.
		mSamsungIapHelper = SamsungIapHelper.getInstance(mainActivity, mIapMode);
		mSamsungIapHelper.setOnInitIapListener(this);
		mSamsungIapHelper.setOnGetItemListListener(this);
		mSamsungIapHelper.setOnGetInboxListListener(this);
		mSamsungIapHelper.setPurchaseFinishedListener(this);

		return;
	}

	/**
	 * Takes at most one action from the head of the queue and hands it to executeIAPAction.
	 * Callers must clear s_CurrentAction first; otherwise the polled action is simply appended to
	 * the tail again.
	 */
	public void checkRequestQueue() {
		if (s_IAPRequestQueue != null && !s_IAPRequestQueue.isEmpty()) {
			IAPAction action = s_IAPRequestQueue.poll();
			executeIAPAction(action);
		}
	}

	public void executeIAPAction(IAPAction action) {
		// A missing force-install param counts as false.
		boolean bForceInstall = (action.getExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL) == null) ? false : (Boolean) action.getExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL);

		if(s_CurrentAction == null) {

			s_CurrentAction = action;

			switch(action.getType()) {
				case Purchase : {
					if(action.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) == null) {
						if(AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, "Purchase item: Error: No item id");
						checkRequestQueue();
						break;
					}
                    mItemId = (String) action.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID);
                    
					if(AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, "Purchase item: " + mItemId);

					// The product counts as owned only when it is maintained and its stored flag
					// is 1. In that case no store call is made and a message dialog is shown
					// instead. A maintained product with flag 0, or any non-maintained product,
					// goes on to startIAPCheck.
					if(m_pIAPIids != null && m_pProducstState != null) {
						IAPManager.IAPProductData product = IAPManager.getProductById(mItemId);

						boolean available = (product == null) ? false : product.isMaintained;
						available = available && (m_pProducstState[getProductIndex(mItemId)] == 1) ? true : false;

						if(!available) {
							startIAPCheck(bForceInstall);
						} else {
	                        if(AppConfig.isDebugEnabled()) Log.w(DEBUG_TAG, "item " + mItemId + "owned.Canceling purchase");

	                        String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
	                        String message = mainActivity.getString(IAPManager.getIdentifier("msg_item_owned", "string"));
	                        mSamsungIapHelper.showIapDialog(mainActivity, title, message, false, null);
	                        s_CurrentAction = null;
	                        checkRequestQueue();
	                    }

					} else {
                        if(AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, "m_pIAPIids || m_pProducstState null.Canceling purchase");
                        s_CurrentAction = null;
                        if (s_CurrentAction.getType() == IAPAction.Type.Purchase && s_CurrentAction.getExtraParam("item.id") != null) {
	                		IAPManager.PurchaseResponse((String) s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID), 2);
	                	}
                        checkRequestQueue();
	                    break;
					}

				} break;

				// GetItems and Restore both go through startIAPCheck, which picks the next step
				// from the action type.
				case GetItems : {
					if(AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, "Getting item list");
					startIAPCheck(bForceInstall);
				} break;

				case Restore : {
					if(AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, "Getting purchase hystory");
					startIAPCheck(bForceInstall);
				} break;
				
				default : {
					checkRequestQueue();
				} break;
			}
		} else {
			// Busy: the action waits until the current one finishes and checkRequestQueue polls
			// it.
			s_IAPRequestQueue.add(action);
		}
	}
	
	/**
	 * Reads each id's flag with a default of 0, so ids that were never saved count as not owned.
	 * The array is allocated only when null, so a repeat call reuses it.
	 */
	private void LoadPrefs()
	{
		int i;
		if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "Loading IAP Purchase Data");

		SharedPreferences prefs = mainActivity.getSharedPreferences(IAP_SAMSUNG_PREFS,0);
		if (prefs != null && m_pIAPIids != null)
		{
			if (m_pProducstState == null)
				m_pProducstState = new int[m_pIAPIids.length];

			for (i = 0; i< m_pIAPIids.length; i++)
			{
				m_pProducstState[i] = prefs.getInt(m_pIAPIids[i], 0);
			}
		}

		return;
	}

	/**
	 * Writes every id's flag and commits synchronously. This requires m_pProducstState to be
	 * non-null and at least as long as m_pIAPIids whenever the ids are set.
	 */
	public void savePrefs()
	{
		int i;
		if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "Savind IAP Purchase data");

		SharedPreferences prefs = mainActivity.getSharedPreferences(IAP_SAMSUNG_PREFS, 0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (m_pIAPIids != null)
			for (i = 0; i< m_pIAPIids.length; i++)
			{
				editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
			}
			editor.commit();
		}

		return;
	}

	/**
	 * Linear, case-sensitive search of m_pIAPIids that returns -1 when the id is absent. Callers
	 * that index arrays with the result need that range check.
	 */
	private int getProductIndex(String item)
	{
		int i;
		for (i = 0; i< m_pIAPIids.length; i++)
		{
			if (item.equals(m_pIAPIids[i]))
			{
				return i;
			}

		}

		return -1;
	}

	/**
	 * Acts only after startIAPCheck started a package install. If the package is now installed and
	 * valid, the queue is replaced and work restarts. If it is still missing, the flag stays set,
	 * so the next resume checks again.
	 */
	void onResume() {

		if(s_bWaitingForIapInstall) {
			if(mainActivity != null && mSamsungIapHelper != null) {

				if(mSamsungIapHelper.isInstalledIapPackage(mainActivity)
						&& mSamsungIapHelper.isValidIapPackage(mainActivity)) {
					// Any old requests are discarded, and GetItems is queued before Restore so
					// that product details are loaded before purchases are restored.
					s_IAPRequestQueue.clear();
					IAPAction getItems = new IAPAction(IAPAction.Type.GetItems, null);
					IAPAction getPurchases = new IAPAction(IAPAction.Type.Restore, null);
					s_IAPRequestQueue.add(getItems);
					s_IAPRequestQueue.add(getPurchases);
					s_CurrentAction = null;
					checkRequestQueue();
					s_bWaitingForIapInstall = false;
				}

			} else {
				if (s_CurrentAction.getType() == IAPAction.Type.Purchase && s_CurrentAction.getExtraParam("item.id") != null) {
					IAPManager.PurchaseResponse((String) s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID), 1);
				}

				s_CurrentAction = null;
				s_IAPRequestQueue.clear();
			} 
		}
	}
	
	/**
	 * Reports the locally stored states without contacting the store. Each maintained product gets
	 * code 7 if its flag is 1 and 3 otherwise; products IAPManager doesn't know, and
	 * non-maintained ones, get no report.
	 */
	public void checkProductsStateCallback() {
		if (m_pIAPIids == null || m_pProducstState == null) {
			if (AppConfig.isDebugEnabled())Log.e(DEBUG_TAG, "checkProductsStateCallback - Local Purchase Restore failed");
		} else {
			for (int i = 0; i< m_pIAPIids.length; ++i)
			{
				IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
				if(product == null) {
					if (AppConfig.isDebugEnabled())Log.w(DEBUG_TAG, "checkProductsStateCallback - Could not get procuct for id: " + m_pIAPIids[i]);
					continue;
				} else if(product.isMaintained) {
					IAPManager.PurchaseResponse(m_pIAPIids[i], (m_pProducstState[i] == 1) ? 7 : 3);
				}
			}
		}
	};

	/**
	 * Does not set force install, so if the store package is missing startIAPCheck drops this
	 * request and moves to the next one.
	 */
	public void CheckProductsState()
	{
		IAPAction getItems = new IAPAction(IAPAction.Type.GetItems, null);
		executeIAPAction(getItems);
	}

	/**
	 * Runs only when IAPManager is not connected, filling product details from string resources
	 * named after each reduced id. For example, reduced id "gems" looks up gems_title,
	 * gems_description and gems_price. A missing resource leaves that field as it was.
	 */
	public void InitProductInfos() {

		if(IAPManager.isConnected()) return;

		String[] ids = new String[IAPManager.getProducts().size()];
		String[] reduced_ids = new String[IAPManager.getProducts().size()];
		String[] labels = new String[IAPManager.getProducts().size()];
		String[] descriptions = new String[IAPManager.getProducts().size()];
		String[] prices = new String[IAPManager.getProducts().size()];
		
		boolean isSetup = true;
		int index = 0;
		for(IAPManager.IAPProductData product : IAPManager.getProducts()) {

			{	// Get Title.
					String title = product.reduced_id + "_title";
					int resId =  IAPManager.getIdentifier(title, "string");
					if(resId == 0) {
						if(!IAPManager.isNativeEnabled()) {
							Log.e(DEBUG_TAG, "String " + title + " not found. Make sure you added strings_iap _products.xml in res/values folder");
						}
					} else {
						product.title = mainActivity.getString(resId);
					}
			}
			{	// Get description.
					String desc = product.reduced_id + "_description";
					int resId =  IAPManager.getIdentifier(desc, "string");
					if(resId == 0) {
						if(!IAPManager.isNativeEnabled()) {
							Log.e(DEBUG_TAG, "String " + desc + " not found. Make sure you added strings_iap _products.xml in res/values folder");
						}
					} else {
						product.description = mainActivity.getString(resId);
					}
			}
			{	// Get Price.
					String price = product.reduced_id + "_price";
					int resId =  IAPManager.getIdentifier(price, "string");
					if(resId == 0) {
						if(!IAPManager.isNativeEnabled()) {
							Log.e(DEBUG_TAG, "String " + price + " not found. Make sure you added strings_iap _products.xml in res/values folder");
						}
					} else {
						product.price = mainActivity.getString(resId);
					}
			}
			
			// isSetup is sticky: once any product lacks a field, no later product is copied and
			// setAllIAPProductDetails is never called.
			isSetup = isSetup && (product.reduced_id != null && product.id != null && product.title != null && product.description != null && product.price != null);
			if(isSetup) {
				reduced_ids[index] = product.reduced_id;
				ids[index] = product.id;
				labels[index] = product.title;
				descriptions[index] = product.description;
				prices[index] = product.price;
				index++;
			}

		}

		if(isSetup) {
			// A single space is passed for each of the last two values.
			IAPManager.setAllIAPProductDetails(ids, reduced_ids, prices, labels, descriptions, " ", " ");
		} else {
			if(AppConfig.isDebugEnabled())Log.e(DEBUG_TAG, "IAP Products not set up properly");
		}

		// Dumps every product's fields, only in debug builds.
		if(AppConfig.isDebugEnabled())for(index = 0; index < IAPManager.getProducts().size(); index++) {
			IAPManager.IAPProductData product = IAPManager.getProducts().get(index);
			Log.v(DEBUG_TAG, "PRODUCTS[" + index + "].id="  + product.id);
			Log.v(DEBUG_TAG, "PRODUCTS[" + index + "].reduces_is="  + product.reduced_id);
			Log.v(DEBUG_TAG, "PRODUCTS[" + index + "].title="  + product.title);
			Log.v(DEBUG_TAG, "PRODUCTS[" + index + "].descriptions="  + product.description);
			Log.v(DEBUG_TAG, "PRODUCTS[" + index + "].price="  + product.price);
		}
	}

	/**
	 * When offline, restores only from the saved flags. When connected, it queues a store restore
	 * with force install, so a missing store package triggers its installation.
	 */
	public void RestorePurchases() {

		if(!IAPManager.isConnected()) {
			checkProductsStateCallback();
		} else {
			IAPAction restore = new IAPAction(IAPAction.Type.Restore, null);
			restore.putExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL, true);
			executeIAPAction(restore);
		}
	}

	/**
	 * Force install is set, so a missing store package is installed instead of the purchase being
	 * silently dropped.
	 */
	public void makeRequestPurchase(String productId) {
		HashMap<String, Object> extraParams = new HashMap<>();
		extraParams.put(IAP_ACTION_PARAM_KEY_ITEM_ID, productId);
		extraParams.put(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL, true);
		IAPAction purchase = new IAPAction(IAPAction.Type.Purchase, extraParams);
		executeIAPAction(purchase);
	}

	
	public void GetPricingInfo()
	{
		// Passes the current price array, which holds empty strings until the store's item list
		// arrives and is null if Initialize returned early.
		if(AppConfig.isDebugEnabled())Log.v(DEBUG_TAG, "GetPricingInfo()");
			IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
		
		return;
	}

	/**
	 * There are three outcomes. If the package is installed and valid, Purchase and Restore open
	 * the account activity (its result returns as request code 2), while GetItems binds the
	 * service directly. If the package is installed but invalid, a dialog is shown, a purchase
	 * gets code 1, and the queue is dropped. If it is not installed, force install launches the
	 * installer, gives a purchase code 0, drops the queue and waits for onResume; without force
	 * install, only this action is dropped.
	 */
	private void startIAPCheck(boolean forceInstall) {

		if(s_CurrentAction == null) {
			if(AppConfig.isDebugEnabled())Log.e(DEBUG_TAG, "No action in iapcheck");
		}

		if (true == mSamsungIapHelper.isInstalledIapPackage(mainActivity)) {

			if (true == mSamsungIapHelper.isValidIapPackage(mainActivity)) {

				switch (s_CurrentAction.getType()) {

					case Purchase:
					case Restore: {
						mSamsungIapHelper.showProgressDialog(mainActivity);
						mSamsungIapHelper.startAccountActivity(mainActivity);
					} break;

					case GetItems: {
						getItemListService();
					} break;

					default: {
						Log.i(DEBUG_TAG, "ERROR! Samsung IAP. Current Request not set.");
					}
				}

			} else {

				String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
				String text = mainActivity.getString(IAPManager.getIdentifier("invalid_iap_package", "string"));
				mSamsungIapHelper.showIapDialog(mainActivity, title, text, false, null);

				if (s_CurrentAction.getType() == IAPAction.Type.Purchase && s_CurrentAction.getExtraParam("item.id") != null) {
					IAPManager.PurchaseResponse((String) s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID), 1);
				}

				s_IAPRequestQueue.clear();
				s_CurrentAction = null;

                if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "Invalid IAP Package!!");
			}
		} else {
			if(forceInstall) {
				mSamsungIapHelper.installIapPackage(mainActivity);
				if (s_CurrentAction.getType() == IAPAction.Type.Purchase && s_CurrentAction.getExtraParam("item.id") != null) {
					IAPManager.PurchaseResponse((String) s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID), 0);
				}
				s_IAPRequestQueue.clear();
				s_CurrentAction = null;
				s_bWaitingForIapInstall = true;
			} else {
				s_CurrentAction = null;
				checkRequestQueue();
			}
		}
	}

	/**
	 * Binds the IAP service and, on bind result 0, requests the item list for the group with the
	 * fixed arguments 1 and 15 and mItemType. The reply arrives in onFinishedGetItemList. A bind
	 * failure shows a dialog and ends the action.
	 */
	public void getItemListService() {

			mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
				@Override
				public void onBindIapFinished(int result) {
					if(result == 0) {
						mSamsungIapHelper.safeGetItemList(mainActivity, mItemGroupId, 1, 15, mItemType);
					} else {
						mSamsungIapHelper.dismissProgressDialog();

						String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
						String errorText = mainActivity.getString(IAPManager.getIdentifier("msg_iap_service_bind_failed", "string"));
						mSamsungIapHelper.showIapDialog(mainActivity, title, errorText, false, null);

						s_CurrentAction = null;
						checkRequestQueue();
					}
				}
			});
	}

	/**
	 * Used for Restore. After the bind succeeds, safeInitIap leads to onSucceedInitIap, which
	 * starts the inbox fetch for the current action.
	 */
	public void getItemInboxListService() {

		mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			@Override
			public void onBindIapFinished(int result) {
				if(result == 0) {
					mSamsungIapHelper.safeInitIap(mainActivity);
				} else {
					mSamsungIapHelper.dismissProgressDialog();

					String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
					String errorText = mainActivity.getString(IAPManager.getIdentifier("msg_iap_service_bind_failed", "string"));
					mSamsungIapHelper.showIapDialog(mainActivity, title, errorText, false, null);

					s_CurrentAction = null;
					checkRequestQueue();
				}
			}
		});

	}
	
	/**
	 * Used for Purchase after account sign-in. It takes the same bind-then-init steps;
	 * onSucceedInitIap then starts the purchase because the current action is Purchase.
	 */
	public void bindIapService() {

			mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
				@Override
				public void onBindIapFinished(int result) {
					if(result == 0) {
						mSamsungIapHelper.safeInitIap(mainActivity);
					} else {
						mSamsungIapHelper.dismissProgressDialog();

						String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
						String errorText = mainActivity.getString(IAPManager.getIdentifier("msg_iap_service_bind_failed", "string"));
						mSamsungIapHelper.showIapDialog(mainActivity, title, errorText, false, null);

						s_CurrentAction = null;
						checkRequestQueue();
					}
				}
			});

	}

	/**
	 * Only request codes 1 and 2 are handled; any other code returns without touching the current
	 * action.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {

			// Payment result.
			case 1: {

				// Stays -1 unless the extras supply STATUS_CODE, or is set to 1 when extras are
				// missing.
				int statusCode = -1;
				String errorString = "";
				if(data != null) {

					Bundle extras = data.getExtras();

					if(extras != null) {
						String thirdPartyName = extras.getString("THIRD_PARTY_NAME");
						statusCode = extras.getInt("STATUS_CODE");
						errorString = extras.getString("ERROR_STRING");
						String itemId = extras.getString("ITEM_ID");

						if(AppConfig.isDebugEnabled()) {
							Log.i(DEBUG_TAG, "Extras is: " + extras.toString());
							Log.i(DEBUG_TAG, "3rdParty Name : " + thirdPartyName + "\n" + "ItemId        : " + itemId + "\n" +
										"StatusCode    : " + statusCode + "\n" + "errorString   : " + errorString);
						}

					} else {
						String title = mainActivity.getString(IAPManager.getIdentifier("dlg_title_payment_error", "string"));
						String errorText = mainActivity.getString(IAPManager.getIdentifier("msg_payment_was_not_processed_successfully", "string"));
						mSamsungIapHelper.showIapDialog(mainActivity, title, errorText, false, null);

						if (s_CurrentAction != null && s_CurrentAction.getType() == IAPAction.Type.Purchase) {
	                		IAPManager.PurchaseResponse(mItemId, 1);
	                	}

						s_CurrentAction = null;
						statusCode = 1;

						checkRequestQueue();
					}

					if (Activity.RESULT_OK == resultCode) {

						switch(statusCode) {

							// Status 0 builds a PurchaseVO from RESULT_OBJECT and asks the helper
							// to verify it. The action stays current until OnFinishedPurchase
							// reports the verification.
							case 0: {
								PurchaseVO purchaseVo = new PurchaseVO(extras.getString("RESULT_OBJECT"));
								mSamsungIapHelper.verifyPurchaseResult(mainActivity, purchaseVo);
							} break;

							// Any other status shows the store's own error string and reports code
							// 1 for a purchase.
							default : {			
								String title = mainActivity.getString(IAPManager.getIdentifier("dlg_title_payment_error", "string"));
								mSamsungIapHelper.showIapDialog(mainActivity, title, errorString, false, null);
							
								if (s_CurrentAction.getType() == IAPAction.Type.Purchase)
									IAPManager.PurchaseResponse(mItemId, 1);
							
								s_CurrentAction = null;
								checkRequestQueue();
							} break;

						}

					} else if (0 == resultCode) {

						if (s_CurrentAction.getType() == IAPAction.Type.Purchase)
							IAPManager.PurchaseResponse(mItemId, 0);
						
						s_CurrentAction = null;
						checkRequestQueue();
						
					}
				}
			} break;

			// Account certification result.
			case 2: {
				// After a successful sign-in, the next step depends on the action. GetItems inits
				// IAP directly, Purchase binds and then inits, and Restore binds and then inits,
				// which leads to the inbox fetch.
				if(Activity.RESULT_OK == resultCode) {
					switch(s_CurrentAction.getType()) {
						case GetItems: {
							mSamsungIapHelper.safeInitIap(mainActivity);
						} break;
						
						case Purchase: {
							bindIapService();
						} break;
						
						case Restore: {
							getItemInboxListService();
						} break;
						
						default : {
							Log.i(DEBUG_TAG, "Error! Current Request not set!");
						} break;
					}

				} else if (0 == resultCode) {

					mSamsungIapHelper.dismissProgressDialog();
					
					if (s_CurrentAction.getType() == IAPAction.Type.Purchase) {
						IAPManager.PurchaseResponse(mItemId, 0);
					}
					
					s_CurrentAction = null;
					checkRequestQueue();
				}
			} break;

			default : {
				return;
			}

		}

	}

	@Override
	public void onSucceedInitIap() {
		
		mSamsungIapHelper.dismissProgressDialog();

		if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "onSucceedInitIap with m_nCurrentAction.type = " + s_CurrentAction.getType() + " & mItemGroupId = " + mItemGroupId + " & mItemId = " + mItemId);

		switch(s_CurrentAction.getType()) {

			case Purchase : {
				mSamsungIapHelper.startPurchase(mainActivity, 1, mItemGroupId, mItemId);
			} break;

			case Restore : {
				// The inbox is requested from a fixed start date string through today, formatted
				// as yyyyMMdd in the default locale.
				Date date = new Date();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String endDate = simpleDateFormat.format(date);
				mSamsungIapHelper.safeGetItemInboxTask(mainActivity, mItemGroupId, 1, 15, "20130101", endDate);
			} break;

			case GetItems: {
			} break;

			default : {
				Log.i(DEBUG_TAG, "Error! Current Request not set!");
			} break;
		}

	}

	@Override
	public void OnFinishedGetInboxList(boolean success, ErrorVO errorVO, ArrayList<InBoxVO> infoList) {

		if(AppConfig.isDebugEnabled())Log.i(DEBUG_TAG, "getInboxList has finished successfully");
		mSamsungIapHelper.dismissProgressDialog();

		if (true == success) {
			if (errorVO.getErrorCode() == 0) {
				IAPManager.onRestoreSucceded();

				mInboxVOList.clear();
				mInboxVOList.addAll(infoList);

				sendPurchaseInfoToApp();

				s_CurrentAction = null;
				checkRequestQueue();

			} else {
				IAPManager.onRestoreFailed();

				String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
				String message = mainActivity.getString(IAPManager.getIdentifier("msg_failed_to_load_list_of_purchase", "string"));
				message += "\n\n" + errorVO.getErrorString();
				mSamsungIapHelper.showIapDialog(mainActivity, title, message, false, null);

				s_CurrentAction = null;
				checkRequestQueue();
			}
		} else {
			IAPManager.onRestoreFailed();

			String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
			String message = mainActivity.getString(IAPManager.getIdentifier("msg_failed_to_load_list_of_purchase", "string"));
			mSamsungIapHelper.showIapDialog(mainActivity, title, message, false, null);

			s_CurrentAction = null;
			checkRequestQueue();
		}
	}

	@Override
	public void onFinishedGetItemList(boolean success, ErrorVO errorVO, ArrayList<ItemVO> itemList) {

		mSamsungIapHelper.dismissProgressDialog();

		if (true == success) {

			if (errorVO.getErrorCode() == 0) {

				mItemVOList.clear();
				mItemVOList.addAll(itemList);

				sendProductInfoToApp();

				s_CurrentAction = null;
				checkRequestQueue();

			} else {
				if(AppConfig.isNativeEnabled()) {
					IAPManager.nativeCheckProductsStateFailedCallback(true);
				}

				String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
				String message = mainActivity.getString(IAPManager.getIdentifier("msg_failed_to_load_list_of_product", "string"));
				message += "\n\n" + errorVO.getErrorString();
				mSamsungIapHelper.showIapDialog(mainActivity, title, message, false, null);

				s_CurrentAction = null;
				checkRequestQueue();
			}
		} else {

			String title = mainActivity.getString(IAPManager.getIdentifier("in_app_purchase", "string"));
			String message = mainActivity.getString(IAPManager.getIdentifier("msg_failed_to_load_list_of_product", "string"));
			mSamsungIapHelper.showIapDialog(mainActivity, title, message, false, null);

			s_CurrentAction = null;
			checkRequestQueue();
		}
	}

	@Override
	public void OnFinishedPurchase(boolean bVerified, String itemId) {

		int productIndex = getProductIndex(itemId);
		if(productIndex >= 0 && productIndex < m_pProducstState.length) {
			m_pProducstState[getProductIndex(itemId)] = (bVerified) ? 1 : 0;
			savePrefs();
		}

		IAPManager.PurchaseResponse(itemId, (bVerified) ? 2 : 1);
		s_CurrentAction = null;
		checkRequestQueue();
	}

	// Copies the store's item details into the product list and passes them on to the IAP manager.
	private void sendProductInfoToApp() {

		for(int i = 0; i < mItemVOList.size(); i++) {
			ItemVO item = mItemVOList.get(i);

			if(item != null) {

				IAPManager.IAPProductData product = null;

				// Find index of our product.
				int matchIndex = 0;
				// Matches the store id case-insensitively. The position in
				// IAPManager.getProducts() is reused as the index into the price, description and
				// name arrays, so that list must follow the order of m_pIAPIids and be no longer
				// than it.
				for (matchIndex = 0; matchIndex < IAPManager.getProducts().size(); matchIndex++) {
					if (IAPManager.getProducts().get(matchIndex).id.equalsIgnoreCase(item.getItemId())) {
						product = IAPManager.getProducts().get(matchIndex);
						break;
					}
				}

				// One unmatched store item aborts the whole update: nothing is passed to
				// IAPManager, and the native failure callback fires when native is enabled.
				if(product == null) {
					Log.i(DEBUG_TAG, "Serious error in Samsung IAP! IAP Id's are not what we expected!");
					if(AppConfig.isNativeEnabled()) {
						IAPManager.nativeCheckProductsStateFailedCallback(true);
					}
					return;
				}

				// The currency comes from the first non-null item; the units of later items are
				// ignored.
				if (m_pIAPCurrencyUnit == null)
					m_pIAPCurrencyUnit = item.getCurrencyUnit();

				product.description = item.getItemDesc();
				product.price = item.getItemPrice().toString();
				product.title = item.getItemName();
				
				m_pIAPPrices[matchIndex] = product.price;
                m_pIAPDesc[matchIndex] = product.description;
                m_pIAPProductNames[matchIndex] = product.title;
			}
		}

		// Products the store did not return keep empty strings in these arrays.
		IAPManager.setAllIAPProductDetails(	m_pIAPIids,
				IAPManager.getIAPLocalIds(),
				m_pIAPPrices,
				m_pIAPProductNames,
				m_pIAPDesc,
				m_pIAPCurrencyUnit, null);

		// The native side receives currency and prices before the success callback, then saves
		// them locally.
		if(AppConfig.isNativeEnabled()) {
			IAPManager.nativeSetCurrencyCallback(m_pIAPCurrencyUnit);
			IAPManager.nativeSetPricesCallback(m_pIAPPrices);

			IAPManager.nativeCheckProductsStateSuccesCallback();
			IAPManager.nativeSaveLocalPricesAndCurrency();
		}

	} 
	
	/**
	 * Recomputes ownership from the inbox. All flags are reset to 0, then each maintained product
	 * with an inbox item of the same id (case-insensitive) gets 1 and code 7, and each without one
	 * gets 0 and code 3. For example, an inbox holding A with maintained products A and B gives
	 * A=1 (7) and B=0 (3). Non-maintained products stay 0 and are not reported.
	 */
	private void sendPurchaseInfoToApp() {

		int i;
		int k;
		for (i = 0; i< m_pProducstState.length; i++)
		{
		    m_pProducstState[i] = 0;
		}

		int currentIndex = 0;
		for (i = 0; i < IAPManager.getProducts().size(); ++i)
		{
			IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
			if (product.isMaintained)
			{
				boolean bFound = false;
				for (k = 0; k < mInboxVOList.size(); ++k)
				{
					InBoxVO purchase = mInboxVOList.get(k);
					if (purchase.getItemId().equalsIgnoreCase(product.id)) {
						bFound = true;
						break;
					}
				}

				currentIndex = getProductIndex(product.id);
				if(currentIndex >= 0 && currentIndex < m_pProducstState.length)
					m_pProducstState[currentIndex] = bFound ? 1 : 0;

				IAPManager.PurchaseResponse(product.id, bFound ? 7 : 3);
			}
		}

		savePrefs();
	}

	/**
	 * Stops the helper's running task and drops the activity and all per-product arrays, so
	 * Initialize must run again before any other call. The static queue and s_CurrentAction are
	 * left as they are.
	 */
	public void Cleanup() {

		if(mSamsungIapHelper != null) mSamsungIapHelper.stopRunningTask();

		m_pProducstState = null;
		mainActivity = null;
		
		m_pIAPPrices = null;
        m_pIAPProductNames = null;
        m_pIAPDesc = null;
        m_pIAPIids = null;
        m_pIAPCurrencyUnit = null;

        mItemVOList.clear();
		mInboxVOList.clear();
		
		s_bWaitingForIapInstall = false;

	}

	public String GetCurrency()
	{
		// Returns the store's currency unit once an item list has been processed, and IAPManager's
		// default before that.
		return (m_pIAPCurrencyUnit == null) ? IAPManager.s_szDefaultCurrency : m_pIAPCurrencyUnit;
	}

}
