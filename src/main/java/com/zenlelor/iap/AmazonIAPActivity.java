/*
 * Handles Amazon in-app purchases for the SKU list held by IAPManager, acting as the listener for
 * four kinds of store response. Each listener callback logs the response and hands it to a
 * matching AsyncTask, and that task reports the outcome back to IAPManager. The tasks share
 * several pieces of state: the SKU array, the price, name and description arrays and the
 * per-product state array (all indexed alike), a map from purchase request id to SKU, and the
 * current user id. Construction loads the SKUs and saved states, and RegisterObserver must run
 * before any callback can arrive. Purchase tasks do nothing until a user id has been stored.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Although this class extends Activity, every SharedPreferences access and the listener
 * registration go through the wrapped main activity, not through this instance.
 */
public class AmazonIAPActivity extends Activity implements PurchasingListener {
	private final static String TAG = "[NwIAPLib][Java][Amazon-IAP]";
	private final Activity m_pMainActivity;
	/**
	 * Name of the shared preferences file that holds one int state per SKU, keyed by the SKU
	 * string, independent of the user.
	 */
	private static String FMK_AMAZON_PREFS = "FMK_PREFS";
	/**
	 * Static, so every instance shares it. Index i here matches index i in the other arrays, in
	 * m_pProducstState and in IAPManager.getProducts(), as ItemDataAsyncTask relies on.
	 */
	private static String m_pIAPIids[] = null;
	private String m_pIAPPrices[] = null;
	private String m_pIAPProductNames[] = null;
	private String m_pIAPDescriptions[] = null;
	/**
	 * Stays null until a user data response succeeds, and doubles as the name of the per-user
	 * preferences file.
	 */
	private String m_pCurrentAmazonUser;
	private boolean m_bIsSandboxMode;

	private static final String START_DATE = "startDate";
	private static final String OFFSET = "offset";
	/**
	 * One entry per SKU, restored by LoadPrefs and written back by savePrefs after each change.
	 */
	private int m_pProducstState[] = null; // 0 = can buy, 1 = entitled,
											// 2 = consumable purchased
	public Map<String, String> m_pAmazonRequestIds; // map request id
																// to sku

	public AmazonIAPActivity(Activity i_mainActivity) {
		m_pMainActivity = i_mainActivity;
		Initialize();
	}

	public void Initialize() {
		m_pAmazonRequestIds = new HashMap<String, String>();
		// A null list marks the market as disabled and leaves every per-product array null.
		m_pIAPIids = IAPManager.getIAPList();
		
		if( m_pIAPIids != null ){
			// LoadPrefs needs m_pIAPIids already assigned, because it sizes the state array from
			// it and reads one key per SKU.
			LoadPrefs();
			m_pIAPPrices = new String[m_pIAPIids.length];
			m_pIAPProductNames = new String[m_pIAPIids.length];
			m_pIAPDescriptions = new String[m_pIAPIids.length];
			// The flag read here decides whether MakeRequestPurchase sends a real request.
			m_bIsSandboxMode = PurchasingService.a;
		}
		else
			AppConfig.s_bDisableMarket = true;
	}

	@Override
	public void onUserDataResponse(UserDataResponse userDataResponse) {
		if (AppConfig.isDebugEnabled()) {
			Log.v(TAG, "onGetUserIdResponse recieved: Response -" + userDataResponse.toString());
			Log.v(TAG, "RequestId:" + userDataResponse.a());
			Log.v(TAG, "IdRequestStatus:" + userDataResponse.b());
		}

		// Each callback moves its work into an AsyncTask, so parsing and preference writes run in
		// doInBackground off the calling thread.
		GetUserIdAsyncTask task = new GetUserIdAsyncTask();
		task.execute(userDataResponse);
	}

