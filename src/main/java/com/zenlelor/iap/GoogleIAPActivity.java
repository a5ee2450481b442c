/*
 * Wraps the in-app billing service library for one activity: Initialize binds a BillingService to
 * the activity, registers a purchase observer with ResponseHandler and opens a local
 * PurchaseDatabase. Purchase results reach IAPManager.PurchaseResponse as integer status codes,
 * either from live server callbacks in the inner observer or, for products marked as maintained,
 * replayed from states stored in the local database. restoreDatabase chooses between a server
 * restore and that local replay using a preference flag, which onRestoreTransactionsResponse sets
 * once a restore succeeds. Initialize must run before the other instance methods, and the static
 * initProductInfos and checkAccountsPresent rely on the activity it stores.
 */
package com.zenlelor.iap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.BillingService.RequestPurchase;
import com.android.vending.billing.BillingService.RestoreTransactions;
import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.Consts.ResponseCode;
import com.android.vending.billing.PurchaseDatabase;
import com.android.vending.billing.PurchaseObserver;
import com.android.vending.billing.ResponseHandler;
import com.zenlelor.iap.IAPManager.IAPProductData;

public class GoogleIAPActivity{
    private static final String TAG = "GoogleIAPActivity";
    /**
     * Preference key, kept in the activity's private preferences, that records whether a server
     * restore has completed at least once.
     */
    public static final String DB_INITIALIZED = "namcoworks_db_initialized";

    Handler mHandler;
    /**
     * Held statically so the static helpers checkAccountsPresent and initProductInfos can reach
     * it; it holds the activity last passed to Initialize.
     */
    private static Activity mainActivity;

    PurchaseObserver mBillingPurchaseObserver;
    static BillingService mBillingService;
    PurchaseDatabase mPurchaseDatabase;
    /**
     * Set by restoreDatabase and read by the observer when the restore response arrives; when
     * true, a successful server restore is followed by a replay of the local database.
     */
    private static boolean m_bWasForcedRestore = false;
    /**
     * Set from checkBillingSupported's return in Initialize, then overwritten by any later
     * onBillingSupported callback.
     */
    boolean billingSupported = false;
    int prID = 0;

    /**
     * Creates the service, handler, observer and database used by every other instance method, so
     * it must run first.
     */
    public void Initialize(Activity activity)
    {
        if ( AppConfig.debugging) 
        	Log.d(TAG, "[GoogleIAPActivity] Initialize()");
        
        mainActivity = activity;
        mBillingService = new BillingService();
        mBillingService.setContext(mainActivity);
       
        mHandler = new Handler();
        mBillingPurchaseObserver = new BillingPurchaseObserver(mHandler);
        mPurchaseDatabase = new PurchaseDatabase(mainActivity);
        // RegisterObserver and UnregisterObserver repeat or undo this same registration later.
        ResponseHandler.register(mBillingPurchaseObserver);

        // On a false return billingSupported stays false, though the onBillingSupported callback
        // can still change it.
        if (!mBillingService.checkBillingSupported())
        {
            Log.d(TAG, "Billing not supported");
        }
        else
        {
            billingSupported = true;
            if ( AppConfig.debugging) Log.d(TAG, "Billing IS supported");
        }
        
        
    }

    public void RegisterObserver()
    {
    	ResponseHandler.register(mBillingPurchaseObserver);
    }
    public void UnregisterObserver()
    {
    	ResponseHandler.unregister(mBillingPurchaseObserver);
    }
    /**
     * Closes the database and unbinds the service, so neither can be used afterwards without
     * calling Initialize again.
     */
    public void CleanUp()
    {
        // Close cursor in purchase database to avoid memory leak
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }
    

