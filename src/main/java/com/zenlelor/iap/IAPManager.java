package com.zenlelor.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.network.NetworkObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatcher between the engine and the store of this version's market. main creates it (onCreate)
 * and forwards its activity results; the engine hands it the product list and calls one J* method
 * per store job. Store jobs run on the UI thread, where the store was created. The stores report
 * back through the static methods here, and every result reaches the engine through a native call.
 */
public class IAPManager
{
	private static final String DEBUG_TAG = "[NwIAPLib][Java][IAPManager]";

	public static class IAPProductData
	{
		public String id;
		public String reduced_id;
		public String title;
		public String description;
		public String price;
		public boolean isMaintained;
	}

	/** The products the engine handed over, in its order. */
	public static final List<IAPProductData> PRODUCTS = new ArrayList<IAPProductData>();
	public static String s_szDefaultCurrency = "USD";
	/** Set once the T-Mobile subscription check lets the game start (or run as a demo). */
	public static boolean m_bTMobileStartGameUpdate = false;

	// T-Mobile's builds: the indexes in PRODUCTS of the subscription (MRC) and of the full game,
	// and the game's id on the carrier's portal; -1 when there is none. No market type of this
	// version selects T-Mobile, so nothing sets them.
	static int s_nMRCIAPIndex = -1;
	static int s_nFullGameIAPIndex = -1;
	static int s_nTMobileGameId = -1;

	private static Activity s_MainActivity = null;
	private static GoogleIAPActivity_v3 s_Store = null;

