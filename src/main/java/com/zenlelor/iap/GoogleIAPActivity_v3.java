/*
 * Connects the app's product catalogue to the in-app billing helper and to a license check, and
 * reports every outcome to IAPManager and its native callbacks. Initialize loads the product ids
 * and one owned counter per id from SharedPreferences. The public entry points (RestorePurchases,
 * CheckProductsState, MakeRequestPurchase, ValidateTransactionsForPayloads) each create the helper
 * on first use, wait for its asynchronous setup, and then run an inventory query or purchase flow
 * whose listener finishes the work later. Maintained products raise the counters, which SavePrefs
 * persists; other purchases are consumed at once or parked by developer payload in a static map
 * until PlatformPurchaseCallback consumes them. isApplicationInSandbox starts a license check
 * whose callback methods report through isApplicationInSandboxCallback.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.zenlelor.iap.Google_v3.IabHelper;
import com.zenlelor.iap.Google_v3.IabResult;
import com.zenlelor.iap.Google_v3.Inventory;
import com.zenlelor.iap.Google_v3.Purchase;
import com.zenlelor.iap.Google_v3.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One billing session bound to one activity. Most methods read m_MainActivity, m_pIAPIids or
 * m_pProducstState without null checks, so they rely on Initialize having run with a non-null id
 * list and on CleanUp not having run since.
 */
public class GoogleIAPActivity_v3 implements LicenseCheckerCallback
{
	/**
	 * Tag shared by every log call here; most calls are made only when AppConfig debug is enabled.
	 */
	private static final String DEBUG_TAG = "[NwIAPLib][Java][GoogleIAPActivity_v3]";
	
	/**
	 * Name of the private SharedPreferences file in which each product id maps to that product's
	 * owned counter.
	 */
	private static final String IAP_GOOGLE_V3_PREFS = "IAP_GOOGLE_V3";
	
	/**
	 * Kept in a field so the checker object stays referenced after isApplicationInSandbox returns.
	 */
	private LicenseChecker mChecker;
	/**
	 * License checks still allowed. Each isApplicationInSandbox call decrements it, and dontAllow
	 * retries only while it is above zero. Starting from 2: the first check leaves 1; a retry
	 * reason then runs a second check, which leaves 0; a further retry reason fails the test 0 > 0
	 * and reports true.
	 */
	private int m_nLicenseValidationAttempts = 2;

	/**
	 * Salt handed, with the package name and the device id, to the policy used by the license
	 * check.
	 */
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	/**
	 * Billing helper shared by every flow. It is created by whichever entry point needs it first
	 * and is cleared only by CleanupIABHelper. Each asynchronous listener tests it for null to
	 * detect that the session was disposed while the call was pending.
	 */
	IabHelper mHelper;	

	// Cache purchases going to be consumed
	static Map<String , Purchase > m_ToBeConsumedItems = Collections.synchronizedMap(new HashMap<String , Purchase>() );
	
	/**
	 * Keeps RestorePurchases and ValidateTransactionsForPayloads from overlapping: while it is
	 * true, both methods do nothing. The setup-failure, query-result and start-failure paths clear
	 * it again.
	 */
	private boolean m_bRestoringPurchases = false;
	/**
	 * Created in Initialize, so it is bound to the Looper of the thread that called Initialize; it
	 * is passed to each helper the code creates.
	 */
	Handler mHandler;	
	/**
	 * Becomes true once a helper finishes setup and is reset by CleanupIABHelper.
	 * PlatformPurchaseCallback consumes parked purchases only while it is true.
	 */
	private boolean m_bIsInitSuccess = false;
	
	private Activity m_MainActivity = null;
	/**
	 * Display prices in the same order as m_pIAPIids. getProductsDetails fills it, and it stays
	 * null until a product-details query succeeds.
	 */
	private String[] m_pIAPPrices = null;
	private String[] m_pIAPIids = null;
	/**
	 * Currency code taken from the last product whose details came back; GetCurrency falls back to
	 * the IAPManager default while it is null.
	 */
	private String m_szCurrency = null;
	// Local products state
	private int[] m_pProducstState = null;

	/**
	 * Must run before the other methods. Without an id list the market is switched off and
	 * LoadPrefs is skipped, so m_pProducstState stays null.
	 */
	public void Initialize(Activity i_mainActivity)
	{
		if(AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG, "[GoogleIAPActivity_v3] Initialize()");
		}
		
		m_MainActivity = i_mainActivity;
		
		// new Handler() takes the current thread's Looper, so Initialize has to be called on a
		// thread that has one, normally the UI thread.
		mHandler = new Handler();
		