    /**
     * @param foceServerSync
     *            forces a restore from the server even if the local database was already initialized
     *            
     */
    public void restoreDatabase(boolean foceServerSync)
    {
  	
    	// Stored before the restore starts so the response callback knows whether to follow up
    	// with a local replay.
    	m_bWasForcedRestore = foceServerSync;        
        SharedPreferences prefs = mainActivity.getPreferences(Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared preferences take the server path.
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        // With the flag true and foceServerSync false only the local database is replayed; with
        // the flag false or a forced sync the server restore runs, and on success the callback
        // sets the flag and, if forced, calls restoreDatabase(false), which then takes the local
        // branch.
        if ( AppConfig.debugging ) Log.d(TAG, "restoreDatabase(): initialized = "+initialized);
        

        // only do this once, keeps our sync count down
        if ( initialized && !foceServerSync )
        {
            // no need to sync
        	restoreLocalTransactions();
        }
        else
        {
        	// first time we've run the app, we need to do a full sync
            // or in case that our local DB was deleted on this device, but not on google servers
        	// or forced sync
     		mBillingService.restoreTransactions();
            if ( AppConfig.debugging ) Log.d(TAG, "restoring transactions");
        }
    }
    
    /**
     * Returns true when at least one account of type "com.google" is registered on the device; it
     * reads the static mainActivity, so Initialize must have run.
     */
    private static boolean checkAccountsPresent()
    {
        final AccountManager accounts = AccountManager.get(mainActivity);
        final Account[] list = accounts.getAccountsByType("com.google");
        return (!(list.length == 0));
    }

    
    /**
     * @param id
     *            - full package of the product
     * 
     *            Makes a request to purchase a specific product
     *            
     */
    public void MakeRequestPurchase(String id,String developerPayload )
    {
    	
        if ( AppConfig.debugging ) Log.d(TAG, "[BILLING] >>>>> GoogleIAPActivity::MakeRequestPurchase() : sku = " + id +", developerPayload = "+ developerPayload);

        // A missing account and any exception during the request both report code 5 for the sku; a
        // false return from requestPurchase is only logged and reports no code. Otherwise the
        // outcome arrives later through onRequestPurchaseResponse and onPurchaseStateChange.
        try{
	      
        	if (checkAccountsPresent() == false  )
	        {
	            // no google account attached, report the purchase as failed
        		IAPManager.PurchaseResponse(id, 5); 
	        }
	        else
	        {
	        	if (!mBillingService.requestPurchase(id, developerPayload))
	        	{
	        		Log.d(TAG, "Requested ID is not valid");
	        	}
	        }
        }catch(Exception ex){
        	IAPManager.PurchaseResponse(id, 5); 
        	Log.d(TAG, "MakeRequestPurchase crashed! The phone doesn't have a google account attached to market");
        }
        
    }

    /**
     *    Will restore all the local transactions
     *    from the user local database.
     */
    public void restoreLocalTransactions()
    {                	
    	if ( AppConfig.debugging ) Log.d(TAG, "restoreLocalTransactions()");
    	// Replays each product id from IAPManager.getIAPList in order; an empty list reports
    	// nothing.
    	String[] appProductIDs = IAPManager.getIAPList();
    	
    	
    	for (int i=0; i< appProductIDs.length;i++){
    		restoreLocalTransaction(appProductIDs[i]);    
    	}
   }
    /**
     * Will restore a product local transaction
     * from the user local database.
     * @param productId - the product id from we try to get info
     * 
     */
      public void restoreLocalTransaction(String productId)
      {
    	  if ( AppConfig.debugging ) Log.d(TAG, "restoreLocalTransaction() : productId = "+ productId );
    	  IAPProductData prod = IAPManager.getProductById(productId);
    	   
    	  
    	  // Products not flagged isMaintained are skipped and report nothing, so only their states
    	  // are read from the local database.
    	  if (prod.isMaintained == true)
    	  {
    		  // read the state from the local database
    		  int productState= mPurchaseDatabase.getPurchaseState(productId);
    		  
    		  if ( AppConfig.debugging ) Log.d(TAG, "restoreLocalTransaction() : productState = "+ productState );
    		  
    		  // A state of -1 here means the database has no row for the product and reports code
    		  // 6; any other value is converted back through PurchaseState.valueOf.
    		  if (productState == -1)
    		  {
                // no local record for this product
                IAPManager.PurchaseResponse(productId, 6); 
    		  }
    		 
    		  else
    		  {	    			    			 
    			  PurchaseState stringState = PurchaseState.valueOf(productState);
    			  
    			  // PURCHASED reports 2 and CANCELED or REFUNDED report 3, the same codes
    			  // onPurchaseStateChange sends for live updates; any other state reports nothing.
    			  if (stringState == PurchaseState.PURCHASED)
    			  {
    				  if ( AppConfig.debugging ) Log.d(TAG, "restoreLocalTransaction() : PURCHASED");
    				  IAPManager.PurchaseResponse(productId, 2); 
    			  }    			  
    			  else  if (stringState == PurchaseState.CANCELED  || stringState == PurchaseState.REFUNDED )
    			  {
    				  if ( AppConfig.debugging ) Log.d(TAG, "restoreLocalTransaction() : REFUNDED");
    				  IAPManager.PurchaseResponse(productId, 3);
    			  }
    		  }
    		  
    	  }
    	  
    	  return;
      }
    
 
    /**
     * Reads the public static int field named resname from resclass by reflection; any failure,
     * such as a missing field, leaves the result at 0.
     */
    private static int getResID(String resname, Class<?> resclass)
    {
    	int iResID = 0;
    	try
    	{
    		iResID = resclass.getField(resname).getInt(null);
    	}
		catch (Exception e) {}
    	return iResID;
    	
    	
    }
      
      
    /**
     * Fills title, description and price of every product in IAPManager.PRODUCTS
     * from the string resources named after its reduced id.
     * 
     */
    public static void initProductInfos()
    {
        // Resource names are reduced_id plus "_title", "_description" and "_price": for a
        // reduced_id of "gold" the lookups are gold_title, gold_description and gold_price. An id
        // of 0 means not found, so that field keeps its previous value and only an error is
        // logged. The method is static but needs mainActivity from Initialize.
        for ( IAPProductData product : IAPManager.PRODUCTS)
        {
          int id_title = IAPManager.getIdentifier(product.reduced_id+"_title", "string");
          if (id_title == 0)
          {
          	Log.e(TAG, "String "+ product.reduced_id+"_title not found. Make sure you added strings_iap "+ "_products.xml in res/values folder");
          }
          else
        	{         		
        		product.title = mainActivity.getString(id_title);
          	}
          int id_description = IAPManager.getIdentifier(product.reduced_id+"_description", "string");
          if (id_description == 0)
          {
          	Log.e(TAG, "String "+ product.reduced_id+"_description not found. Make sure you added strings_iap "+ "_products.xml in res/values folder");
          }
          else
        	{
          	product.description = mainActivity.getString(id_description);
          	}
          
          
          int id_price = IAPManager.getIdentifier(product.reduced_id+"_price", "string");
          if (id_price == 0)
          {
          	Log.e(TAG, "String "+ product.reduced_id+"_price not found. Make sure you added strings_iap "+ "_products.xml in res/values folder");
          }
          else
        	{ 
        		product.price = mainActivity.getString(id_price);
        		}
        }
    	  
        if ( AppConfig.debugging ) {
        	
        	for ( int i = 0; i< IAPManager.PRODUCTS.size(); i++)
        	{
        		IAPProductData product = IAPManager.PRODUCTS.get(i);
        		Log.v(TAG, "PRODUCTS["+i+"].id="+ product.id);
        		Log.v(TAG, "PRODUCTS["+i+"].reduces_is="+ product.reduced_id);
        		Log.v(TAG, "PRODUCTS["+i+"].title="+ product.title);
        		Log.v(TAG, "PRODUCTS["+i+"].descriptions="+ product.description);
        		Log.v(TAG, "PRODUCTS["+i+"].price="+ product.price);
        	
        	}
        }
    }
    
    
    /**
     * Returns the order id the local database holds for the item.
     */
    public String getOderId(String itemId) {
    	return mPurchaseDatabase.getPurchaseOrderId(itemId);  
    }
    // Billing Observers / Handlers
    private class BillingPurchaseObserver extends PurchaseObserver
    {
        public BillingPurchaseObserver(Handler handler)
        {
            // Passes the static activity, so Initialize must store it before constructing the
            // observer.
            super(mainActivity, handler);
            if ( AppConfig.debugging ) Log.d(TAG, "BillingPurchaseObserver creation");
        }

        @Override
        public void onBillingSupported(boolean supported)
        {
            if ( AppConfig.debugging ) Log.d(TAG, "onBillingSupported() supported: " + supported);
            // Replaces the value Initialize set with the asynchronous result.
            billingSupported = supported;
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, 
        		String itemId,
	        	int quantity, 
	        	long purchaseTime,
	        	String developerPayload)
        {
            if ( AppConfig.debugging ) Log.d(TAG, "[BILLING] >>>>> onPurchaseStateChange() purchaseState = "+purchaseState+", itemId = "+itemId+", quantity= "+quantity+", purchaseTime= "+purchaseTime+", developerPayload= "+developerPayload);
            // Live state changes use the same codes as the local replay: 2 for PURCHASED, 3 for
            // REFUNDED or CANCELED, nothing for other states.
            if (purchaseState == PurchaseState.PURCHASED)
            {
                if ( AppConfig.debugging ) Log.d(TAG, "!!!!!!! PURCHASED");
                IAPManager.PurchaseResponse(itemId, 2); 
       
            }
            else if (purchaseState == PurchaseState.REFUNDED || purchaseState == PurchaseState.CANCELED)
            {
                if ( AppConfig.debugging ) Log.d(TAG, "!!!!!!! ---CANCEL----REFUNDED---- ");
                IAPManager.PurchaseResponse(itemId, 3);
       
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode)
        {
        	// Only a successful restore sets the flag, so after a failure the next restoreDatabase
        	// call tries the server again.
        	if (responseCode == ResponseCode.RESULT_OK)
            {
                if ( AppConfig.debugging ) Log.d(TAG, "onRestoreTransactionsResponse(): completed RestoreTransactions request");

                // Update the shared preferences so that we don't perform a RestoreTransactions again.
                SharedPreferences prefs = mainActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                // commit writes synchronously and returns whether it succeeded; that return value
                // is not checked.
                edit.commit();
                
                // in case we needed to restore the databases for some reason, restore and sync
                if(m_bWasForcedRestore)
                {
                	// Cleared before calling restoreDatabase(false), so that call stores false
                	// and, with the flag just set, takes the local branch and replays the restored
                	// states to IAPManager.
                	m_bWasForcedRestore = false;
                	restoreDatabase(false);
                }
            }
            else
            {
                if ( AppConfig.debugging ) Log.d(TAG, "onRestoreTransactionsResponse(): RestoreTransactions error: " + responseCode);
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode)
        {
            if ( AppConfig.debugging ) Log.d(TAG, "onRequestPurchaseResponse(): " + request.mProductId + ": " + responseCode);
            // RESULT_OK only means the request reached the server; the outcome comes later through
            // onPurchaseStateChange, so nothing is reported here. A user cancel reports 0 and any
            // other code reports 1.
            if (responseCode == ResponseCode.RESULT_OK)
            {
                if ( AppConfig.debugging ) Log.d(TAG, "purchase was successfully sent to server");
                
                
            }
            else if (responseCode == ResponseCode.RESULT_USER_CANCELED)
            {
                if ( AppConfig.debugging ) Log.d(TAG, "user canceled purchase");
                IAPManager.PurchaseResponse(request.mProductId, 0);

            }
            else
            {
                if ( AppConfig.debugging ) Log.d(TAG, "purchase failed");
                IAPManager.PurchaseResponse(request.mProductId, 1);
         
            }
        }
    }
    
    
    
    
}
