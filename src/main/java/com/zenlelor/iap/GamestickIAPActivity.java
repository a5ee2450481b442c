/*
 * Connects the app's in-app purchase manager (IAPManager) to a database service, which lists items
 * for sale, runs purchases and reports owned items through callbacks on this object. Initialize
 * must run first. It stores the activity, creates the service with this object as its listener,
 * reads the product name list and loads a stored purchase count for each product. InitProductInfos
 * fills each product's text from string resources and asks for the sale list. The callback for
 * that list caches the items and currency used by GetPricingInfo, IsProductAvailable and
 * MakeRequestPurchase. The purchase and restore callbacks update the counts, save them and report
 * each product's state to IAPManager.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.priberio.gamestick.databaseinterfaceservice.Achievements;
import com.priberio.gamestick.databaseinterfaceservice.AppItems;
import com.priberio.gamestick.databaseinterfaceservice.DatabaseInterfaceService;
import com.priberio.gamestick.databaseinterfaceservice.LeaderboardData;
import com.priberio.gamestick.downloadservice.DownloadService;

import java.io.InputStream;
import java.util.Vector;

/**
 * Acts as the listener for the database service built in Initialize. The download listener methods
 * and the achievement, analytics, leaderboard and save-state callbacks only log.
 */
public class GamestickIAPActivity implements DatabaseInterfaceService.IJavaDatabaseInterfaceResponse, DownloadService.IDownloadResponse
{	
	private static final String DEBUG_TAG = "[NwIAPLib][Java][GamestickIAPActivity]";
	/**
	 * Name of the preferences file. Inside it, each key is a product name from m_pIAPIids and each
	 * value is that product's purchase count.
	 */
	private static final String IAP_GAMESTICK_PREFS  = "IAP_GAMESTICK";
    /**
     * Separator inside product names that comes before the numeric store id, as in "pack.item.id7"
     * whose store id is "7".
     */
    private static final String ID_KEY = ".id";
	
	/**
	 * Items from the last items-for-purchase response. It stays null until that callback runs, and
	 * GetPricingInfo and IsProductAvailable treat null as having no items.
	 */
	private Vector<AppItems.AppItem>	m_itemsList = null;
	
	/**
	 * Item costs in the same order as m_itemsList, filled by GetPricingInfo.
	 */
	private String[] 					m_pIAPPrices 	 = null;
	/**
	 * Product names from IAPManager.getIAPList. Their order sets the index order of
	 * m_pProducstState.
	 */
	private String[] 					m_pIAPIids    	 = null;	
    /**
     * Purchase count per product, at the same index as m_pIAPIids. It is loaded from preferences,
     * raised by purchase callbacks and rebuilt by restore.
     */
    private int[]						m_pProducstState = null;
    /**
     * Currency of the first listed item. While it is null, GetCurrency returns the default
     * currency.
     */
    private String						m_szCurrency	 = null;
    
	
	private Activity 					m_MainActivity = null;
	private DatabaseInterfaceService 	m_databaseService = null;
	
	//!////////////////////////////////////////////////////////////////////////
	//					-- IMPLEMENTATION --							//!
	//!////////////////////////////////////////////////////////////////////////
	//!////////////////////////////////////////////////////////////////////////
    public GamestickIAPActivity()
	{
	    
	}

	//!////////////////////////////////////////////////////////////////////////
	public void Initialize( Activity _MainActivity  )
    {
		
		if (AppConfig.isDebugEnabled())
			Log.d(DEBUG_TAG , DEBUG_TAG + "/ Initialize()");
		
		m_MainActivity = _MainActivity;
		
        // The service is created before the product list is read and gets this object as its
        // listener, so every response comes back through the callbacks below.
        m_databaseService = new DatabaseInterfaceService(m_MainActivity, this);
        
        m_pIAPIids = IAPManager.getIAPList();
        
        if (m_pIAPIids == null)
        {
        	
        	// With no product list, LoadPrefs is skipped and m_pProducstState stays null. Because
        	// of that, checkProductsStateCallback only logs an error.
        	AppConfig.s_bDisableMarket = true;

        }
        else
        {	
        	// LoadPrefs needs both m_MainActivity and m_pIAPIids, and both are set at this point.
        	LoadPrefs();
        }
    }
	