		m_pIAPIids = IAPManager.getIAPList();
		if (m_pIAPIids == null)
		{
			AppConfig.s_bDisableMarket = true;
		}
		else
		{
			LoadPrefs();
		}
	}

	/**
	 * Disposes the helper before dropping the other references, so pending listeners see mHelper
	 * as null and return early. The static m_ToBeConsumedItems map is not cleared and outlives
	 * this instance.
	 */
	public void CleanUp()
	{
		CleanupIABHelper();

		m_MainActivity = null;
		mHandler = null;
		m_pIAPPrices = null;
		m_pIAPIids = null;
		m_pProducstState = null;
	}

	/**
	 * Fills each product's title, description and price from string resources named after its
	 * reduced id with the suffixes _title, _description and _price; a reduced id "gems", for
	 * example, is looked up as "gems_title". The five arrays are passed to IAPManager only when
	 * every product ends up with all five fields non-null.
	 */
	public void InitProductInfos()
	{
		int resId = -1;
		boolean validStrings = true;
		
		String[] productIDs = new String[IAPManager.getProducts().size()];
		String[] productReduced_IDs = new String[IAPManager.getProducts().size()];
		String[] productTitles = new String[IAPManager.getProducts().size()];
		String[] productDescriptions = new String[IAPManager.getProducts().size()];
		String[] productPrices = new String[IAPManager.getProducts().size()];
		
		int index = 0;
		for(IAPManager.IAPProductData data : IAPManager.getProducts())
		{
			// A resource id of 0 is treated as not found. The field then keeps whatever value it
			// already had, and the error is logged only when native mode is off.
			resId = IAPManager.getIdentifier(data.reduced_id + "_title", "string");
			
			if(resId == 0)
			{			
				if(!IAPManager.isNativeEnabled())
				{
					Log.e(DEBUG_TAG, "String " + data.reduced_id + "_title not found. Make sure you added strings_iap _products.xml in res/values folder");
				}
			}
			else
			{
				data.title = m_MainActivity.getString(resId);
			}
			
			resId = IAPManager.getIdentifier(data.reduced_id + "_description", "string");
			
			if(resId == 0)
			{			
				if(!IAPManager.isNativeEnabled())
				{
					Log.e(DEBUG_TAG, "String " + data.reduced_id + "_description not found. Make sure you added strings_iap _products.xml in res/values folder");
				}
			}
			else
			{
				data.description = m_MainActivity.getString(resId);
			}

			resId = IAPManager.getIdentifier(data.reduced_id + "_price", "string");
			
			if(resId == 0)
			{			
				if(!IAPManager.isNativeEnabled())
				{
					Log.e(DEBUG_TAG, "String " + data.reduced_id + "_price not found. Make sure you added strings_iap _products.xml in res/values folder");
				}
			}
			else
			{
				data.price = m_MainActivity.getString(resId);
			}
			
			// The flag never becomes true again once it is false. After the first incomplete
			// product, no later product is copied, index stops advancing and the arrays are never
			// handed on.
			validStrings = validStrings && data.reduced_id != null && data.id != null && data.title != null && data.description != null && data.price != null;
			
			if(validStrings)
			{
				productPrices[index] = data.price;	
				productReduced_IDs[index] = data.reduced_id;
				productIDs[index] = data.id;
				productTitles[index] = data.title;
				productDescriptions[index] = data.description;				
				++index;
			}
		}
		
		// When the flag is false, IAPManager receives nothing from this call, so any product
		// details it already holds stay unchanged.
		if(validStrings)
		{
			IAPManager.setAllIAPProductDetails(productIDs, productReduced_IDs, productPrices, productTitles, productDescriptions, " ", " ");
		}
		else if (AppConfig.isDebugEnabled())
		{
			Log.e(DEBUG_TAG,"IAP Products not set up properly");
		}

		// In debug builds, prints every product as IAPManager now holds it, whether or not the
		// arrays were accepted above.
		if (AppConfig.isDebugEnabled())
		{
			// Test that everything is properly set up
			for (int i = 0; i < IAPManager.getProducts().size(); i++)
			{
				IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
				
				Log.v(DEBUG_TAG,"PRODUCTS[" + i + "].id=" + product.id);
				Log.v(DEBUG_TAG,"PRODUCTS[" + i + "].reduces_is=" + product.reduced_id);
				Log.v(DEBUG_TAG,"PRODUCTS[" + i + "].title=" + product.title);
				Log.v(DEBUG_TAG,"PRODUCTS[" + i + "].descriptions=" + product.description);
				Log.v(DEBUG_TAG,"PRODUCTS[" + i + "].price=" + product.price );
				
			}
		}		
	}

	/**
	 * Reads each product's counter under its id, defaulting to 0 when the key is absent. The
	 * fallback branch zeroes every counter when no preferences object or no id list is available.
	 * The array is allocated only once, so its length follows the first id list this method saw.
	 */
	private void LoadPrefs()
	{
		SharedPreferences settings = m_MainActivity.getSharedPreferences(IAP_GOOGLE_V3_PREFS, Context.MODE_PRIVATE);

		boolean bShouldInit = true;
		if (settings != null)
		{
			if (m_pIAPIids != null)
			{
				bShouldInit = false;

				int i;
				if (m_pProducstState == null)
				{
					m_pProducstState = new int[m_pIAPIids.length];
				}

				for (i = 0; i < m_pIAPIids.length; ++i)
				{
					m_pProducstState[i] = settings.getInt(m_pIAPIids[i], 0);
					
					if(AppConfig.isDebugEnabled())
					{
						Log.d(DEBUG_TAG, "LoadPrefs: m_pProducstState[" + i + "] = " + m_pProducstState[i]);
					}
				}
			}

		}

		if (bShouldInit)
		{
			int i;
			if (m_pProducstState == null)
			{
				m_pProducstState = new int[m_pIAPIids.length];
			}

			for (i = 0; i < m_pIAPIids.length; ++i)
			{
				m_pProducstState[i] = 0;
			}
		}

		if (AppConfig.isDebugEnabled())
			Log.d(DEBUG_TAG, "LoadPrefs: Loading IAP Purchase Data: bShouldInit = " + bShouldInit);

	}

	/**
	 * Writes every counter back under its product id. commit is synchronous, so the stored values
	 * match m_pProducstState as soon as it returns. This requires m_pProducstState to hold at
	 * least as many entries as m_pIAPIids.
	 */
	private void SavePrefs()
	{
		if (AppConfig.isDebugEnabled())
			Log.d(DEBUG_TAG, "SavePrefs: Saving IAP Purchase data");

		SharedPreferences settings = m_MainActivity.getSharedPreferences(IAP_GOOGLE_V3_PREFS, Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (m_pIAPIids != null)
			{
				for (int i = 0; i < m_pIAPIids.length; ++i)
				{
					editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
				}
			}

			editor.commit();
		}
	}

	/**
	 * Offline, the saved counters are reported straight away. Online, the helper is set up if
	 * needed and getPurchasesToRestore queries the store; on that path the flag stays true until
	 * the query's listener runs.
	 */
	public void RestorePurchases()
	{
		if( !m_bRestoringPurchases )
		{
			m_bRestoringPurchases = true;
		
			if(AppConfig.isDebugEnabled())
			{				
				Log.d(DEBUG_TAG, "RestorePurchases()");		
			}
	
			// The offline report runs synchronously, so the flag can be cleared as soon as it
			// returns.
			if( !IAPManager.isConnected() )
			{
				// Offline: restore from the locally saved state
				RestorableProductsCallback();
				m_bRestoringPurchases = false;
			}
			else
			{	
				if( !checkAccountsPresent() )
				{
					IAPManager.onRestoreFailed();
					m_bRestoringPurchases = false;
				}
				else
				{
					if( mHelper == null )
					{
						String Key = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);
						// The helper is built from the configured public key; startSetup returns
						// at once and continues in the listener below.
						mHelper = new IabHelper(m_MainActivity, mHandler, Key);
						mHelper.enableDebugLogging(AppConfig.isDebugEnabled());
						try
						{
							mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					            public void onIabSetupFinished(IabResult result) {
					                if(AppConfig.isDebugEnabled())
					                {
					                	Log.d(DEBUG_TAG, "Setup finished.");
					                }
	
					                if (!result.isSuccess()) {
					                    // Oh noes, there was a problem.
					                	if(AppConfig.isDebugEnabled())
					                	{
					                		Log.d(DEBUG_TAG, "Problem setting up in-app billing: " + result);
					                	}
					                	// Clearing the flag here lets a later restore try again
					                	// after a failed setup.
					                	m_bRestoringPurchases = false;
					                    return;
					                }
	
					                // Have we been disposed of in the meantime? If so, quit.
					                if (mHelper == null)
					                {
					                	if(AppConfig.isDebugEnabled())
					                	{
					                		Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
					                	}
					                	return;
					                }
					                
					                // Setup can report success before the helper marks itself
					                // done; the query is started only when both are true.
					                if( !mHelper.mSetupDone )
					                {
					                	if(AppConfig.isDebugEnabled())
					                	{
					                		Log.d(DEBUG_TAG, "mHelper setup failed.");
					                	}
					                	return;
					                }
					                else
					                {
					                	if(AppConfig.isDebugEnabled())
					                	{
					                		Log.d(DEBUG_TAG, "connectToService successful.");
					                	}
					                	
					                	// Set before the query starts, so that purchases parked
					                	// during this restore can later be consumed through
					                	// PlatformPurchaseCallback.
					                	m_bIsInitSuccess = true;
										getPurchasesToRestore();
					                }
							    }
					        });
						}
						catch(IllegalArgumentException e)
						{
							if(AppConfig.isDebugEnabled())
							{
								Log.d(DEBUG_TAG, Log.getStackTraceString(e));
							}
						}
					}
					else 
					{
						// An existing helper is assumed to be set up already, so the query starts
						// directly.
						getPurchasesToRestore();
					}
				}//if( !checkAccountsPresent() )				
			}//else
		}//if( !m_bRestoringPurchases )
	}

	/**
	 * Reports only maintained products, from the saved counters: code 7 when the counter is above
	 * zero and 3 otherwise, plus the native restore callback for owned ones. With maintained ids A
	 * and B and counters {0, 2}, A gets 3, while B gets 7 and nativeRestoreTransactionCallback(B).
	 */
	private void RestorableProductsCallback()
	{
		if( m_pIAPIids != null && m_pProducstState != null )
		{
			for( int i = 0; i < m_pIAPIids.length; ++i )
			{
				IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
				// An id with no product data is skipped, so the loop carries on with the other
				// ids.
				if(product == null)
				{
					if(AppConfig.isDebugEnabled())
						Log.e(DEBUG_TAG, DEBUG_TAG + "/ RestorableProductsCallback - Could not get product for id: " + m_pIAPIids[i]);
					continue;
				}
	
				if( product.isMaintained )
				{
					IAPManager.PurchaseResponse(m_pIAPIids[i],
								m_pProducstState[i] > 0 ? 7 : 3);
					if(AppConfig.isNativeEnabled()  && m_pProducstState[i] > 0)
					{
						IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
					}	
				}
			}
		}//if( m_pIAPIids != null && m_pProducstState != null )
		else
		{
			if(AppConfig.isDebugEnabled())
				Log.e(DEBUG_TAG, DEBUG_TAG + "/ RestorableProductsCallback - Local Purchase Restore failed");
		}
	}

	/**
	 * Queries the store for owned purchases. On success it rebuilds the counters from that result,
	 * persists them, passes the maintained receipts to native code and clears the restore flag.
	 */
	private void getPurchasesToRestore()
	{
		if( AppConfig.isDebugEnabled() )
		{
			Log.d(DEBUG_TAG, "getPurchasesToRestore()");
		}

		try 
		{
			mHelper.queryInventoryAsync( new IabHelper.QueryInventoryFinishedListener() 
			{
				public void onQueryInventoryFinished (IabResult result , Inventory inventory)
				{
					if( AppConfig.isDebugEnabled() )
					{
						Log.d(DEBUG_TAG, "getPurchasesToRestore finished.");
					}
					
			        // A helper disposed while the query was pending means CleanUp ran; the flag is
			        // left as it is and nothing is reported.
			        if( mHelper == null )
				    {
						if( AppConfig.isDebugEnabled() )
						{
							Log.e(DEBUG_TAG, "mHelper has been disposed in the meantime.");
						}
						return;
				    }
				    
					if( result.isFailure() )
					{
						if(AppConfig.isDebugEnabled())
						{
							Log.e(DEBUG_TAG, "Failed to query inventory: " + result);
						}
						m_bRestoringPurchases = false;
					}
					else
					{
						if( AppConfig.isDebugEnabled() )
						{
							Log.d(DEBUG_TAG, "getPurchasesToRestore was successful.");
						}
						
						// The counters are reset first so that RestoreProduct can count afresh; a
						// product no longer owned ends at 0 once SavePrefs runs.
						for( int i = 0 ; i < m_pProducstState.length; i++)
						{
							m_pProducstState[i] = 0;
						}
						
						if( AppConfig.isDebugEnabled() )
						{
							Log.d(DEBUG_TAG, "print purchases START");
						}
						
				        List<String> lPurchasesData = new ArrayList<String>();
						List<String> lSignatureData = new ArrayList<String>();
				        
						// Each purchase takes one of three paths. Unknown products are only
						// logged. Maintained ones are restored and their receipt and signature are
						// collected. The rest are consumed at once, unless their payload is
						// already parked in m_ToBeConsumedItems, in which case
						// PlatformPurchaseCallback consumes them later.
						List<Purchase> purchases = inventory.getAllPurchases();
						for (int i = 0; i < purchases.size(); ++i)
						{
							String szProductName = purchases.get(i).getSku();    
							String szReceipt = purchases.get(i).getOriginalJson();
							String szSignature = purchases.get(i).getSignature();                 
							String szDeveloperPayload = purchases.get(i).getDeveloperPayload();
							
							if( AppConfig.isDebugEnabled() )
							{
								Log.d(DEBUG_TAG, "i = " + i + ", szProductName = " + szProductName );				                
								Log.d(DEBUG_TAG, "i = " + i + ", szReceipt = " + szReceipt);
								Log.d(DEBUG_TAG, "i = " + i + ", szSignature = " + szSignature);
							}
							
							IAPManager.IAPProductData product = IAPManager.getProductById(szProductName);
							
							if (product == null)
							{
								if(AppConfig.isDebugEnabled())
								{
									Log.e(DEBUG_TAG, "consumeProduct: product not found " + szProductName);
								}
							}
							else if (product.isMaintained)
							{
								if(AppConfig.isDebugEnabled())
								{
									Log.d(DEBUG_TAG, "consumeProduct: product is maintained " + szProductName);
								}
								
								RestoreProduct(szProductName);
								
								// Each list drops repeated values on its own, so the two lists can
								// differ in length.
								if( !lPurchasesData.contains(szReceipt) ) 
									lPurchasesData.add(szReceipt);
								if( !lSignatureData.contains(szSignature) ) 
									lSignatureData.add(szSignature);
							}
							else // If not maintained consume
							{
								if(AppConfig.isDebugEnabled())
								{
									Log.d(DEBUG_TAG, "consumeProduct: product failed consumption " + szProductName);
								}
								
								// A purchase whose payload is already in the map is left alone
								// here, so it is not consumed twice.
								if (!m_ToBeConsumedItems.containsKey(szDeveloperPayload))
				                {
									Log.d(DEBUG_TAG, "consumeProduct: forcing consumption");
									
				                    try
									{
										consumeProduct(purchases.get(i));
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
				                }
							}
				    	}
			    		
						if( AppConfig.isDebugEnabled() )
						{
							Log.d(DEBUG_TAG, "print purchases END");
						}
			    		
			    		// Persists after the loop, so the saved counters reflect exactly this
			    		// query.
			    		SavePrefs();
			    		
			    		String[] restoredReceipts = null;
						String[] restoredSignatures = null;
						
						// The native side always gets a call: two arrays when maintained receipts
						// were found, or null for both when none were.
						if (IAPManager.isNativeEnabled())
						{
							if( !lPurchasesData.isEmpty() && !lSignatureData.isEmpty() )
							{
								restoredReceipts = new String[lPurchasesData.size()];
								lPurchasesData.toArray(restoredReceipts);
								restoredSignatures = new String[lSignatureData.size()];
								lSignatureData.toArray(restoredSignatures);
								IAPManager.nativeRestoreReceiptsCallback(restoredReceipts, restoredSignatures);
							}
							else
							{
								IAPManager.nativeRestoreReceiptsCallback(null,null);
							}
						}
						
						// The flag is cleared before the dev-payload flush, so a restore triggered
						// by that flush is not ignored.
						m_bRestoringPurchases = false;
						
						// Flush dev payload
						IAPManager.nativeFlushDevPayloadTransactions();
					}
				}
			});
		}
		catch( Exception e )
		{
			// Any exception while starting the query clears the flag, so a later restore is not
			// blocked.
			e.printStackTrace();
			m_bRestoringPurchases = false;
		}
	}

	/**
	 * Sets up the helper if needed, then loads product details through getProductsDetails.
	 * Failures before the query starts report nativeCheckProductsStateFailedCallback(false), while
	 * a query that returns a failure reports true.
	 */
	public void CheckProductsState()
	{
		if( mHelper == null )
		{
			String Key = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);
		
			mHelper = new IabHelper(m_MainActivity, mHandler, Key);
			mHelper.enableDebugLogging( AppConfig.isDebugEnabled() );
			
			try
			{
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
				{
					public void onIabSetupFinished(IabResult result)
					{	                     
				    	if( AppConfig.isDebugEnabled() )
					    {
					    	Log.d(DEBUG_TAG, "Setup finished.");
				        }

				        if (!result.isSuccess())
				        {
				            // Oh noes, there was a problem.
				        	if(AppConfig.isDebugEnabled())
				        	{
				        		Log.e(DEBUG_TAG, "Problem setting up in-app billing: " + result);
				        	}
				        	// The native failure callback is made only when native mode is
				        	// enabled; otherwise the failure is only logged.
				        	if (AppConfig.isNativeEnabled())
				        	{
				        		IAPManager.nativeCheckProductsStateFailedCallback(false);
				        	}
				        }
				        else
				        {
				        	// Have we been disposed of in the meantime? If so, quit.
				        	if (mHelper == null)
				        	{
				        		if( AppConfig.isDebugEnabled() )
				        		{
				        			Log.e(DEBUG_TAG, "mHelper has been disposed in the meantime.");
				        		}
				        		return;
				        	}
					    	
				        	if( !mHelper.mSetupDone )
				        	{
				        		if (AppConfig.isDebugEnabled())
				        		{
				        			Log.e(DEBUG_TAG, "mHelper setup failed.");
				        		}
				        	}
				        	else
				        	{
				        		if(AppConfig.isDebugEnabled())
				        		{
				        			Log.d(DEBUG_TAG, "connectToService successful.");
				                }			        		
				                // Set before the details query runs, which enables
				                // PlatformPurchaseCallback for this helper.
				                m_bIsInitSuccess = true;
				                getProductsDetails();
				        	}
				        }//if (!result.isSuccess())
				        
				    }//public void onIabSetupFinished(IabResult result)
				});//mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		
			}//try
			catch(Exception e)
			{
				if (AppConfig.isDebugEnabled())
				{
	    			Log.e(DEBUG_TAG, Log.getStackTraceString(e));
	    		}
	    		if (AppConfig.isNativeEnabled())
	    		{
	    			IAPManager.nativeCheckProductsStateFailedCallback(false);
	    		}
			}//catch(Exception e)
		}//if( mHelper == null )
		else
		{
			getProductsDetails();
		}
	}

	/**
	 * Resets the success flag along with the helper, so PlatformPurchaseCallback stops consuming
	 * until a new setup succeeds.
	 */
	private void CleanupIABHelper()
	{
		m_bIsInitSuccess = false;
		
		if (mHelper != null)
		{
			// disposeWhenFinished lets an operation that is already running complete; setting
			// mHelper to null is what makes its listener return early.
			mHelper.disposeWhenFinished();
		}
		mHelper = null;
	}	

	/**
	 * Asks for full details of every id in m_pIAPIids and turns them into price strings in id
	 * order. On success it notifies IAPManager and, in native mode, pushes the currency and
	 * prices, then saves them.
	 */
	private void getProductsDetails()
	{
		try
		{
			mHelper.queryInventoryAsync(true, Arrays.asList(m_pIAPIids), null, new IabHelper.QueryInventoryFinishedListener()
			{
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
				{
					Log.d(DEBUG_TAG, "getProductsDetails finished.");
					
					// Have we been disposed of in the meantime? If so, quit.
			        if (mHelper == null)
			        {
			        	Log.e(DEBUG_TAG, "mHelper has been disposed in the meantime.");
			        	return;
			        }
			        
			        if (result.isFailure())
			        {
			            // handle error
			        	if(AppConfig.isDebugEnabled())
			        	{
			        		Log.e(DEBUG_TAG, "Failed getProductsDetails: " + result);
			        	}
			        	if(AppConfig.isNativeEnabled())
			        	{
			        		IAPManager.nativeCheckProductsStateFailedCallback(true);
			        	}
			        }
			        else 
			        {
			        	// Called as soon as the query succeeds, before the prices below are built.
			        	IAPManager.onRestoreSucceded();
			        	
			        	// The prices array is allocated once, with empty strings; an id whose
			        	// details are missing keeps its previous or empty value.
			        	if(m_pIAPPrices == null)
						{
			        		m_pIAPPrices = new String[m_pIAPIids.length];	
							for(int i = 0; i < m_pIAPPrices.length; i++)
							{
								m_pIAPPrices[i] = new String("");
							}
						}
			        	
			        	String currencyCode = "";
			        	for( int i = 0; i < m_pIAPPrices.length; i++)
						{
			        		SkuDetails productDetails = inventory.getSkuDetails(m_pIAPIids[i]);
			        		
			        		if(productDetails != null)
			        		{
			        			// Converts micro-units into a decimal amount: 1990000 micros gives
			        			// 1.99, formatted as "1.99". String.format uses the default
			        			// locale, so the decimal separator can be a comma.
			        			double price = productDetails.getPriceAmountMicros() / 1000000.0;
			        			
			        			// An amount of 0 falls back to the store's own formatted price
			        			// string.
			        			if(price == 0.0)
			        			{
			        				m_pIAPPrices[i] = productDetails.getPrice();
			        			}
			        			else
			        			{
			        				m_pIAPPrices[i] = String.format("%.2f", price);
			        			}
			        			// Whichever product comes last with details sets the currency; if
			        			// none has details, the native side receives an empty string.
			        			currencyCode = m_szCurrency = productDetails.getPriceCurrencyCode();
			        		}
						}
			        	
			        	// The native calls go in this order: currency, prices, success, local
			        	// save, then the dev-payload flush.
			        	if(AppConfig.isNativeEnabled())
			        	{
			        		IAPManager.nativeSetCurrencyCallback(currencyCode);
			        		IAPManager.nativeSetPricesCallback(m_pIAPPrices);
			        		IAPManager.nativeCheckProductsStateSuccesCallback();
			        		IAPManager.nativeSaveLocalPricesAndCurrency();
			        		
			        		// Flush dev payload
			        		IAPManager.nativeFlushDevPayloadTransactions();
			        	}
			        }
				}//public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
			});
		}//try
		catch(Exception e)
		{
			// A failure to start the query is reported with false, like the setup failures in
			// CheckProductsState.
			if (AppConfig.isDebugEnabled())
			{
    			Log.e(DEBUG_TAG, Log.getStackTraceString(e));
    		}
    		if (AppConfig.isNativeEnabled())
    		{
    			IAPManager.nativeCheckProductsStateFailedCallback(false);
    		}
		}//catch(Exception e)
	}//private void getProductsDetails()

	/**
	 * Starts the store's purchase flow for one SKU with request code 0 and the caller's payload.
	 * The flow finishes only after the host activity forwards its result through onActivityResult,
	 * which passes it to the helper and then to mPurchaseFinishedListener. Any exception thrown
	 * while starting reports code 5 for the product.
	 */
	public void MakeRequestPurchase(final String product, final String payload)
	{
		if(AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG, "MakeRequestPurchase() : sku = " + product + ", developerPayload = " + payload);
		}
		
		try
		{
			// checkAccountsPresent always returns true, so this branch does not run while that
			// stays so.
			if( !checkAccountsPresent() )
			{
				IAPManager.PurchaseResponse(product, 5);
			}
			else
			{
				if( mHelper == null )
				{
					String Key = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);
					
					mHelper = new IabHelper(m_MainActivity, mHandler, Key);
					mHelper.enableDebugLogging(AppConfig.isDebugEnabled());
					
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
					{
			            public void onIabSetupFinished(IabResult result)
			            {
			                if( AppConfig.isDebugEnabled() )
			                {
			                	Log.d(DEBUG_TAG, "Setup finished.");
			                }

			                if (!result.isSuccess())
			                {
			                	if(AppConfig.isDebugEnabled())
			                	{
			                	    Log.d(DEBUG_TAG, "Problem setting up in-app billing: " + result);
			                	}
			                }
			                else
			                {
			                	if( mHelper == null )
			                    {
			                    	if(AppConfig.isDebugEnabled())
			                    	{
			                    		Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
			                    	}
			                    }
			                    else 
			                    {
			    	                if( !mHelper.mSetupDone )
			    	                {
			    	                	if(AppConfig.isDebugEnabled())
			    	                	{
			    	                		Log.d(DEBUG_TAG, "mHelper setup failed.");
			    	                	}
			    	                }			    	                
			    	                else
			    	                {
			    	                	if( AppConfig.isDebugEnabled() )
			    		                {
			    		                	Log.d(DEBUG_TAG, "connectToService successful.");
			    		                }
			    		                
			    		                // Set before the flow launches, so a payload parked by
			    		                // this purchase can be consumed later.
			    		                m_bIsInitSuccess = true;
			                            
			    		                try 
			    		                {
											// The outer try does not cover this listener, which
											// runs after MakeRequestPurchase has returned, so the
											// busy-helper case is caught and reported with code 5
											// here.
											mHelper.launchPurchaseFlow(m_MainActivity, product, 0, mPurchaseFinishedListener, payload);
										} 
			    		                catch (IabHelper.IabAsyncInProgressException e) 
			    		                {
			    		                	IAPManager.PurchaseResponse(product, 5);
			    		            		
			    		            		if(AppConfig.isDebugEnabled())
			    		            		{
			    		            			Log.e(DEBUG_TAG, "MakeRequestPurchase crashed!");
			    		            			Log.e(DEBUG_TAG, Log.getStackTraceString(e));
			    		            		}
										}
			    	                }
			    	           }
			                }
			            }
			        }
			);//mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
		}//if( mHelper == null )				
		else
		{
			// With an existing helper, any exception from launching reaches the outer catch below.
			mHelper.launchPurchaseFlow(m_MainActivity, product, 0, mPurchaseFinishedListener, payload);
		}
			
		}
		}//try
		catch(Exception e)
		{
			IAPManager.PurchaseResponse(product, 5);
    		
    		if(AppConfig.isDebugEnabled())
    		{
    			Log.e(DEBUG_TAG, "MakeRequestPurchase crashed!");
    			Log.e(DEBUG_TAG, Log.getStackTraceString(e));
    		}
		}//catch(Exception e)
	}//public void MakeRequestPurchase(final String product, final String payload)

	/**
	 * Sends the cached prices only after a successful details query; before that, nothing is sent.
	 */
	public void GetPricingInfo()
	{
	    if(m_pIAPPrices != null)
	    {
	        IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
	    }
	    else if(AppConfig.isDebugEnabled())
	    {
	        Log.i(DEBUG_TAG, "GetPricingInfo:  m_pIAPPrices is null");
	    }
	}
	
	/**
	 * The host activity has to forward its results here for a purchase flow to finish. Results
	 * that arrive when no helper exists are dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		// Pass on the activity result to the helper for handling
	    if ( mHelper != null )
	    {
	    	mHelper.handleActivityResult(requestCode, resultCode, data);
	    }	    
	}

	/**
	 * Turns the outcome of a purchase flow into a response code for IAPManager. On success, a
	 * non-maintained product with a payload is parked for PlatformPurchaseCallback, one without a
	 * payload is consumed at once, and maintained products are left unconsumed; the receipt then
	 * goes to native code and code 2 is reported.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	    	if( AppConfig.isDebugEnabled() )
	        {
	            Log.d(DEBUG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	        }	        

	        // Empty defaults let the failure branches report a product name even when no Purchase
	        // object came back.
	        String szProduct = new String("");
	        String szReceipt = new String("");
	        String szDeveloperPayload = new String("");
	        if (purchase != null)
	        {
	        	szProduct = purchase.getSku();
	        	szReceipt = purchase.getOriginalJson();	
				szDeveloperPayload = purchase.getDeveloperPayload();
	        }	        
	        
	        // 0: purchase succeeded
	        if (result.getResponse() == 0)
            {
    			IAPManager.IAPProductData product = IAPManager.getProductById(szProduct);
    			 
            	if (product == null)
    			{
            		if(AppConfig.isDebugEnabled())
				    {
				    	Log.e(DEBUG_TAG, "consumeProduct: product not found " + szProduct);
				    }
    			}
    			else if ( !product.isMaintained )
    			{
    				// Parking keyed by payload means a second success with the same payload does
    				// not replace the first stored purchase.
    				if( szDeveloperPayload != null )
    				{
    					if (!m_ToBeConsumedItems.containsKey(szDeveloperPayload))
    					{
    						m_ToBeConsumedItems.put(szDeveloperPayload, purchase);
    					}
    				}
    				else
    				{
    					try
    					{
    						consumeProduct(purchase);
    					}
    					catch (Exception e)
    					{
    						Log.e(DEBUG_TAG, Log.getStackTraceString(e));
    					}
                    }
    			}//if ( !product.isMaintained )
    			else if (AppConfig.isDebugEnabled())
    			{
    				Log.d(DEBUG_TAG, "consumeProduct: product is maintained " + szProduct);
    			} 				
    			
            	if (IAPManager.isNativeEnabled())
        		{	        			
        			// Reads the signature from purchase directly, so this branch relies on
        			// purchase being non-null whenever the response is 0.
        			IAPManager.nativePurchaseReceiptCallback(szReceipt, szProduct, purchase.getSignature());
        		}
	        	
	        	IAPManager.PurchaseResponse(szProduct, 2);
            }
	        // -1005: purchase cancelled
	        else if( result.getResponse()  == -1005)
	        {
	        	// 7: item already owned
	        	if( result.getTriggerResponse() == 7 )
	        	{
	        		IAPManager.PurchaseResponse(szProduct, 9);
	        		IAPManager.nativeForceRestorePurchases();
	        	}
	        	else
	        	{
	        		IAPManager.PurchaseResponse(szProduct, 0);
	        	}
	        }
	        // -1003: purchase verification failed
	        else if( result.getResponse()  == -1003)
	        {
	        	IAPManager.PurchaseResponse(szProduct, 6);
	        }
	        // 7: item already owned
	        else if( result.getResponse()  == 7 )
        	{
	        	IAPManager.PurchaseResponse(szProduct, 9);
        		IAPManager.nativeForceRestorePurchases();
        	}
	        else
	        {
	        	// Any other response, including a null purchase with an unlisted code, reports
	        	// code 5.
	        	IAPManager.PurchaseResponse(szProduct, 5);
	        }
	
	    }// public void onIabPurchaseFinished(IabResult result, Purchase purchase)	    
	};// IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	 
	/**
	 * Restores one SKU only when it is non-empty and its product is maintained: it reports code 7
	 * and raises that product's counter. With ids {"a", "b"} and counters zeroed by the caller,
	 * restoring "b" leaves {0, 1}. An id with no index in m_pIAPIids is reported but not counted.
	 */
	private void RestoreProduct(final String product)
	{
		// Calling isEmpty requires a non-null SKU.
		if( !product.isEmpty() )
		{
		    IAPManager.IAPProductData productData = IAPManager.getProductById(product);  
		    if(productData != null && productData.isMaintained)
		    {            
				IAPManager.PurchaseResponse(product, 7);
				
				int nProductIdx = GetProductIndex(product);
				// GetProductIndex returns -1 for an unknown id, and the bounds test also guards
				// against a counter array shorter than the id list.
				if( nProductIdx >= 0 && nProductIdx < m_pProducstState.length )
				{
					m_pProducstState[nProductIdx] = m_pProducstState[nProductIdx] + 1;
				}
				
				if( AppConfig.isDebugEnabled() )
				{
					Log.i(DEBUG_TAG, "Restoring product " + product);
				}
		    }
		    else if(AppConfig.isDebugEnabled())
		    {
		       Log.i(DEBUG_TAG, "Unable to restore product " + product);
		    }
		}
		else if( AppConfig.isDebugEnabled() )
		{
					Log.i(DEBUG_TAG, "Unable to restore product " + product);
		}
	}
	
	/**
	 * Linear search that returns the first position whose id equals szProduct, or -1 when none
	 * does. It needs szProduct and m_pIAPIids to be non-null.
	 */
	private int GetProductIndex( String szProduct )
	{
		int nProductIdx = -1;
		
		for( int i = 0; i < m_pIAPIids.length; ++i )
		{	
			if( szProduct.equals(m_pIAPIids[i]) )
			{
				nProductIdx = i;
				break;
			}
		}
		
		return nProductIdx;
	}

	/**
	 * Always returns true, so the no-account branches in the callers never run.
	 */
	private boolean checkAccountsPresent()
	{
		return true;
	}
	
	/**
	 * Returns the currency of the last details query, or the IAPManager default before one has
	 * succeeded.
	 */
	public String GetCurrency()
	{
		if(m_szCurrency == null)
		{
			return IAPManager.s_szDefaultCurrency;
		}
		else
		{
			return m_szCurrency;
		}
	}
	
	/**
	 * Reports true at once when there is no public key or activity. Otherwise it uses up one
	 * attempt and builds a license checker whose policy is keyed by the package name and the
	 * device's ANDROID_ID. The three callback methods below each turn an outcome into an
	 * isApplicationInSandboxCallback call.
	 */
	public void isApplicationInSandbox() 
	{    
		String publicKey = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);
		if( publicKey == null || m_MainActivity == null )
		{
			IAPManager.isApplicationInSandboxCallback(true);
		}
		else
		{
			// Decremented before the check rather than on failure, so every run, including the
			// first, counts toward the retry limit.
			m_nLicenseValidationAttempts--;
			
			String deviceId = Settings.Secure.getString(m_MainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            try
            {
				mChecker = new LicenseChecker(m_MainActivity, new ServerManagedPolicy(m_MainActivity, new AESObfuscator(SALT, m_MainActivity
						.getPackageName(), deviceId)), publicKey);
				
            	mChecker.a(this);
            }
            catch (NullPointerException e)
            {
				// A NullPointerException while building or starting the checker is only logged.
				if ( AppConfig.isDebugEnabled() )
				{
	    			Log.e(DEBUG_TAG, Log.getStackTraceString(e));
	    		}
			}
		}
	}

	/**
	 * Only an allowed license reports false; every other outcome reports true.
	 */
	@Override
	public void allow(int policyReason) 
	{
		IAPManager.isApplicationInSandboxCallback(false);
	}

	@Override
	public void applicationError(int errorCode) 
	{
		IAPManager.isApplicationInSandboxCallback(true);
	}

	/**
	 * A retry reason with attempts left runs a new check instead of reporting; see
	 * m_nLicenseValidationAttempts for the count.
	 */
	@Override
	public void dontAllow(int policyReason) 
	{
		// 291: the license server asked for a retry
		if ( policyReason == 291 && m_nLicenseValidationAttempts > 0 ) 
		{			
			isApplicationInSandbox();
		}
		else 
		{
			IAPManager.isApplicationInSandboxCallback(true);
		}		
	}

	/**
	 * Shares the restore flag with RestorePurchases, so at most one of the two runs at a time. The
	 * first array is matched against each purchase's developer payload, and the second supplies,
	 * by position, the value passed to nativePayloadResumeBuyProduct; the callee's parameter names
	 * follow that order, not these ones.
	 */
	public void ValidateTransactionsForPayloads( String[] asIapIds , String[] asDevPayloads )
	{
		if( !m_bRestoringPurchases )
		{
			m_bRestoringPurchases = true;
		
			if(AppConfig.isDebugEnabled())
			{				
				Log.d(DEBUG_TAG, "ValidateTransactionsForPayloads()");		
			}
	
			if( !checkAccountsPresent() )
			{
				// accounts are not present, nothing to do
				m_bRestoringPurchases = false;
			}
			else
			{
				// Arrays.asList wraps the arrays without copying, so the listener sees the
				// caller's arrays as they are when it runs.
				final List<String> payloadIds = Arrays.asList(asIapIds);
				final List<String> devPayloads = Arrays.asList(asDevPayloads);
				
				if( AppConfig.isDebugEnabled() )
				{
					for ( final String payload : payloadIds ) 
					{
						Log.d(DEBUG_TAG, String.format("payload JAVA : %s", payload) );
					}
				}			
			
				// Same lazy setup as RestorePurchases, continuing in
				// purchaseHistoryForDevPayloads.
				if( mHelper == null )
				{
					String Key = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);
					mHelper = new IabHelper(m_MainActivity, mHandler, Key);
					mHelper.enableDebugLogging(AppConfig.isDebugEnabled());
					
					try
					{
						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {   
							
							public void onIabSetupFinished(IabResult result)
					                {
					                    if(AppConfig.isDebugEnabled())
					                    {
					                        Log.d(DEBUG_TAG, "Setup finished.");
					                    }
					
					                if (!result.isSuccess()) 
					                {
					                    	// Oh noes, there was a problem.
					                	if(AppConfig.isDebugEnabled())
					                	{
					                	    	Log.e(DEBUG_TAG, "Problem setting up in-app billing: " + result);
					                	}
					                	m_bRestoringPurchases = false;
					                    return;
					                }
					
					                // Have we been disposed of in the meantime? If so, quit.
					                if (mHelper == null)
					                {
					                    if(AppConfig.isDebugEnabled())
					                    {
					                        Log.e(DEBUG_TAG, "mHelper has been disposed in the meantime.");
					                    }
					                    return;
					                }
					
					                if( !mHelper.mSetupDone )
					                {
					                    if(AppConfig.isDebugEnabled())
					                    {
					                        Log.e(DEBUG_TAG, "mHelper setup failed.");
					                    }
					                    return;
					                }
					                else
					                {
					                    if(AppConfig.isDebugEnabled())
					                    {
					                        Log.d(DEBUG_TAG, "connectToService successful.");
					                    }
					
					                    // Set before the history query, so payloads parked by it
					                    // can later be consumed.
					                    m_bIsInitSuccess = true;
					
					                    purchaseHistoryForDevPayloads(payloadIds,devPayloads);
					                }
					            }
					        });
					}//try
					catch(IllegalArgumentException e)
					{
						if(AppConfig.isDebugEnabled())
						{
							Log.d(DEBUG_TAG, Log.getStackTraceString(e));
						}
					}
				}
				else 
				{
					purchaseHistoryForDevPayloads(payloadIds,devPayloads);
				}
			}
		}// if( !m_bRestoringPurchases )
	}
	
	/**
	 * Checks owned purchases against the pending payload list in two passes. First, any pending
	 * payload that no purchase carries is deleted on the native side. Then each purchase with a
	 * matching payload is parked or restored and resumed. Unmatched non-maintained purchases are
	 * consumed, while unmatched maintained ones are neither restored nor counted.
	 */
	private void purchaseHistoryForDevPayloads(final List<String> devPayloads, final List<String> gameSpecificData)
	{
		if( AppConfig.isDebugEnabled() )
	        {
	            Log.d(DEBUG_TAG, "purchaseHistoryForDevPayloads()");
	        }
		
		try 
		{
	    	mHelper.queryInventoryAsync ( new IabHelper.QueryInventoryFinishedListener() 
			{
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	            	{	
					if( AppConfig.isDebugEnabled() )
						{
	            	        Log.d(DEBUG_TAG, "purchaseHistoryForDevPayloads finished.");
					}	
			
	            	    if( mHelper == null )
	            	    {
	            	    	if( AppConfig.isDebugEnabled() )
						    {
	            	        Log.e(DEBUG_TAG, "mHelper has been disposed in the meantime.");
	            	    	}
	            	        return;
	            	    }
			        
				    if( result.isFailure() )
				    {
	            	    	Log.e(DEBUG_TAG, "Failed to query inventory: " + result);
	            	    	m_bRestoringPurchases = false;
				    }
				    else
				    {
		           	        Log.d(DEBUG_TAG, "purchaseHistoryForDevPayloads was successful.");	                    
		                
		                	// Only matched maintained purchases are counted back below, so after
		                	// SavePrefs an unmatched maintained product is stored as 0.
		                	for( int i = 0 ; i < m_pProducstState.length; i++)
	                    	{
	                    	    m_pProducstState[i] = 0; 
	                    	}
	                	
					if( AppConfig.isDebugEnabled())
					{
		                	Log.d(DEBUG_TAG, "print purchases START");
					}	    

					final List<Purchase> purchases = inventory.getAllPurchases();
	                	
	                	// first erase Dev Payloads that are not queried by purchase history
	                	boolean devPayloadFound = false;
					// With pending payloads ["p1", "p2"] and purchases carrying "p2" and "x", only
					// "p1" is found in no purchase and is deleted.
					for(final String devPayload : devPayloads )
					{
						devPayloadFound = false;
					    for (final Purchase purchase : purchases ) 
					    {
						final String payload = purchase.getDeveloperPayload();
						// Purchases without a payload never match a pending one.
						if(payload != null)
						{
						    devPayloadFound = devPayloadFound || devPayload.equals(payload);
					    }
					}
					    if(!devPayloadFound)
	            	    {
	            	        IAPManager.nativeDeleteDevPayload(devPayload);
	                	}	                    
				}
				                
					// Reset for each purchase. When nothing matches it ends equal to the list
					// size, but it is read only on a match.
					int devPayloadPos = 0;
	                	for (final Purchase purchase : purchases ) 
				    {
					final String szProductName = purchase.getSku();
					final String szReceipt = purchase.getOriginalJson();
					final String szSignature = purchase.getSignature();                 
					final String szDeveloperPayload = purchase.getDeveloperPayload();	
					    
					if( AppConfig.isDebugEnabled() )
					{
					    Log.d(DEBUG_TAG, "szProductName = " + szProductName );
					    Log.d(DEBUG_TAG, "szReceipt = " + szReceipt );
					    Log.d(DEBUG_TAG, "szSignature = " + szSignature );
					    Log.d(DEBUG_TAG, "szDeveloperPayload = " + szDeveloperPayload );
					}

					boolean bPayLoadFound = false;
					devPayloadPos = 0;
					for ( final String payload : devPayloads ) 
	                	    {
						if(payload.equals(szDeveloperPayload) )
						{
						    bPayLoadFound = true;
	            	    	    break;
					}
					    devPayloadPos++;
				}

				IAPManager.IAPProductData product = IAPManager.getProductById(szProductName);
				    if (product == null)
	            	    {
	            	    	if(AppConfig.isDebugEnabled())
					    {
					        Log.e(DEBUG_TAG, "DevPayloads: product not found " + szProductName);
		        			    }
				    }
	            	    else if( bPayLoadFound )
				    {
					if ( !product.isMaintained )
					{
						if (!m_ToBeConsumedItems.containsKey(szDeveloperPayload))
						{
							m_ToBeConsumedItems.put(szDeveloperPayload, purchase );
						}
					}
					else
					{
						if(AppConfig.isDebugEnabled())
						{
							Log.d(DEBUG_TAG, "DevPayloads: product is maintained " + szProductName);
						}
								
						RestoreProduct(szProductName);
					}						
							
					// Continuing the example, "p2" sits at position 1, so the second list's entry
					// at position 1 is passed on. This call, unlike the receipt callback, is not
					// gated on native mode.
					IAPManager.nativePayloadResumeBuyProduct(szProductName,szDeveloperPayload,gameSpecificData.get(devPayloadPos));
			        	if (IAPManager.isNativeEnabled())
			        	{	        			
			        		IAPManager.nativePurchaseReceiptCallback(szReceipt, szProductName, szSignature);
	        		    }		    
					IAPManager.PurchaseResponse( szProductName, 2 );					
				    }// else if( bPayLoadFound )
				    else if ( !product.isMaintained )
				    {
					// Normal consume
					Log.d(DEBUG_TAG, "DevPayloads: product failed consumption " + szProductName);
					try
					{
					    consumeProduct(purchase);
					}
					catch (Exception e)
					{
					    e.printStackTrace();
					}
				    }
				}// for (final Purchase purchase : purchases )
				    
					if( AppConfig.isDebugEnabled() )
					{
				        Log.d(DEBUG_TAG, "print purchases END");
					}

				    // Persists the rebuilt counters and then reopens restore and validation to new
				    // calls.
				    SavePrefs();
	                	m_bRestoringPurchases = false;
				}
			}
	    	} );
		}
		catch( Exception e )
		{
			// Any exception while starting the query clears the flag, so the next restore or
			// validation can run.
			if( AppConfig.isDebugEnabled() )
			{
	            Log.e(DEBUG_TAG, Log.getStackTraceString(e));
	        }
	        m_bRestoringPurchases = false;
		}
	}
	
	/**
	 * Starts an asynchronous consume whose result is only logged; it touches neither the parked
	 * map nor the native payload store. Callers catch the declared busy exception and only log it,
	 * so a consume started while the helper is busy is dropped here.
	 */
	private void consumeProduct( final Purchase purchase ) throws IabHelper.IabAsyncInProgressException
	{
		mHelper.consumeAsync( purchase , new IabHelper.OnConsumeFinishedListener() 
		{
			public void onConsumeFinished(final Purchase purchase, final IabResult result) 
			{
				if( AppConfig.isDebugEnabled() )
				{
					Log.d(DEBUG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				}

				// A disposed helper means the session ended while the consume was pending, so
				// nothing more is done.
				if (mHelper == null)
				{
					return;
				}

				if ( result.isSuccess() ) 
				{
					if( AppConfig.isDebugEnabled() )
					{
						Log.d(DEBUG_TAG, "Consumption successful. Provisioning.");
					}
				}
			}
		});
	}

	/**
	 * Consumes the purchase parked under devPayload, but only while a helper exists and a setup
	 * succeeded. A null or unknown payload does nothing beyond an optional log. On success the
	 * entry leaves the map and the native payload is deleted; on failure or a busy helper the
	 * entry stays, so a later call can retry.
	 */
	public void PlatformPurchaseCallback(final String devPayload)
	{
		if(mHelper != null && m_bIsInitSuccess)
	    	{
			if (devPayload == null)
				return;

			Purchase purchaseObj = m_ToBeConsumedItems.get(devPayload);
			
			if (purchaseObj == null)
	        {
				if ( AppConfig.isDebugEnabled() )
				{
					Log.d(DEBUG_TAG, "Purchase for payload " + devPayload + " is NULL");
				}
	        }
	        else
	        {
	        	try 
		    	{
	        		if ( AppConfig.isDebugEnabled() )
	    			{
	        			Log.d(DEBUG_TAG, "Will consume purchase for payload " + devPayload);
	    			}
	        		
	        		mHelper.consumeAsync(purchaseObj, new IabHelper.OnConsumeFinishedListener() 
	    			{
						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) 
						{
	            
							if( mHelper == null ) return;
							
	                        if( AppConfig.isDebugEnabled() && purchase != null )
	                        {
	                            Log.d(DEBUG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	                        }
	                        
							if (result.isSuccess()) 
							{
								if( AppConfig.isDebugEnabled() )
								{
									Log.d(DEBUG_TAG, "Consumption successful. Provisioning.");
								}
								
								// The payload is removed from both stores only after the store
								// confirms the consume, so a failed consume leaves the purchase
								// ready for another attempt.
								m_ToBeConsumedItems.remove(devPayload);
								IAPManager.nativeDeleteDevPayload(devPayload);
							}
							else 
							{
								if( AppConfig.isDebugEnabled() )
								{
									// handle error
									Log.e(DEBUG_TAG, "Consumption failed.");
								}
							}
						}
					} );
	    		} 
	    		catch (IabHelper.IabAsyncInProgressException e) 
	    		{
	    			// A busy helper leaves the purchase parked; only a log line records that the
	    			// consume did not start.
	    			if ( AppConfig.isDebugEnabled() )
	    			{
	    	    			Log.e(DEBUG_TAG, Log.getStackTraceString(e));
	    	        }
	    		}
		    }
	    }
	}
}