	@Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {
		if (AppConfig.isDebugEnabled()) {
			Log.v(TAG, "onItemDataResponse recieved");
			Log.v(TAG, "ItemDataRequestStatus " + productDataResponse.b());
			Log.v(TAG, "ItemDataRequestId " + productDataResponse.a());
		}
		ItemDataAsyncTask task = new ItemDataAsyncTask();
		task.execute(productDataResponse);

	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		if (AppConfig.isDebugEnabled()) {
			Log.v(TAG, "onPurchaseResponse recieved");
			Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.d());
		}
		PurchaseAsyncTask task = new PurchaseAsyncTask();
		task.execute(purchaseResponse);

	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		if (AppConfig.isDebugEnabled()) {
			Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
			Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.c());
			Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.a());
		}
		PurchaseUpdatesAsyncTask task = new PurchaseUpdatesAsyncTask();
		task.execute(purchaseUpdatesResponse);
	}

	// ****************************
	// ** AsyncTask Subclasses **
	// ****************************
	private class GetUserIdAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(UserDataResponse... responses) {
			final UserDataResponse response = responses[0];

			// The user id is stored before returning true, so the follow-up call made in
			// onPostExecute on the UI thread already sees it.
			if (response.b() == UserDataResponse.RequestStatus.SUCCESSFUL) {
				final String currentUserId = response.c().a();
				setCurrentUser(currentUserId);
				return true;
			} else {
				if (AppConfig.isDebugEnabled())
					Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				PurchasingService.a(true); // check for available items on the first sign in
			}
		}
	}

	private class ItemDataAsyncTask extends AsyncTask<ProductDataResponse, Void, Void> {
		@Override
		protected Void doInBackground(ProductDataResponse... responses) {

			final ProductDataResponse response = responses[0];
			int products_found = 0;

			// On SUCCESSFUL, each returned product is matched against the SKU list by linear
			// search. A match copies its price, title and description into the parallel arrays and
			// into IAPManager's product entry at the same index. Products whose SKU is not in the
			// list are ignored and not counted.
			switch (response.b()) {
			case SUCCESSFUL:

				final Map<String, Product> products = response.c();
				for (String key : products.keySet()) {
					Product product = products.get(key);

					if (AppConfig.isDebugEnabled())
						Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
								product.e(), product.b(), product.a(), product.d(), product.c()));

					boolean product_found = false;
					// The search stops at the first match, so if an SKU appears twice in the list
					// only its first index is filled.
					for (int i = 0; (i < m_pIAPIids.length) && (!product_found); i++) {
						if (product.a().equals(m_pIAPIids[i])) {
							product_found = true;
							m_pIAPPrices[i] = new String(product.d());
							m_pIAPProductNames[i] = new String(product.e());
							m_pIAPDescriptions[i] = new String(product.c());
							
							IAPManager.IAPProductData mp = ((IAPManager.IAPProductData)IAPManager.getProducts().get(i));
							mp.title = product.e();
							mp.description = product.c();
							mp.price = product.d();
							products_found++;
						}
					}
				}
				break;

			case FAILED:
			default:
				break;
			}

			if (AppConfig.isDebugEnabled()){
				for( int i = 0; i < IAPManager.getProducts().size(); i++ ){
					IAPManager.IAPProductData mp = ((IAPManager.IAPProductData)IAPManager.getProducts().get(i));
					Log.v(TAG, "PRODUCTS["+i+"].id="+mp.id);
					Log.v(TAG, "PRODUCTS["+i+"].reduces_is="+mp.reduced_id);
					Log.v(TAG, "PRODUCTS["+i+"].title="+mp.title);
					Log.v(TAG, "PRODUCTS["+i+"].descriptions="+mp.description);
					Log.v(TAG, "PRODUCTS["+i+"].price="+mp.price);
				}
			}
			
			// Details are pushed only when every SKU was matched. For example, with 3 SKUs and a
			// response holding 2 of them, products_found is 2, so nothing is set and only the
			// debug error is logged.
			if (products_found == m_pIAPIids.length)
				IAPManager.setAllIAPProductDetails(m_pIAPIids, IAPManager.getIAPLocalIds(), m_pIAPPrices, m_pIAPProductNames, m_pIAPDescriptions, null, null);
			else
				{if (AppConfig.isDebugEnabled()) Log.e(TAG, "IAP Products not set up properly");}
				
			return null;
		}
	}

	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(PurchaseResponse... responses) {
			// With no user yet, the purchase is reported with code 1 under the SKU looked up by
			// request id, and no preferences are touched.
			final PurchaseResponse response = responses[0];
			final String currentUser = getCurrentUser();
			if (currentUser == null) {
				IAPManager.PurchaseResponse(m_pAmazonRequestIds.get(response.a().toString()), 1);
				return false;
			} else {
				// If the response carries a different user id, it replaces the current one and the
				// post-sign-in call is repeated. The preferences opened below then belong to the
				// new user.
				if (response != null && response.b() != null && response.b().a() != null) {
					if (!response.b().a().equals(currentUser)) {
						setCurrentUser(response.b().a());
						PurchasingService.a(true);
					}
				}
			}

			final SharedPreferences purchaseSettings = getSharedPreferencesForCurrentUser();
			final SharedPreferences.Editor editor = getSharedPreferencesEditor();

			switch (response.d()) {
			case SUCCESSFUL:
				final Receipt receipt = response.c();
				// Grant entitlements
				switch (receipt.c()) {
				case ENTITLED:
					final String sku = receipt.b();
					editor.putBoolean(sku, true);
					IAPManager.PurchaseResponse(sku, 2);
					int index = getProductIndex(sku);
					if (index != -1) {
						m_pProducstState[index] = 1;
						savePrefs();
					}
					break;
				case CONSUMABLE:
					final String sku1 = receipt.b();
					final int previousQuantityValue = purchaseSettings.getInt(sku1, 0);
					editor.putInt(sku1, previousQuantityValue + 1);
					IAPManager.PurchaseResponse(sku1, 2);
					int index1 = getProductIndex(sku1);
					if (index1 != -1) {
						m_pProducstState[index1] = 2;
						savePrefs();
					}
					break;
				// A subscription receipt writes its flag and the current time but sends nothing to
				// IAPManager and leaves the state array unchanged.
				case SUBSCRIPTION:
					assert (false);
					editor.putBoolean(receipt.b(), true);
					editor.putLong(START_DATE, new Date().getTime());
					break;
				default:
					break;
				}
				editor.commit();
				return true;
			// The response gives only a request id here, so the SKU comes from the map filled by
			// MakeRequestPurchase. The item is treated as entitled, with state 1. The result is
			// true only when that SKU is in the list.
			case ALREADY_PURCHASED:
				String requestId = response.a().toString();
				final String skuItem = m_pAmazonRequestIds.get(requestId);
				editor.putBoolean(skuItem, true);
				editor.commit();
				IAPManager.PurchaseResponse(skuItem, 2);
				int alreadyPurchasedItemIndex = getProductIndex(skuItem);
				if (alreadyPurchasedItemIndex != -1) {
					m_pProducstState[alreadyPurchasedItemIndex] = 1;
					savePrefs();

					return true;
				} else
					return false;
			// FAILED and INVALID_SKU both report code 1 and reset the state to 0 (can buy). The
			// state file is rewritten only when the SKU is in the list.
			case FAILED:
				final String skuFailed = m_pAmazonRequestIds.get(response.a().toString());
				IAPManager.PurchaseResponse(skuFailed, 1);
				int indexFailed = getProductIndex(skuFailed);
				if (indexFailed != -1) {
					m_pProducstState[indexFailed] = 0;
					savePrefs();
					Log.v(TAG, "Failed purchase for request" + skuFailed);
				}
				return false;
			case INVALID_SKU:
				String SkuIdInvalid = m_pAmazonRequestIds.get(response.a().toString());
				IAPManager.PurchaseResponse(SkuIdInvalid, 1);
				int indexInvalidSkuIndex = getProductIndex(SkuIdInvalid);
				if (indexInvalidSkuIndex != -1) {
					m_pProducstState[indexInvalidSkuIndex] = 0;
					savePrefs();
					Log.v(TAG, "Invalid Sku for request " + SkuIdInvalid);
				}
				return false;
			case NOT_SUPPORTED:
			default:
				return false;
			}
		}
	}

	/**
	 * Start and end dates of one subscription receipt, used to find the latest subscription among
	 * the updates.
	 */
	class SubscriptionPeriod {
		public SubscriptionPeriod(Date startDate, Date endDate) {
			m_startDate = startDate;
			m_endDate = endDate;
		}

		public Date getStartDate() {
			return m_startDate;
		}

		public Date getEndDate() {
			return m_endDate;
		}

		private Date m_startDate;
		private Date m_endDate;
	}

	private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... responses) {
			final PurchaseUpdatesResponse response = responses[0];
			final SharedPreferences.Editor editor = getSharedPreferencesEditor();
			final String currentUser = getCurrentUser();
			// Updates are dropped unless a user is known and equals the response's user. This
			// check comes before any preference change.
			if (currentUser == null) {
				return false;
			} else if (!response.b().a().equals(currentUser)) {
				return false;
			}

			// Revoke entitlements from revoked skus
			for (Receipt receipt : response.d()) {
				if (receipt.g()) {
					if (AppConfig.isDebugEnabled())
						Log.v(TAG, "Revoked Sku:" + receipt.b());
					final String sku = receipt.b();
					IAPManager.PurchaseResponse(sku, 3);
					int i = getProductIndex(sku);
					if (i != -1) {
						m_pProducstState[i] = 0;
						editor.putBoolean(sku, false);
						editor.commit();
					}
				}
			}

			switch (response.c()) {
			case SUCCESSFUL:
				// grant entitlements for purchased skus. Update entitlements
				// from restored skus.
				SubscriptionPeriod greatestSubscriptionPeriod = null;
				LinkedList<SubscriptionPeriod> greatestSubscriptionPeriodsList = new LinkedList<SubscriptionPeriod>();

				// A consumable receipt sets the stored count to 1 instead of adding to it, and
				// sets state 2. An entitled receipt stores true and sets state 1.
				for (Receipt receipt : response.d()) {
					final String sku = receipt.b();
					switch (receipt.c()) {
					case CONSUMABLE:
						IAPManager.PurchaseResponse(sku, 2);
						int consumable_i = getProductIndex(sku);
						if (consumable_i != -1) {
							m_pProducstState[consumable_i] = 2;
							editor.putInt(sku, 1);
							editor.commit();
						}
						continue;
					case ENTITLED:
						IAPManager.PurchaseResponse(sku, 2);
						int entitled_i = getProductIndex(sku);
						if (entitled_i != -1) {
							m_pProducstState[entitled_i] = 1;
							editor.putBoolean(sku, true);
							editor.commit();
						}
						continue;
					case SUBSCRIPTION:
						assert (false);
						SubscriptionPeriod currentSubscriptionPeriod = new SubscriptionPeriod(receipt.d(), receipt.e());
						Date startDate = currentSubscriptionPeriod.getStartDate();

						// The list keeps only the periods that share the latest start seen so far.
						// For example, with starts 5, 9, 9, 3 the list becomes [5], then 9 clears
						// it to [9], the second 9 appends to give [9,9], and 3 is ignored. This
						// break leaves the inner switch only, so the loop goes on.
						if (greatestSubscriptionPeriod != null && !startDate.after(greatestSubscriptionPeriod.getStartDate())) {
							if (startDate.equals(greatestSubscriptionPeriod.getStartDate())) {
								greatestSubscriptionPeriodsList.add(currentSubscriptionPeriod);
							}

							break;
						} else {
							greatestSubscriptionPeriodsList.clear();
							greatestSubscriptionPeriodsList.add(currentSubscriptionPeriod);
							greatestSubscriptionPeriod = currentSubscriptionPeriod;
						}

						continue;
					default:
						continue;
					}
				}

				// "sub" becomes true only when none of the latest periods has an end date.
				if (greatestSubscriptionPeriod != null) {
					boolean entitled = true;
					for (SubscriptionPeriod subscriptionPeriod : greatestSubscriptionPeriodsList) {
						if (subscriptionPeriod.getEndDate() != null) {
							entitled = false;
							break;
						}
					}
					editor.putBoolean("sub", entitled);
					editor.commit();
				}
				return true;
			case NOT_SUPPORTED:
			case FAILED:
			default:
				return false;
			}
		}
	}

	// **************************
	// ** Amazon API methods **
	// **************************
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		// The file name is the current user id, so these helpers must run after setCurrentUser.
		return m_pMainActivity.getSharedPreferences(m_pCurrentAmazonUser, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		final SharedPreferences purchaseSettings = getSharedPreferencesForCurrentUser();
		return purchaseSettings.edit();
	}

	// *********************
	// ** IAP API Methods **
	// *********************
	public void MakeRequestPurchase(String productId) {

		// sandbox mode outside a development build: report the purchase as failed
		if (!AppConfig.s_bDevelopementBuild && m_bIsSandboxMode) {
			// No request is sent, so no request id is stored and no listener callback follows for
			// this product.
			IAPManager.PurchaseResponse(productId, 1);
			if( getProductIndex( productId ) != -1 ) m_pProducstState[getProductIndex(productId)] = 0;
		}
		else{
			final RequestId requestId = PurchasingService.a(productId);
			// The mapping lets the responses that carry only a request id (no user,
			// ALREADY_PURCHASED, FAILED, INVALID_SKU) name their SKU.
			storeRequestId(requestId.toString(), productId);
		}
	}

	public void RegisterObserver() {
		// Registers the main activity together with this instance as the listener, so the four
		// callbacks above can be delivered.
		PurchasingService.a(m_pMainActivity, this);
	}

	public void UnregisterObserver() {
	}

	// **********************************************
	// ** Getters/Setters/Saved info Helper methods *
	// **********************************************
	String getCurrentUser() {
		return m_pCurrentAmazonUser;
	}

	void setCurrentUser(String user) {
		m_pCurrentAmazonUser = user;
	}

	void storeRequestId(String requestId, String sku) {
		m_pAmazonRequestIds.put(requestId, sku);
	}

	void InitiateGetUserIdRequest() {
		PurchasingService.a();
	}

	// load the state of each item from shared prefs
	private void LoadPrefs(){
		SharedPreferences settings = m_pMainActivity.getSharedPreferences(FMK_AMAZON_PREFS, Context.MODE_PRIVATE);
		// Keys that are missing default to 0 (can buy). The array is allocated only once, so a
		// later reload reuses it.
		if (settings != null && m_pIAPIids != null) {
			if (m_pProducstState == null)
				m_pProducstState = new int[m_pIAPIids.length];
			for (int i = 0; i < m_pIAPIids.length; i++) { // get the state of each item from prefs
				m_pProducstState[i] = settings.getInt(m_pIAPIids[i],0);
			}
		}
	}
	
	// save item state - bought or not
	public void savePrefs() {
		// Writes the state of every SKU, not just the one that changed. The state array must be as
		// long as the SKU list.
		SharedPreferences settings = m_pMainActivity.getSharedPreferences(FMK_AMAZON_PREFS, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor edito = settings.edit();
			if (m_pIAPIids != null) {
				for (int i = 0; i < m_pIAPIids.length; i++) { // save state of each item to prefs
					edito.putInt(m_pIAPIids[i], m_pProducstState[i] );
				}
			}
			edito.commit();
		}
	}


	// internal helper method
	private int getProductIndex(String productId) {

		// A null or unknown SKU returns -1, and each caller then skips its state update.
		if (productId == null)
			return -1;
		for (int i = 0; i < m_pIAPIids.length; i++) {
			if (productId.equals(m_pIAPIids[i]))
				return i;
		}
		return -1;
	}
	
	public void checkProductsStateCallback(){
		// Replays the stored states to IAPManager. State 1 is sent as code 2 and state 0 as code
		// 3. With native support enabled, an entitled product also gets the restore callback when
		// IAPManager marks it maintained.
		for (int i = 0; i < m_pIAPIids.length; i++) {
			if (m_pProducstState[i] != 2 ) { // skip purchased consumables
				if (AppConfig.isDebugEnabled())
					Log.v(TAG, "checkProductsStateCallback() : m_pProducstState[" + i + "] = " + m_pProducstState[i]);
				IAPManager.PurchaseResponse(m_pIAPIids[i], m_pProducstState[i] == 1 ? 2 : 3);
				if (AppConfig.isNativeEnabled() && m_pProducstState[i] == 1) {
					IAPManager.IAPProductData data = IAPManager.getProductById(m_pIAPIids[i]);
					if( data != null && data.isMaintained )
						IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
				}
			}
		}

	}

	public void GetPricingInfo() {
		if (AppConfig.isDebugEnabled())
			Log.v(TAG, "GetPricingInfo()");
		// Price entries stay null until ItemDataAsyncTask fills them from a product response.
		IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
	}

	public void InitProductInfos() {
		if (AppConfig.isDebugEnabled()) Log.v(TAG, "InitProductInfos()");
		// The set drops duplicate SKUs before the request. The results come back through
		// onProductDataResponse.
		final Set<String> productSkus = new HashSet<String>();
		for (int i = 0; i < m_pIAPIids.length; i++) {
			productSkus.add(m_pIAPIids[i]);
		}
		PurchasingService.a(productSkus);
	}

}