	//!////////////////////////////////////////////////////////////////////////
    public void CleanUp()
    {
        // After this call, any method that uses the activity or the service needs Initialize
        // again. m_itemsList and m_szCurrency are not cleared, so IsProductAvailable and
        // GetCurrency keep answering from the last response.
        m_MainActivity  = null;
        m_databaseService = null;
        m_pIAPPrices  = null;
        m_pIAPIids     = null;
        m_pProducstState = null;       
    }

    //!////////////////////////////////////////////////////////////////////////
    public void InitProductInfos()
    {
        // the string ids (reduced ids) of the items that we want queried for details
        String[] productAriticlesReducedId	= new String[IAPManager.getProducts().size()];
        // Every array is sized to the full product count. The detail arrays are passed on only
        // when every product was complete, so every slot is filled by then.
        String[] productAriticlesId			= new String[IAPManager.getProducts().size()];
        // corresponding titles of our items
        String[] productAriticlesTitles			= new String[IAPManager.getProducts().size()];
        String[] productAriticlesDescriptions	= new String[IAPManager.getProducts().size()];
        // corresponding prices
        String[] productAriticlesPrices			= new String[IAPManager.getProducts().size()];

        boolean isDetailsObtainedSuccessfully = true;
        int j = 0;
        for (IAPManager.IAPProductData product : IAPManager.getProducts())
        {
        	int id;
            // Looks up a string resource named after reduced_id. For example, reduced_id "coins"
            // looks up "coins_title". A result of 0 means no such resource, and the product keeps
            // its earlier title.
            id = IAPManager.getIdentifier(product.reduced_id + "_title", "string");
            if( id == 0)
            {
            	// Missing resources are logged only when the native side is disabled.
            	if (!IAPManager.isNativeEnabled())
            		Log.e(DEBUG_TAG, "String " + product.reduced_id + "_title" + " not found. Make sure you added strings_iap _products.xml in res/values folder");
            }
            else
            {
                product.title = m_MainActivity.getString(id);
            }

            id = IAPManager.getIdentifier(product.reduced_id + "_description", "string");
            if( id == 0)
            {
            	if (!IAPManager.isNativeEnabled())
            		Log.e(DEBUG_TAG, "String " + product.reduced_id + "_description" + " not found. Make sure you added strings_iap _products.xml in res/values folder");
            }
            else
            {
                product.description = m_MainActivity.getString(id);
            }

            id = IAPManager.getIdentifier(product.reduced_id + "_price", "string");
            if( id == 0)
            {
            	if (!IAPManager.isNativeEnabled())
            		Log.e(DEBUG_TAG, "String " + product.reduced_id + "_price" + " not found. Make sure you added strings_iap _products.xml in res/values folder");
            }
            else
            {
                product.price = m_MainActivity.getString(id);
            }
            // The flag only turns false and never back to true. Once any product lacks a field,
            // including an id set elsewhere, later products are not copied and
            // setAllIAPProductDetails is never reached.
            isDetailsObtainedSuccessfully = isDetailsObtainedSuccessfully && ( product.reduced_id != null && product.id != null && product.title != null && product.description != null && product.price != null );

            if (isDetailsObtainedSuccessfully)
            {
            	productAriticlesReducedId[j] = product.reduced_id;
            	productAriticlesId[j] = product.id;
                productAriticlesTitles[j] = product.title;
                productAriticlesDescriptions[j] = product.description;
                productAriticlesPrices[j] = product.price;
                j++;
            }
        }

        if (isDetailsObtainedSuccessfully)
        {
            // Passes the five arrays, which all share one index order, so entry j of each
            // describes the same product.
            IAPManager.setAllIAPProductDetails(productAriticlesId, productAriticlesReducedId, productAriticlesPrices, productAriticlesTitles, productAriticlesDescriptions, " ", " ");            

            // Asks for the sale list only after the details are set. The answer arrives in
            // InAppPurchase_GetItemsForPurchase_Response.
            m_databaseService.getItemsForPurchase(0);
        }
        else
        {
        	if (AppConfig.isDebugEnabled())
        		Log.e(DEBUG_TAG, "IAP Products not set up properly");
        }
        
        // Dumps every product, complete or not, so missing resources can be seen in debug builds.
        if (AppConfig.isDebugEnabled())
        { 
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
    }

    //!////////////////////////////////////////////////////////////////////////
    public void checkProductsStateCallback()
    {
        // Reports the stored counts without contacting the service. It is used when
        // restoreDatabase finds no connection and when a purchased-items request fails.
        if (m_pIAPIids != null && m_pProducstState != null)
        {
        	for (int i = 0; i < m_pIAPIids.length; i++)
            {
            	IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
            	//prevent a null with logging and stop if it occurs
            	if( product == null )
            	{
            		if (AppConfig.isDebugEnabled())
            			Log.w(DEBUG_TAG, DEBUG_TAG + "/ checkProductsStateCallback - Could not get product for id: " + m_pIAPIids[i]);
            		// A product name that IAPManager cannot find is skipped, and the rest of the
            		// list is still reported.
            		continue;
            	}
            	
            	//make sure this product is enabled for IAP update
                if (product.isMaintained == false)
                    continue;

                // Sends code 2 when the stored count is above zero and code 3 otherwise.
                IAPManager.PurchaseResponse(m_pIAPIids[i], m_pProducstState[i] > 0 ? 2:3);

                if (AppConfig.isNativeEnabled() && m_pProducstState[i] > 0)
                {
                	// A restore callback to native code is sent only for products with a count
                	// above zero.
                	IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
                }
            }
        }
        else
        {
        	if (AppConfig.isDebugEnabled())
        		Log.e(DEBUG_TAG, DEBUG_TAG + "/ checkProductsStateCallback - Local Purchase Restore failed");
        }
    }

    //!////////////////////////////////////////////////////////////////////////
    public void LoadPrefs()
    {
    	// Stays true when the preferences or the product list are unavailable, and then the counts
    	// are zeroed below.
    	boolean bShouldInit = true;
    	
        SharedPreferences pref = m_MainActivity.getSharedPreferences(IAP_GAMESTICK_PREFS, Context.MODE_PRIVATE);
        if (pref != null)
        {
        	if ( m_pIAPIids != null )
        	{		
        		bShouldInit = false;
            
        		// The array is allocated only once. Later loads reuse it and keep the length of
        		// the first list.
        		if ( m_pProducstState == null )
        			m_pProducstState = new int[m_pIAPIids.length];
            
        		for (int i = 0; i < m_pIAPIids.length; i++)
        		{
        			// A name with no saved value reads as 0.
        			m_pProducstState[i] = pref.getInt( m_pIAPIids[i], 0);
        			Log.d(DEBUG_TAG, DEBUG_TAG + "/ m_pProducstState[" + i + "] = " + m_pProducstState[i]);
        		}
        	}
        }
       
        // Fallback path: every count starts at zero.
        if ( bShouldInit )
        {
        	if ( m_pProducstState == null )
        		m_pProducstState = new int[m_pIAPIids.length];
            
        	for (int i = 0; i < m_pIAPIids.length; i++)
        	{
        		m_pProducstState[i] = 0;
        	}
        }
        
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG,DEBUG_TAG + "/ Loading IAP Purchase Data: bShouldInit = " + bShouldInit);
    }