	public static void onCreate(Activity mainActivity)
	{
		s_MainActivity = mainActivity;
		AppConfig.loadSettings(mainActivity);
		if (BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_GOOGLE)
		{
			s_Store = new GoogleIAPActivity_v3();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (s_Store != null)
		{
			s_Store.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Runs a store job on the UI thread, unless there is no store or nothing to sell.
	private static boolean runStoreJob(final Runnable job)
	{
		if (s_Store == null || AppConfig.s_bDisableMarket)
		{
			Log.w(DEBUG_TAG, "No market: the store job is skipped");
			return false;
		}
		s_MainActivity.runOnUiThread(job);
		return true;
	}

	//******************** Calls from the engine ********************

	/** The products to sell: full store ids, the reduced ids naming their strings, and whether each is kept (not consumed). */
	public static void JInitialize(String[] ids, String[] reducedIds, boolean[] maintained)
	{
		PRODUCTS.clear();
		for (int i = 0; ids != null && i < ids.length; ++i)
		{
			IAPProductData product = new IAPProductData();
			product.id = ids[i];
			product.reduced_id = reducedIds[i];
			product.isMaintained = maintained[i];
			PRODUCTS.add(product);
		}
		AppConfig.s_bDisableMarket = false;
		runStoreJob(() -> s_Store.Initialize(s_MainActivity));
	}

	/** Titles, descriptions and prices from the resources, then the store's prices once known. */
	public static void JGetProductsDetails()
	{
		runStoreJob(() -> {
			s_Store.InitProductInfos();
			s_Store.GetPricingInfo();
		});
	}

	public static void JCheckProductsState()
	{
		runStoreJob(() -> s_Store.CheckProductsState());
	}

	public static void JMakeRequestPurchase(final String productId, final String devPayload)
	{
		if (!runStoreJob(() -> s_Store.MakeRequestPurchase(productId, devPayload)))
		{
			PurchaseResponse(productId, 5);
		}
	}

	public static void JRestorePurchases()
	{
		runStoreJob(() -> s_Store.RestorePurchases());
	}

	/** The engine has delivered the purchase of this payload: the store may consume it. */
	public static void JPlatformPurchaseCallback(final String devPayload)
	{
		runStoreJob(() -> s_Store.PlatformPurchaseCallback(devPayload));
	}

	/** Purchases the engine saw start but not end: resumed when the store holds them, else deleted. */
	public static void JValidateTransactionsForPayloads(final String[] devPayloads, final String[] gameData)
	{
		runStoreJob(() -> s_Store.ValidateTransactionsForPayloads(devPayloads, gameData));
	}

	public static String JGetCurrency()
	{
		return s_Store == null ? s_szDefaultCurrency : s_Store.GetCurrency();
	}

	public static void JIsApplicationInSandbox()
	{
		runStoreJob(() -> s_Store.isApplicationInSandbox());
	}

	public static void JCleanUp()
	{
		runStoreJob(() -> s_Store.CleanUp());
	}

	//******************** Calls from the stores ********************

	public static List<IAPProductData> getProducts()
	{
		return PRODUCTS;
	}

	/** The full ids in product order, or null when there is nothing to sell. */
	public static String[] getIAPList()
	{
		if (PRODUCTS.isEmpty())
		{
			return null;
		}
		String[] ids = new String[PRODUCTS.size()];
		for (int i = 0; i < ids.length; ++i)
		{
			ids[i] = PRODUCTS.get(i).id;
		}
		return ids;
	}

	public static IAPProductData getProductById(String id)
	{
		for (IAPProductData product : PRODUCTS)
		{
			if (product.id.equals(id))
			{
				return product;
			}
		}
		return null;
	}

	/** The resource id of the name, 0 when missing. */
	public static int getIdentifier(String name, String type)
	{
		return s_MainActivity.getResources().getIdentifier(name, type, s_MainActivity.getPackageName());
	}

	public static boolean isConnected()
	{
		return NetworkObserver.getNetworkCurrentStatus();
	}

	public static boolean isNativeEnabled()
	{
		return AppConfig.isNativeEnabled();
	}

	public static void PurchaseResponse(String productId, int code)
	{
		if (AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG, "PurchaseResponse(" + productId + ", " + code + ")");
		}
		nativePurchaseResponse(productId, code);
	}

	public static void setAllIAPProductDetails(String[] ids, String[] reducedIds, String[] prices, String[] titles, String[] descriptions,
			String currency, String applicationDesc)
	{
		nativeSetAllIAPProductDetails(ids, reducedIds, prices, titles, descriptions, currency, applicationDesc);
	}

	/** Either may be null: not known. */
	public static void setIAPPricesAndApplicationDesc(String[] prices, String applicationDesc)
	{
		nativeSetIAPPricesAndApplicationDesc(prices, applicationDesc);
	}

	public static void isApplicationInSandboxCallback(boolean bInSandbox)
	{
		nativeIsApplicationInSandboxCallback(bInSandbox);
	}

	public static void onRestoreSucceded()
	{
		nativeOnRestoreSucceded();
	}

	public static void onRestoreFailed()
	{
		nativeOnRestoreFailed();
	}

	public static int getMRCIAPIndex()
	{
		return s_nMRCIAPIndex;
	}

	public static int getFullGameIAPIndex()
	{
		return s_nFullGameIAPIndex;
	}

	public static int getTMobileGameId()
	{
		return s_nTMobileGameId;
	}

	/** The carrier's billing server could not be reached, or refused the request. */
	public static void callIAPWithNetworkError()
	{
		nativeCallIAPWithNetworkError();
	}

	/** The reason the carrier gave for a failed purchase, for the engine to show. */
	public static void setPurchaseFailedText(String text)
	{
		nativeSetPurchaseFailedText(text);
	}

	//******************** Engine ********************

	private static native void nativePurchaseResponse(String productId, int code);
	private static native void nativeSetAllIAPProductDetails(String[] ids, String[] reducedIds, String[] prices, String[] titles,
			String[] descriptions, String currency, String applicationDesc);
	private static native void nativeSetIAPPricesAndApplicationDesc(String[] prices, String applicationDesc);
	private static native void nativeIsApplicationInSandboxCallback(boolean bInSandbox);
	private static native void nativeOnRestoreSucceded();
	private static native void nativeOnRestoreFailed();
	private static native void nativeCallIAPWithNetworkError();
	private static native void nativeSetPurchaseFailedText(String text);

	public static native void nativeRestoreTransactionCallback(String productId);
	public static native void nativeCheckProductsStateFailedCallback(boolean bAfterSetup);
	public static native void nativeCheckProductsStateSuccesCallback();
	public static native void nativeSetPricesCallback(String[] prices);
	public static native void nativeSetCurrencyCallback(String currency);
	public static native void nativeSaveLocalPricesAndCurrency();
	public static native void nativePurchaseReceiptCallback(String receipt, String productId, String signature);
	public static native void nativeForceRestorePurchases();
	public static native void nativeRestoreReceiptsCallback(String[] receipts, String[] signatures);
	public static native void nativeFlushDevPayloadTransactions();
	public static native void nativeDeleteDevPayload(String devPayload);
	public static native void nativePayloadResumeBuyProduct(String productId, String devPayload, String gameData);
}
