/*
 * Connects the app's purchase manager (IAPManager) to a payment enabler service bound over AIDL.
 * Initialize loads the product ids and the per-product purchase counts saved in SharedPreferences.
 * Restore and check requests either use the bound service or bind it first; onServiceConnected
 * then resumes whichever request set m_bOperationRestore or m_bOperationCheck. Service queries run
 * in AsyncTasks that fill m_pIAPPrices, m_szCurrency and m_pProducstState, and the counts are
 * saved again so ownership survives restarts. Purchases start from a pending intent and end in
 * onActivityResult, and binding is attempted only after the enabler's signing-certificate digest
 * matches a configured value.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenlelor.iap.NokiaX.NokiaxProductDetails;
import com.zenlelor.iap.NokiaX.NokiaxPurchase;
import com.nokia.payment.iap.aidl.INokiaIAPService;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

/**
 * Implements ServiceConnection so that this instance itself is the connection passed to
 * bindService and unbindService, and it receives the connect callback.
 */
public class NokiaxIAPActivity implements ServiceConnection
{
	// Logging
	private static final String TAG = "NokiaxIAPActivity";
	/**
	 * Prefix for every log line from this class; it embeds TAG.
	 */
	private static final String DEBUG_TAG = "[NwIAPLib][Java][" + TAG + "]";
	
	public static String PURCHASE_IN_PROGRESS_FOR_PRODUCT = "";
	
	/**
	 * Name of the private preference file. Each full product id is a key holding that product's
	 * int purchase count.
	 */
	private static final String	IAP_NOKIA_X_PREFS = "IAP_NOKIA_X";
	
	public static final String KEY_NOT_IN_PROGRESS = "NOTINPROGRESS";
	public static final String PREFLOAD_FAILED = "FAIL";
	
	/**
	 * Prices as strings, indexed like m_pIAPIids. The array is allocated once, on the first
	 * successful details response, sized to that response's list, and filled with empty strings so
	 * products the service omits still have an entry.
	 */
	private String[] m_pIAPPrices = null;
	/**
	 * Full product names from IAPManager.getIAPList. The store SKU is the text after ".id", so
	 * GetProductID and GetProductName convert between the two forms.
	 */
	private String[] m_pIAPIids = null;
	/**
	 * Purchase count per product, parallel to m_pIAPIids. 0 means not owned, and any positive
	 * value is treated as owned when purchases are restored.
	 */
	private int[] m_pProducstState = null;
	/**
	 * Currency taken from the first parsed product details. It is never overwritten once set.
	 */
	private String m_szCurrency = null;
	
	private static final String ENABLER_PACKAGENAME = "com.nokia.payment.iapenabler";
	/**
	 * Item type string sent with every query, purchase and billing check.
	 */
	private static String ITEM_TYPE_INAPP = "inapp";
	
	// Constants
    public static final int API_VERSION = 3;
    public static final String PRODUCT_ID_KEY = "PRODUCTKEY";
    public static final String ID_KEY = ".id";   // Separator before the store product ID
    /**
     * Static, so it is shared by all instances. It is set only after a successful purchase query
     * has reset and re-filled the counts.
     */
    public static boolean purchases_asked = false;  
       
    /**
     * Binder interface obtained in onServiceConnected. It is null until then, so callers check
     * npayAvailable before using it.
     */
    public INokiaIAPService npay;
    /**
     * Set true in onServiceConnected and cleared by CleanUp or a failed fingerprint check.
     * onServiceDisconnected leaves it unchanged.
     */
    public boolean npayAvailable = false;
    
	/**
	 * Pending-operation flags set before binding. onServiceConnected clears each one and runs its
	 * request only when billing is available; otherwise the flag stays set for the next
	 * connection.
	 */
	public boolean m_bOperationRestore = false;
	public boolean m_bOperationCheck = false;
	
	// Main activity
	private Activity m_MainActivity = null;
	
	
	/**
	 * Must run before the other methods, because almost all of them use m_MainActivity or
	 * m_pIAPIids.
	 */
	public void Initialize(Activity activity) 
	{
		if (AppConfig.isDebugEnabled())
			Log.d(DEBUG_TAG, "[" + TAG + "] Initialize()");
		
		m_MainActivity = activity; 
		
		m_pIAPIids = IAPManager.getIAPList();
		
		if (m_pIAPIids == null)
		{
			// With no product list the market is disabled globally and LoadPrefs is skipped, so
			// m_pProducstState stays null.
			AppConfig.s_bDisableMarket = true;
		}
		else
		{
			LoadPrefs();
		}
	} 
	