    //!////////////////////////////////////////////////////////////////////////
    public void SavePrefs()
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG,DEBUG_TAG + "/ Savind IAP Purchase data");
    	
    	// Writes every count under its product name. commit() writes synchronously, so the values
    	// are stored before the method returns.
    	SharedPreferences pref = m_MainActivity.getSharedPreferences(IAP_GAMESTICK_PREFS, Context.MODE_PRIVATE);
    	if (pref != null)
    	{
    		SharedPreferences.Editor editor = pref.edit();
            if ( m_pIAPIids != null )
            {
		    	// The count array has the same length as m_pIAPIids because LoadPrefs allocated it
		    	// from that list.
		    	for (int i = 0; i < m_pIAPIids.length; i++) 
		    		editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
            }
		    editor.commit();
    	}
    }
    //!////////////////////////////////////////////////////////////////////////
    public String GetProductID(String szProductName)
    { 
    	String szProductID = "";
    	// Example: for "pack.item.id7", indexOf finds index 9, 9 + 3 = 12 is less than 13, so the
    	// result is "7". For "pack.item.id" the test 12 < 12 fails and the result is "".
    	int dotIndex = szProductName.indexOf(ID_KEY, 0);
        
    	if (dotIndex + ID_KEY.length() < szProductName.length())
    	{
    		szProductID = szProductName.substring(dotIndex + ID_KEY.length());
    	}
    	
    	return szProductID;
    }
    
    public String GetProductName(String szProductID)
    {
        String szProductName = "";
        // Reverses GetProductID. For id "7" the key is ".id7". The match uses contains, so the
        // first product in list order whose id includes the key wins, and "" is returned when none
        // matches.
        String szIDKey = ID_KEY + szProductID;
        
        for (IAPManager.IAPProductData product : IAPManager.getProducts())
        {
            if (product.id.contains(szIDKey))
            {
                szProductName = product.id;
                break;
            }
        }
        
        return szProductName;
    }

    
  //!////////////////////////////////////////////////////////////////////////
    /// Index of the first entry of m_pIAPIids that equals szPurchasedID, or -1
    private int GetProductIndex(String szPurchasedID)
    {
    	int nProductIdx = -1;
    	
    	// The match is case-sensitive, and m_pIAPIids must not be null here.
    	for (int i = 0; i < m_pIAPIids.length; i++)
        {
     	   if (szPurchasedID.equals(m_pIAPIids[i]))
     	   {
              nProductIdx = i;
              break;
     	   }
        }
        return nProductIdx;
    }
    
    //!////////////////////////////////////////////////////////////////////////
    public void GetPricingInfo()
    {
    	// A null list leaves the earlier prices in place. An empty list clears the prices and
    	// sends nothing to IAPManager.
    	if (m_itemsList != null)
    	{
        	if (m_itemsList.size() > 0)
        	{
        		m_pIAPPrices = new String[m_itemsList.size()];
        		
        		for(int i = 0; i<m_itemsList.size(); i++)
        		{
        			// Prices follow the service's item order, not the order of m_pIAPIids.
        			m_pIAPPrices[i] = m_itemsList.get(i).getCost();
        		}
        	}
        	else m_pIAPPrices = null;
        	
           	if (m_pIAPPrices != null)
               IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
    	}
    }
 
    //!////////////////////////////////////////////////////////////////////////
    public String GetCurrency()
    {
        return(m_szCurrency == null ? IAPManager.s_szDefaultCurrency : m_szCurrency);
    }
    
    //!////////////////////////////////////////////////////////////////////////
    /// Returns true if the product is available for purchase at this time on this user's store.
    public boolean IsProductAvailable(String szProductName)
    {  
       boolean bIsAvailable = false;
       
       if (m_itemsList != null)
       {
    	   for(int i = 0; i< m_itemsList.size(); i++)
    	   {
    		   // Compares case-insensitively with the service's item ids. MakeRequestPurchase
    		   // passes the numeric id from GetProductID here, not the full name.
    		   if (m_itemsList.get(i).getId().toLowerCase().equals(szProductName.toLowerCase()))
    		   {
    			   bIsAvailable = true;
    			   break;
    		   }
    	   }
       }
       
       return bIsAvailable;
    }
    
    
    public void MakeRequestPurchase(String szProductName)
    {
    	String szProductID = GetProductID(szProductName);
    	
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG,DEBUG_TAG+ "/ MakeRequestPurchase() : szProductName = " + szProductName + " szProductID = " + szProductID);
  
        // This also fails before the sale list has arrived. In that case code 5 goes back at once
        // under the full name, and the service is not called.
        if (IsProductAvailable(szProductID) == false)
        {
       	    IAPManager.PurchaseResponse(szProductName, 5);
        }
        else
        {
        	if (AppConfig.isDebugEnabled())
        		Log.d(DEBUG_TAG,DEBUG_TAG + "/ InAppPurchase_PurchaseItem() : " + szProductID);
        	
        	// The id is passed both as text and as a number. An id that is not numeric makes
        	// parseInt throw NumberFormatException. The result arrives in
        	// InAppPurchase_PurchaseItem_Response.
        	m_databaseService.purchaseItem(szProductID, Integer.parseInt(szProductID));
        }
    }

    @Override
    public void InAppPurchase_PurchaseItem_Response(boolean bSuccess, int arg1)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG,"GamestickIAPActivity/ InAppPurchase_PurchaseItem_Response: " + bSuccess + " for product " + arg1);
    	
    	// Maps the numeric id back to a full name. For example, 7 looks for a product id that
    	// contains ".id7".
    	String szProductName = GetProductName(arg1 + "");
		   
		// When no name matches, the failure path runs, and code 1 is reported with an empty name.
		bSuccess = bSuccess && (szProductName.isEmpty() == false);		// If we could get ProductName from ID...
	    		
        if(bSuccess)
        {
           IAPManager.PurchaseResponse(szProductName, 2);
        }
        else
        {
           IAPManager.PurchaseResponse(szProductName, 1);
        }
        
        // Returns -1 when the name is not in m_pIAPIids. The check below then skips the count
        // update.
        int indx = GetProductIndex(szProductName);
        // update purchase data
	    if ( bSuccess && indx >= 0 && indx < m_pProducstState.length )
        {
    	    // The count goes up on each purchase and is saved at once, so it survives a restart.
    	    m_pProducstState[indx] += 1;
        	SavePrefs();
        }
    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void InAppPurchase_GetItemsForPurchase_Response(AppItems arg0, int arg1)
    {
    	if (AppConfig.isDebugEnabled())
     	    Log.d(DEBUG_TAG,"GamestickIAPActivity/ InAppPurchase_GetItemsForPurchase_Response"); 

          // Replaces the cached list. Availability checks and prices use this list from now on.
          m_itemsList = arg0.getProducts();
          
          if(m_itemsList.size() > 0){
        	   // The currency is taken from the first item only. An empty list leaves the earlier
        	   // currency in place.
        	   m_szCurrency = new String(m_itemsList.get(0).getCurrency());
        	   Log.d(DEBUG_TAG,"GamestickIAPActivity/ m_szCurrency  -> "+ m_szCurrency); 
          }

          Log.d(DEBUG_TAG,"GamestickIAPActivity/ m_itemsList.size() "+ m_itemsList.size()); 

          
          for (int i = 0; i < m_itemsList.size(); i++)
  		  {
        	  if (AppConfig.isDebugEnabled())
        	  {
        		  Log.d(DEBUG_TAG,"GamestickIAPActivity/ at "+ i + " -> "+m_itemsList.get(i).getName()); 
        		  Log.d(DEBUG_TAG,"GamestickIAPActivity/ at "+ i + " -> "+m_itemsList.get(i).getId()); 
        		  Log.d(DEBUG_TAG,"GamestickIAPActivity/ at "+ i + " -> "+m_itemsList.get(i).getCurrency());
        	  }
  		  }
    }
    
  //!////////////////////////////////////////////////////////////////////////
    @Override
    public void InAppPurchase_GetPurchasedItems_Response(AppItems arg0, int arg1)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG,"GamestickIAPActivity/ InAppPurchase_GetPurchasedItems_Response");

        int i;
        
        // All counts are reset first, so products the service no longer returns end at zero.
        // Repeated entries add up: two entries for id 7 give a count of 2.
        for ( i = 0; i < m_pProducstState.length; i++ )
        {
    	    m_pProducstState[i] = 0;
        }
 
        Vector<AppItems.AppItem> products = arg0.getProducts();
        IAPManager.IAPProductData product;
            
        for ( i = 0; i < products.size(); i++ )
        {
        	// Turns each returned store id into a full name, the same way the purchase callback
        	// does.
        	String szProductName = GetProductName(products.get(i).getId());

        	if (AppConfig.isDebugEnabled())
        	{
        		Log.d(DEBUG_TAG,"InAppPurchase_GetPurchasedItems_Response() at "+ i + " name -> "+products.get(i).getName());
        		Log.d(DEBUG_TAG,"InAppPurchase_GetPurchasedItems_Response() at "+ i + " ID -> "+products.get(i).getId()); 
        		Log.d(DEBUG_TAG,"InAppPurchase_GetPurchasedItems_Response() at "+ i + " szProductName -> "+ szProductName); 
        	}

        	product = IAPManager.getProductById(szProductName);
        	// An item whose name cannot be resolved, or whose product is not maintained, adds to
        	// no count.
        	if ( product == null || !product.isMaintained )
        	{	
        		continue;
        	}
        	
    	    int bPurchasedID = GetProductIndex(szProductName);
           
            if ((bPurchasedID >= 0) && (bPurchasedID < m_pProducstState.length))
            {
    	        m_pProducstState[bPurchasedID] += 1;
            }
        }
 
        // Counts are saved before reporting, so a later offline restore uses these server-based
        // values.
        SavePrefs();
        
        // Reports every maintained product the same way checkProductsStateCallback does.
        for (i = 0; i < m_pProducstState.length; i++)
        {
           product = IAPManager.getProductById(m_pIAPIids[i]);
           //prevent a null with logging and stop if it occurs
           if( product == null )
           {
           	if (AppConfig.isDebugEnabled())
           		Log.w(DEBUG_TAG,"InAppPurchase_GetPurchasedItems_Response() - Could not get product for id: " + m_pIAPIids[i]);
           	continue;
           }
           
           // make sure this product is enabled for IAP update
           if (product.isMaintained == false)
           {
               continue;
           }

           if (AppConfig.isDebugEnabled())
           {
        	   Log.d(DEBUG_TAG,"InAppPurchase_GetPurchasedItems_Response() send PurchaseResponse() for m_pIAPIids[i] = " + m_pIAPIids[i]);
           }
               
           IAPManager.PurchaseResponse(m_pIAPIids[i], m_pProducstState[i] > 0 ? 2:3);

           if (AppConfig.isNativeEnabled() && m_pProducstState[i] > 0)
           {
               IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
           }

        }
    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void Achievement_GetAllAchievements_Response(Achievements arg0, int arg1)
    {
    	// Achievements are not used, so the response is only logged.
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ Achievement_GetAllAchievements_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void Achievement_SetAchievementComplete_Response(int arg0)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ Achievement_SetAchievementComplete_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void Analytics_GameEvent_Response(int arg0)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ Analytics_GameEvent_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void DatabaseRequestFailed(DatabaseInterfaceService.Request arg0, String arg1, String arg2, int arg3)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ DatabaseRequestFailed arg0 = " + arg0 + ", arg1 = " + arg1 + ", arg2 = " + arg2 + ", arg3 = " + arg3);

    	// A failed purchased-items request falls back to the stored counts, so the game still gets
    	// a state for each product.
    	if (arg0 == DatabaseInterfaceService.Request.InAppPurchase_GetPurchasedItems)
        {
	    	// handle restore GameStick purchases timeout
	        checkProductsStateCallback();
        }
    	else
    	if (arg0 == DatabaseInterfaceService.Request.InAppPurchase_PurchaseItem)
    	{
    		// Only this exact server error with this message reports a failure, with code 1 and an
    		// empty name. Any other failed purchase gets no response here.
    		if (arg1.equals(new String("server_error"))
        	&& (arg2.contains(new String("payment can not be made"))))    			
        	{
    			IAPManager.PurchaseResponse("", 1);
            }
    	}
    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void Game_LoadState_Response(InputStream arg0, int arg1)
    {
    	// Saved game state is ignored and only logged.
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ Game_LoadState_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void Game_SaveState_Response(int arg0)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ Game_SaveState_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void InAppPurchase_GetPurchasedItemURL_Response(String arg0, int arg1)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ InAppPurchase_GetPurchasedItemURL_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void LeaderBoard_GetNearest_Response(LeaderboardData arg0, int arg1)
    {
    	// Leaderboard responses are only logged.
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ LeaderBoard_GetNearest_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void LeaderBoard_GetRange_Response(LeaderboardData arg0, int arg1)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ LeaderBoard_GetRange_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void LeaderBoard_GetTop50_Response(LeaderboardData arg0, int arg1)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ LeaderBoard_GetTop50_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void LeaderBoard_SaveScore_Response(int arg0)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ LeaderBoard_SaveScore_Response");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void DownloadFailed(String url, String path, String error)
    {
    	// Download results are only logged.
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ DownloadFailed");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void DownloadProgress(String arg0, int arg1)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ DownloadProgress");

    }
    
    //!////////////////////////////////////////////////////////////////////////
    @Override
    public void DownloadSuccess(String arg0, String arg1)
    {
    	if (AppConfig.isDebugEnabled())
    		Log.d(DEBUG_TAG, "GamestickIAPActivity/ DownloadSuccess");
    }
    
    public void restoreDatabase()
    {
        // The lock is on the class object, so restore calls are serialized even across instances.
        // The callbacks themselves take no lock.
        synchronized(GamestickIAPActivity.class) 
        {  
            // With no connection, the stored counts are reported. Otherwise the service is asked,
            // and its answer arrives in InAppPurchase_GetPurchasedItems_Response, or in
            // DatabaseRequestFailed if the request fails.
            if (!IAPManager.isConnected())
            {
               checkProductsStateCallback();
            }
            else
            {
            	m_databaseService.getPurchasedItems(0);
            }
               
            if (AppConfig.isDebugEnabled())
            	Log.d(DEBUG_TAG, "restoring transactions");
        }
    }
}