	/**
	 * Releases the binding and drops the activity and product arrays. Initialize must run again
	 * before this instance is reused.
	 */
	public void CleanUp() 
	{ 
		// unbindService throws IllegalArgumentException when the connection is not registered, so
		// the catch lets CleanUp run safely twice or before any bind.
		try 
		{
			m_MainActivity.unbindService(this);
			npayAvailable = false;
			if (AppConfig.isDebugEnabled())
				Log.i(DEBUG_TAG, "Service disconnected");
		}
		catch (Exception e)
		{
			if (AppConfig.isDebugEnabled())
				Log.i(DEBUG_TAG, "Service was cleared up already previously");
		}
		
		m_MainActivity = null;

		m_pIAPPrices = null;
		m_pIAPIids = null;
		m_pProducstState = null;		
	}
	 
	/**
	 * Fills each product's title, description and price from string resources named after its
	 * reduced id. For example, reduced_id "gold" looks up "gold_title", "gold_description" and
	 * "gold_price". Missing resources are logged only when native mode is off.
	 */
	public void InitProductInfos() 
	{		
		// All five arrays are sized to the product count, so only the first currentProduct slots
		// are filled.
		String s_IAPProductId[] = new String[IAPManager.getProducts().size()];
		String s_IAPProductReducedId[] = new String[IAPManager.getProducts().size()];
		String s_IAPProductTitle[] = new String[IAPManager.getProducts().size()];
		String s_IAPProductDescription[] = new String[IAPManager.getProducts().size()];
		String s_IAPProductPrice[] = new String[IAPManager.getProducts().size()];
		
		boolean productsValid = true;
        int currentProduct = 0;
		
		for (IAPManager.IAPProductData product : IAPManager.getProducts())
        {           
            int resourceID = IAPManager.getIdentifier(product.reduced_id + "_title", "string");
            if (resourceID == 0)
            {
            	if(!IAPManager.isNativeEnabled()) 
            	{
            		Log.e(DEBUG_TAG, "String " + product.reduced_id + "_title not found. Make sure you added strings_iap _products.xml in res/values folder"); 
            	}  
            }
            else
            {
                product.title = m_MainActivity.getString(resourceID); 
            }
            resourceID = IAPManager.getIdentifier( product.reduced_id + "_description", "string");
            if (resourceID == 0)
            {
            	if(!IAPManager.isNativeEnabled()) 
            	{
            		Log.e(DEBUG_TAG, "String " + product.reduced_id + "_description not found. Make sure you added strings_iap _products.xml in res/values folder"); 
            	}
            }
            else
            { 
                product.description = m_MainActivity.getString(resourceID); 
            } 
            resourceID = IAPManager.getIdentifier( product.reduced_id + "_price", "string");
            if (resourceID == 0)
            {
            	if(!IAPManager.isNativeEnabled()) 
            	{
            		Log.e(DEBUG_TAG, "String " + product.reduced_id + "_price not found. Make sure you added strings_iap _products.xml in res/values folder");
            	}
            }
            else
            { 
                product.price = m_MainActivity.getString(resourceID); 
            }
            
            // productsValid is sticky. Once one product lacks a field, no later product is copied
            // and setAllIAPProductDetails is not called at all.
            productsValid &= product.reduced_id != null && product.id != null && product.title != null && product.description != null && product.price != null;
            
            if (productsValid)
            {
            	s_IAPProductReducedId[currentProduct] = product.reduced_id;
            	s_IAPProductId[currentProduct] = product.id;
            	s_IAPProductTitle[currentProduct] = product.title;
            	s_IAPProductDescription[currentProduct] = product.description;
            	s_IAPProductPrice[currentProduct] = product.price;
            	currentProduct++;
            }
        }
		
		if (productsValid)
		{
			// The arrays go to IAPManager in id, reduced id, price, title, description order,
			// followed by two single-space strings.
			IAPManager.setAllIAPProductDetails(s_IAPProductId, s_IAPProductReducedId, s_IAPProductPrice, s_IAPProductTitle, s_IAPProductDescription, " ", " ");
		}
		else if (AppConfig.isDebugEnabled())
		{
			Log.e(DEBUG_TAG, "IAP Products not set up properly");
		}
		
		if (AppConfig.isDebugEnabled())
	    {
			// Debug-only dump of every product, including invalid ones.
			for (int i = 0; i < IAPManager.getProducts().size(); i++)
			{
				IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].id=" + product.id);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].reduces_is=" + product.reduced_id);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].title=" + product.title);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].descriptions=" + product.description);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].price=" + product.price);
			} 
	    }  
		
		return;
	} 
	
	/**
	 * Reads each product's stored count, defaulting to 0. If the preferences are not available,
	 * every count is zeroed instead.
	 */
	public void LoadPrefs()
	{    
		SharedPreferences hSharedPreferences = null;
		boolean bShouldInit = true;
		
		hSharedPreferences = m_MainActivity.getSharedPreferences( IAP_NOKIA_X_PREFS, Context.MODE_PRIVATE);
		if ( hSharedPreferences != null)
		{
			if (m_pIAPIids != null)
			{
				// The state array is allocated only once, so reloading overwrites the counts in
				// place.
				if(m_pProducstState == null)
				{
					m_pProducstState = new int[m_pIAPIids.length];
				}

				for (int i = 0; i < m_pIAPIids.length; i++)
				{
					// Authorization denied by default
					m_pProducstState[i] = hSharedPreferences.getInt(m_pIAPIids[i], 0);
					Log.d(DEBUG_TAG, "LoadPrefs: m_pProducstState[" + i + "] = " + m_pProducstState[i]);
				}
				
				bShouldInit = false;
			}
		}

		// Fallback path taken only when the preferences could not be opened.
		if (bShouldInit)
		{
			if(m_pProducstState == null)
			{
				m_pProducstState = new int[m_pIAPIids.length];
			}
			
			for (int i = 0; i < m_pIAPIids.length; i++)
			{
				// Authorization denied by default
				m_pProducstState[i] = 0;
			}
		}

		if (AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG, "LoadPrefs: Loading IAP Purchase Data: bShouldInit = " + bShouldInit);
		}
	}

	/**
	 * Writes every count under its full product id. commit is synchronous, which suits its caller
	 * getPurchases because that runs on a background thread.
	 */
	public void SavePrefs()
	{
		if (AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG, "SavePrefs: Saving IAP Purchase data" );
		}
		
		SharedPreferences hSharedPreferences = m_MainActivity.getSharedPreferences( IAP_NOKIA_X_PREFS, Context.MODE_PRIVATE);
		if ( hSharedPreferences != null)
		{
			SharedPreferences.Editor hEditor = hSharedPreferences.edit();

			if (m_pIAPIids != null)
			{
				for (int i = 0; i < m_pIAPIids.length; i++)
				{
					hEditor.putInt(m_pIAPIids[i], m_pProducstState[i] );
				}
			}
			
			hEditor.commit();
		}
	}
	
	/**
	 * Returns the text after the first ".id". For example, "com.x.idgold" finds ".id" at index 5
	 * and returns substring(8) = "gold". A name ending in ".id" yields "".
	 */
	public String GetProductID(String szParam)
	{
		String szProductID = "";
		int iIndex = szParam.indexOf(".id",0);

		if ( iIndex + ".id".length() < szParam.length() )
		{
			szProductID = szParam.substring( iIndex + ".id".length() );	
		}
		
		return szProductID;
	}
	
	/**
	 * Inverse of GetProductID. It returns the first full id containing ".id" + szKey, or "" when
	 * nothing matches or the list is null. For example, key "gold" returns "com.x.idgold".
	 */
	public String GetProductName( String szKey )
	{
		if(m_pIAPIids != null)
		{
			String szProductName = ".id" + szKey;
			
			for ( int i = 0; i < m_pIAPIids.length; i++ )
			{
				if ( m_pIAPIids[i].contains(szProductName) )
				{
					return m_pIAPIids[i];
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Exact-match lookup that returns -1 when the id is absent. Callers bounds-check the result
	 * before indexing m_pProducstState or m_pIAPPrices.
	 */
	private int GetProductIndex(String szProductID)
	{
		int iIndex = -1;

		for(int i = 0; i < m_pIAPIids.length; i++)
		{
			if(szProductID.equals(m_pIAPIids[i]))
			{
				iIndex = i;
				break;
			}
		}

		return iIndex;
	}
	
	/**
	 * Chooses one of three paths. Offline, it reports the locally stored counts. When bound, it
	 * queries purchases. Otherwise it binds first, and the restore flag makes onServiceConnected
	 * call getPurchases.
	 */
	public void RestorePurchases()
	{
		m_bOperationRestore = true;
		
		if ( !IAPManager.isConnected() )
		{
			RestorableProductsCallback();
		}
		else if (npayAvailable)
		{
			getPurchases();
		}
		else
		{
			try
			{
				connectToService();
			}
			catch (GeneralSecurityException e)
			{
				if (AppConfig.isDebugEnabled()) {
					Log.e(DEBUG_TAG, "Npay initialization FAILED: " + e.getMessage(),e);
				}
			}
		}
	}
	
	/**
	 * Reports ownership from local counts, for maintained products only. Each one gets code 7 when
	 * its count is positive, else 3, and native builds also get a restore callback for owned
	 * items.
	 */
	public void RestorableProductsCallback()
	{
		if (m_pIAPIids != null && m_pProducstState != null)		
		{
			// Report the locally stored state of the maintained products
			for (int i = 0;i < m_pIAPIids.length;i++)
			{
				IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
				
				if (product == null)
				{
					if (AppConfig.isDebugEnabled())
						Log.w(DEBUG_TAG, DEBUG_TAG + "/ RestorableProductsCallback - Could not get product for id: " + m_pIAPIids[i]);
				}
				else if (product.isMaintained)
				{
					IAPManager.PurchaseResponse(m_pIAPIids[i], (m_pProducstState[i] > 0) ? 7 : 3);
					if (AppConfig.isNativeEnabled() && m_pProducstState[i] > 0)
					{
						IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
					}
				}
			}
		}
		else
		{
			if (AppConfig.isDebugEnabled())
				Log.e(DEBUG_TAG, DEBUG_TAG + "/ RestorableProductsCallback - Local Purchase Restore failed");
		}
	}
	
	/**
	 * Called once per purchase record returned by the service. An empty name means the SKU matched
	 * no configured id. Only maintained products are reported and counted, so each matching record
	 * adds 1 to that product's count.
	 */
	private void RestoreProduct(String szProductID)
	{
		if (szProductID.isEmpty())
		{	
			if(AppConfig.isDebugEnabled())
			{
				Log.i(DEBUG_TAG, "Unable to restore product " + szProductID);
			}
			
			return;
		}

		IAPManager.IAPProductData product = IAPManager.getProductById(szProductID);
		if (product != null && product.isMaintained)
		{
			IAPManager.PurchaseResponse(szProductID, 7);
			
			// Product was bought, so increment product state buffer
			int index = GetProductIndex(szProductID);
			if((index >= 0) && (index < m_pProducstState.length))
			{
				m_pProducstState[index]++;
			}
			
			if(AppConfig.isDebugEnabled())
			{
				Log.i(DEBUG_TAG, "Restoring product " + szProductID);
			}
		}
		else
		{
			if(AppConfig.isDebugEnabled())
			{
				Log.i(DEBUG_TAG, "Unable to restore product " + szProductID);
			}
		}
	}
		
	/**
	 * Fetches prices when bound, or binds first with the check flag set. Unlike RestorePurchases,
	 * it does not test IAPManager.isConnected.
	 */
	public void CheckProductsState()
	{
		m_bOperationCheck = true;
		
		 if ( npayAvailable )
         {
            getProductsDetails();
         }
         else
         {
        	try
        	{
 				connectToService();
 			}
        	catch(GeneralSecurityException e)
        	{
        		if (AppConfig.isDebugEnabled()) {
        			Log.e(DEBUG_TAG, "Npay initialization FAILED: " + e.getMessage(),e);
        		}
        		if(AppConfig.isNativeEnabled()) 
        		{
    				// Native code is told about the failure here only when the fingerprint check
    				// fails. An asynchronous bind that never connects sends no callback.
    				IAPManager.nativeCheckProductsStateFailedCallback(true);
    			}
 			}
         }
	}
	
	/**
	 * Binding is asynchronous: this returns right after bindService, and the work continues in
	 * onServiceConnected.
	 */
	private void connectToService() throws GeneralSecurityException {

		// Check fingerprint
		if (verifyFingerprint()) {
			Intent serviceIntent = new Intent(
					"com.nokia.payment.iapenabler.InAppBillingService.BIND");
			// setPackage makes the intent explicit, which Android requires for bindService on
			// newer platform versions.
			serviceIntent.setPackage(ENABLER_PACKAGENAME);
			m_MainActivity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
		} else {
			// The user message is shown before the exception, so callers only need to log and
			// notify native code.
			npayAvailable = false;
			IAPManager.showMessage("in_app_purchase", "msg_nokia_iap_unavailable","BUTTON_OK");
			throw new GeneralSecurityException("Enabler fingerprint incorrect. Billing unavailable");
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder ibinder)
	{
		if (AppConfig.isDebugEnabled())
		{
			Log.i(DEBUG_TAG, "Nokia X IAP service connected");
		}
		
		// The binder proxy is stored before the billing check, because isBillingAvailable calls
		// through npay.
		npay = INokiaIAPService.Stub.a(ibinder);
		npayAvailable = true;
		
		 // isBillingAvailable may show a dialog. Both pending operations can run on the same
		 // connection, restore first.
		 if (isBillingAvailable())
         {
             if (m_bOperationRestore)
             {
            	 m_bOperationRestore = false;
            	 getPurchases();
             }
             
             if (m_bOperationCheck)
             {
            	 m_bOperationCheck = false;
            	 getProductsDetails();
             }
         }
	}

	/**
	 * npay and npayAvailable are left untouched here, so later calls may reach a dead binder and
	 * land in the RemoteException handlers.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// NOP
	}
	
	/**
     * Gets product details for the pre-configured list of products.
     */
    public void getProductsDetails()
    {
    	// This check runs on the calling thread and makes a remote call. Failure is reported to
    	// native code, and the check itself may have shown a message.
    	if ( ! isBillingAvailable() )
    	{
    		if(AppConfig.isNativeEnabled()) 
			{
				IAPManager.nativeCheckProductsStateFailedCallback(true);
			}
    		return;
    	}
    	
      // The remote query blocks, so it runs in doInBackground, off the UI thread. onPostExecute
      // only calls the superclass.
      new AsyncTask<Void, String, Void>()
      {
         @Override
         protected Void doInBackground( Void... unused )
         {
            ArrayList<String> arrayList = new ArrayList<String>();
            Bundle querySkus = new Bundle();
            
            for(int i = 0; i < IAPManager.getProducts().size(); i++)
            {
               // SKUs are derived from each product's reduced_id using the same ".id" split as the
               // full ids.
               arrayList.add(GetProductID(IAPManager.getProducts().get(i).reduced_id));
            }
            
            querySkus.putStringArrayList("ITEM_ID_LIST", arrayList);
 
            try
            {
               Bundle priceInfo = npay.a(API_VERSION, m_MainActivity.getPackageName(), ITEM_TYPE_INAPP, querySkus);
               // RESULT_ERR is the default when the bundle has no RESPONSE_CODE, so a missing code
               // counts as failure.
               if ( priceInfo.getInt( "RESPONSE_CODE", RESULT_ERR ) == RESULT_OK )
               {
                  ArrayList<String> detailsList = priceInfo.getStringArrayList("DETAILS_LIST");

                  // Allocated once, sized to the number of details returned rather than the number
                  // of configured ids.
                  if ( m_pIAPPrices == null )
                  {
                	  m_pIAPPrices = new String[detailsList.size()];
                	  for ( int i = 0;i < m_pIAPPrices.length; i++)
                	  {
                		  m_pIAPPrices[i] = new String("");
                	  }
                  }

                  for ( String thisResponses : detailsList )
                  {
                    parseProductDetails( thisResponses );
                  }
                  
                  // Native callbacks run in a fixed order: currency, prices, success, then saving
                  // the local prices and currency.
                  if ( AppConfig.isNativeEnabled() )
                  {
                	  IAPManager.nativeSetCurrencyCallback(m_szCurrency);
                	  IAPManager.nativeSetPricesCallback(m_pIAPPrices);
                	  IAPManager.nativeCheckProductsStateSuccesCallback();
                	  IAPManager.nativeSaveLocalPricesAndCurrency();
                  }
               }
               else
               {
                  if (AppConfig.isDebugEnabled())
                  {
                	  Log.e(DEBUG_TAG,
                       "PRICE - priceInfo was not ok: Result was: " + priceInfo.getInt( "RESPONSE_CODE", RESULT_ERR ));
                  }
               }
            }
            catch ( JSONException e )
            {
               if (AppConfig.isDebugEnabled())
            	   Log.e(DEBUG_TAG, "PRODUCT DETAILS PARSING EXCEPTION: " + e.getMessage(),e);
               if ( AppConfig.isNativeEnabled() )
               IAPManager.nativeCheckProductsStateFailedCallback(true);
            }
            catch ( RemoteException e )
            {
               if (AppConfig.isDebugEnabled())
            	   Log.e(DEBUG_TAG, "PRICE EXCEPTION: " + e.getMessage(),e);
               if ( AppConfig.isNativeEnabled() )
               IAPManager.nativeCheckProductsStateFailedCallback(true);
            }
            return null;
         }
 
         // Parses one JSON details record and maps its SKU back to a full id and then to an index.
         // Prices whose index falls outside m_pIAPPrices are dropped. For example, if three ids
         // exist but two details come back, a product at index 2 gets no price.
         private void parseProductDetails( String detailsPack ) throws JSONException
         {
        	if (AppConfig.isDebugEnabled())
        		Log.i(DEBUG_TAG, detailsPack);
            NokiaxProductDetails details = new NokiaxProductDetails(detailsPack);
            // Only the first record's currency is kept.
            if ( m_szCurrency == null )
            {
               m_szCurrency = new String(details.getCurrency());
            }
            
            int iIndex = GetProductIndex(GetProductName(details.getProductId()));

            if ((iIndex >= 0) && (iIndex < m_pIAPPrices.length))
            {
               m_pIAPPrices[iIndex] = details.getPrice();
            }
            
         }
 
         @Override
         protected void onPostExecute( Void unused )
         {
            super.onPostExecute( unused );
         }
      }.execute();
    }

    /**
     * Does nothing beyond any message from isBillingAvailable when billing is unavailable.
     */
    public void getPurchases()
    {
    	if( isBillingAvailable() )
    	{
    	new AsyncTask<Void, String, Void>(){
       @Override
       protected Void doInBackground(Void... unused){
          ArrayList<String> arrayList = new ArrayList<String>();
          Bundle querySkus = new Bundle();
          // The SKU list is built from the full ids, unlike getProductsDetails, which uses reduced
          // ids.
          for(int i = 0; i < m_pIAPIids.length; i++){
             arrayList.add(GetProductID(m_pIAPIids[i]));
          }
          querySkus.putStringArrayList("ITEM_ID_LIST", arrayList);
 
          try {
             Bundle priceInfo = npay.a(API_VERSION,
            		 m_MainActivity.getPackageName(), ITEM_TYPE_INAPP, querySkus, null);
 
             if (AppConfig.isDebugEnabled()) 
            	 Log.i(DEBUG_TAG, "GET PURCHASES RESPONSE CODE: " + priceInfo.getInt( "RESPONSE_CODE", RESULT_ERR ));
            if ( priceInfo.getInt( "RESPONSE_CODE", RESULT_ERR ) == RESULT_OK){
               ArrayList<String> detailsList = priceInfo.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
 
               {
                  // Every count is zeroed first, so after the loop only products present in this
                  // response are owned. Each record adds 1 through RestoreProduct.
                  for(int i = 0; i <  m_pProducstState.length; i++)
                  {
                	 //Reinitialize the productState array before cycling the purchases
            		  m_pProducstState[i] = 0;
                  }
               }
 
               for(String thisResponses : detailsList){
                  parsePurchasedData(thisResponses);
               }
               
               // Save data to prefs for retrieval when application is killed and rerun
               SavePrefs();
               purchases_asked = true;
            }
            else
            {
               if (AppConfig.isDebugEnabled())
                  Log.e(DEBUG_TAG, "GET PURCHASES - response was not ok: Result was: " + priceInfo.getInt( "RESPONSE_CODE", RESULT_ERR ));
            }
          }
          catch ( JSONException e ) {
        	  if (AppConfig.isDebugEnabled())
        		  Log.e(DEBUG_TAG, "PURCHASE DATA PARSING EXCEPTION: " + e.getMessage(),e);
          }
          catch ( RemoteException e ) {
        	  if (AppConfig.isDebugEnabled())
        		  Log.e(DEBUG_TAG, "EXCEPTION: " + e.getMessage(),e);
          }
          return null;
       }
 
       // Maps the record's SKU to a full id. An unknown SKU gives "", which RestoreProduct
       // ignores.
       private void parsePurchasedData(String purchaseData) throws JSONException
   		{
       		NokiaxPurchase purchase = new NokiaxPurchase(purchaseData);
       		String szNameID = GetProductName( purchase.getProductId() );
       		
       		RestoreProduct(szNameID);
   		}
 
       @Override
       protected void onPostExecute(Void unused) {
          super.onPostExecute(unused);
       }
    }.execute();
    	}
    }

	// keys constants defined from Nokia IAP override functionality
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	public static final int RESULT_NO_SIM_CARD = 9;
	/**
	 * Local sentinel with no service meaning. It is the default for a missing RESPONSE_CODE and
	 * the value used when no service is bound, and isBillingAvailable maps it to the "unavailable"
	 * message.
	 */
	public static final int RESULT_ERR = -100;
	
	/*
	 * Check if the Nokia X Signature matches
	 */
	private boolean verifyFingerprint() {
		// Passes only if the enabler package has exactly one signing certificate and the SHA-1
		// digest of that certificate equals the hex-decoded configured fingerprint. A missing
		// package or algorithm returns false.
		try {

			PackageInfo info = m_MainActivity
					.getBaseContext()
					.getPackageManager()
					.getPackageInfo(ENABLER_PACKAGENAME,
							PackageManager.GET_SIGNATURES);
			// Packages signed by zero or several certificates fall through to false.
			if (info.signatures.length == 1) {
				byte[] sig = info.signatures[0].toByteArray();
				MessageDigest md = MessageDigest.getInstance("SHA1");
				byte[] res = md.digest(sig);
				byte[] expected = hexStringToByteArray(AppConfig.getSetting(AppConfig.Setting.ID.NOKIA_X_FINGERPRINT));

				if (Arrays.equals(res, expected)) {
					Log.i("isBillingAvailable", "Nokia X IAP signature verified");
					return true;
				}

			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			// Did not have the IAPEnabler, returning false
			e.printStackTrace();

		}
		return false;
	}
	
	/**
	 * Decodes two hex characters into one byte, high nibble first. For example, "0aff" gives {10,
	 * (byte) 255} = {10, -1}.
	 */
	private static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;		
	}
	
	/**
	 * Converts the full product id to its SKU before starting payment. Exceptions are logged and
	 * swallowed, so the caller gets no failure signal from this method.
	 */
	public void MakeRequestPurchase( String szProductID, String szProductPayload )
	{
		String szSku = GetProductID(szProductID);
        if (AppConfig.isDebugEnabled())
        {
        	Log.d(DEBUG_TAG, "[BILLING] >>>>> " + TAG + "::MakeRequestPurchase() : sku = " + szProductID + ", developerPayload = " + szProductPayload);
        }
        
        try {
        	startPayment(m_MainActivity, szSku);
		} catch (Exception e) {
			Log.d(DEBUG_TAG,"Exception while starting payment: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/*
	 * Simple startPayment()-method, that starts the payment flow for the given
	 * item with an empty developer payload.
	 */
	public void startPayment(Activity context, String item)
			throws IntentSender.SendIntentException, RemoteException {
		// The returned bundle's BUY_INTENT is launched with request code 0. This class is not an
		// Activity, so the host activity must pass its result to onActivityResult.
		if (isBillingAvailable()) {

			Bundle bundle = npay.a(API_VERSION,
					m_MainActivity.getPackageName(), item, ITEM_TYPE_INAPP, "");
			PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
			// Every Integer.valueOf(0).intValue() argument is simply 0: the request code, flags
			// mask, flag values and extra flags.
			context.startIntentSenderForResult(pendingIntent.getIntentSender(),
					Integer.valueOf(0).intValue(), new Intent(), Integer
							.valueOf(0).intValue(), Integer.valueOf(0)
							.intValue(), Integer.valueOf(0).intValue());
		}
	}
	
	/*
	 * This function checks if billing for the application is available by
	 * calling isBillingSupported with INAPP as the item type. Returns true if
	 * the response_code received is 0, else returns false.
	 */
	public boolean isBillingAvailable() {
		boolean isBillingAvailable = false;
		int response_code = RESULT_ERR;
		try {
			// When no service is bound, response_code stays RESULT_ERR and the "unavailable"
			// message is shown.
			if (npayAvailable)
				response_code = npay.a(API_VERSION,
						m_MainActivity.getPackageName(), ITEM_TYPE_INAPP);
			// Every non-zero result shows a dialog as a side effect. Case 9 matches
			// RESULT_NO_SIM_CARD, and any other code shows the generic no-billing message.
			switch (response_code) {
			case 0:
				isBillingAvailable = true;
				break;
			case 9:
				IAPManager.showMessage("in_app_purchase", "msg_nokia_no_simcard", "BUTTON_OK");
				break;
			case RESULT_ERR:
				IAPManager.showMessage("in_app_purchase", "msg_nokia_iap_unavailable", "BUTTON_OK");
				break;
			default:
				IAPManager.showMessage("in_app_purchase", "msg_nokia_no_billing", "BUTTON_OK");
				break;
			}

		} catch (RemoteException e) {
			if (AppConfig.isDebugEnabled())
				Log.e(DEBUG_TAG, e.getMessage(), e);
			IAPManager.showMessage("in_app_purchase", "msg_nokia_no_billing", "BUTTON_OK");
		}
		return isBillingAvailable;
	}
	
	/*
	 * Handles the result returned by the connected service [Nokia X IAP Enabler
	 * package]: identifies the purchase, the state of the purchase and the
	 * details of the purchase.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * checks if the data from the activity is received. If we got
		 * RESULT_OK, continue with the consumeProduct call to mark a
		 * non-maintained item as used.
		 */
		if (resultCode == Activity.RESULT_OK) {
			// Only Activity.RESULT_OK, which is -1, gets here. The service's own result code is
			// then read from the extras and compared with this class's constants, where RESULT_OK
			// is 0.
			int response_code = data.getIntExtra("RESPONSE_CODE", RESULT_ERR);
			try {
				switch (response_code) {
				case RESULT_OK:
					// A success without purchase data is ignored.
					if (data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
						String purchaseData = data
								.getStringExtra("INAPP_PURCHASE_DATA");
						
						NokiaxPurchase purchase = new NokiaxPurchase(purchaseData);
						String szProductID = GetProductName(purchase.getProductId());
						
						// Product was bought, so increment product state buffer
						int index = GetProductIndex(szProductID);
						if((index >= 0) && (index < m_pProducstState.length))
						{
							m_pProducstState[index]++;
						}
						
						SavePrefs();
						// Reports code 2 and then the receipt token, both under the full product
						// name.
						IAPManager.PurchaseResponse(szProductID, 2);
						IAPManager.PurchaseReceiptResponse(szProductID, purchase.getToken());
						
						IAPManager.IAPProductData product = IAPManager.getProductById(szProductID);
						if (product == null) {
							if (AppConfig.isDebugEnabled())
								Log.e(DEBUG_TAG, "consumeProduct: product not found " + szProductID);
						}
						else if (!product.isMaintained) {
							// Consumption uses the store SKU from the purchase, not the full name.
							// Maintained products are never consumed.
							consumeProduct(purchase.getProductId(), purchase.getToken());
						}
						else if (AppConfig.isDebugEnabled()) {
							Log.w(DEBUG_TAG, "consumeProduct: product is maintained " + szProductID);
						}
					}
					break;
				case RESULT_ITEM_ALREADY_OWNED:
					if (AppConfig.isDebugEnabled())
						Log.i(DEBUG_TAG, " User already bought the item");
					// The service says the item is owned, so the full purchase list is re-read to
					// rebuild the local counts.
					getPurchases();
					
					break;
				case RESULT_USER_CANCELED:
					if (AppConfig.isDebugEnabled())
						Log.i(DEBUG_TAG, "User canceled purchase dialog");
					// Cancellation and all other failures report code 1 with an empty product id.
					IAPManager.PurchaseResponse("", 1);
					break;
					
				default: // RESULT_ERROR
					if (AppConfig.isDebugEnabled())
						Log.i(DEBUG_TAG, "Purchase failed: " + response_code);
					IAPManager.PurchaseResponse("", 1);
					break;
				}
			} catch (Exception e) {
				if (AppConfig.isDebugEnabled())
					Log.i(DEBUG_TAG, "Exception while parsing payment response: " + e.getMessage());
				e.printStackTrace();
			}

		}

	}

	/*
	 * consumes the purchase of item with the given ID and purchaseToken.
	 */
	private boolean consumeProduct(String itemID, String purchaseToken) {
		// Returns true only when billing is available and the service answers RESULT_OK. Remote
		// errors are logged and give false.
		boolean success = false;
		if (isBillingAvailable()) {
			try {
				if (AppConfig.isDebugEnabled())
					Log.i(DEBUG_TAG, "Consuming product: " + itemID + " PurchaseToken: "+ purchaseToken);
				int response = npay.a(API_VERSION,
						m_MainActivity.getPackageName(), itemID, purchaseToken);
				if (response == RESULT_OK)
					success = true;
			} catch (RemoteException e) {
				if (AppConfig.isDebugEnabled())
					Log.e(DEBUG_TAG, e.getMessage(), e);
			}
		}
		return success;
	}

	// Update the IAP buttons
	public void GetPricingInfo()
	{
		// Prices are null until a getProductsDetails call succeeds, and in that case nothing is
		// pushed.
		if (m_pIAPPrices != null)
		{
			IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
		}
		else
		{
			if (AppConfig.isDebugEnabled())
				Log.i(DEBUG_TAG, "GetPricingInfo:  m_pIAPPrices is null");
		}
	}
	
	// Update currency to display
	public String GetCurrency()
    {
		// Falls back to IAPManager's default currency until the first details response sets
		// m_szCurrency.
		return m_szCurrency == null ? IAPManager.s_szDefaultCurrency : m_szCurrency;
    }
}
