/*
 * Connects a Samsung in-app purchase helper to IAPManager and its native callbacks. Initialize
 * loads the product id list, restores per-product state from shared preferences, prepares empty
 * price, description and name slots, and then creates the helper. CheckProductsState queries the
 * helper; mOnGetItemListener matches the returned items to ids, stores their prices in
 * m_pIAPPrices and forwards prices and currency to native code. MakeRequestPurchase starts a
 * payment whose PayloadPaymentListener turns the result into an IAPManager.PurchaseResponse code
 * and, on success, a JSON receipt. Initialize must run first, because the other calls use the
 * m_MainActivity, m_pIAPIids and mIapHelper it sets; CleanUp clears them again.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetInboxListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.InboxVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungIAPActivity_v3 {
    private static final String DEBUG_TAG = "[NwIAPLib][Java][SamsungIAPActivity_v3]";
    private static final String IAP_SAMSUNG_PREFS = "IAP_SAMSUNG";

    private SamsungIapHelper mIapHelper;
    private String[] m_pIAPPrices = null;
    private String[] m_pIAPProductNames = null;
    private String[] m_pIAPDesc = null;
    private String[] m_pIAPIids = null;
    private String m_szCurrency = null;
    /**
     * One int per entry of m_pIAPIids at the same index, read from preferences under that id and 0
     * when nothing was stored.
     */
    private int[] m_pProducstState = null;
    /**
     * Passed both when the helper is created and to the item query in CheckProductsState, so both
     * use the same mode; it stays 0 outside development builds.
     */
    private int mIapMode = 0;

    private Activity m_MainActivity = null;

    public void Initialize(Activity _activity) {
        if (AppConfig.isDebugEnabled())
            Log.d(DEBUG_TAG, "[SamsungIAPActivity_v3] Initialize()");

        m_MainActivity = _activity;

        // development builds run the store helper in mode 1
        if (AppConfig.s_bDevelopementBuild) {
            mIapMode = 1;
        }

        // A null id list disables the market and returns at once, so mIapHelper, the state array
        // and the string arrays stay null in that case.
        m_pIAPIids = IAPManager.getIAPList();
        if (m_pIAPIids == null) {
            AppConfig.s_bDisableMarket = true;
            return;
        }

        // Must come after m_pIAPIids is set, since LoadPrefs sizes the state array by it and uses
        // each id as a preference key.
        LoadPrefs();//init m_pProducstState

        // These arrays run parallel to m_pIAPIids and start as empty strings, so GetPricingInfo
        // sends non-null entries even before market prices arrive.
        m_pIAPPrices = new String[(m_pIAPIids.length)];
        m_pIAPDesc = new String[(m_pIAPIids.length)];
        m_pIAPProductNames = new String[(m_pIAPIids.length)];

        for (int i = 0; i < m_pIAPIids.length; i++) {
            m_pIAPPrices[i] = "";
            m_pIAPDesc[i] = "";
            m_pIAPProductNames[i] = "";
        }

        // The helper is created last, once the id list and arrays it will feed are ready.
        mIapHelper = SamsungIapHelper.a(m_MainActivity, mIapMode);
    }

    public void CleanUp() {
        m_MainActivity = null;

        if (mIapHelper != null)
            mIapHelper.e();
        mIapHelper = null;

        m_pIAPPrices = null;
        // With m_pIAPPrices null, GetPricingInfo only logs, and onGetItem rebuilds the array
        // before filling it.
        m_pIAPIids = null;
    }

    /**
     * For each product it looks up string resources named after reduced_id: for reduced_id "gold"
     * it reads gold_title, gold_description and gold_price. A resource id of 0 means not found,
     * and the matching field keeps its earlier value.
     */
    public void InitProductInfos() {
        boolean valid = true;
        String[] pProductIds = new String[IAPManager.getProducts().size()];
        String[] pProductReducedIds = new String[IAPManager.getProducts().size()];
        String[] pProductTitles = new String[IAPManager.getProducts().size()];
        String[] pProductDescription = new String[IAPManager.getProducts().size()];
        String[] pProductPrice = new String[IAPManager.getProducts().size()];
        int index = 0;

        for (IAPManager.IAPProductData _product_data : IAPManager.getProducts()) {
            int title_res_id = IAPManager.getIdentifier(_product_data.reduced_id + "_title", "string");
            if (title_res_id == 0) {
                if (!IAPManager.isNativeEnabled())
                    Log.e(DEBUG_TAG, "String " + _product_data.reduced_id + "_title not found. Make sure you added strings_iap _products.xml in res/values folder");
            } else
                _product_data.title = m_MainActivity.getString(title_res_id);
            int description_res_id = IAPManager.getIdentifier(_product_data.reduced_id + "_description", "string");
            if (description_res_id == 0) {
                if (!IAPManager.isNativeEnabled())
                    Log.e(DEBUG_TAG, "String " + _product_data.reduced_id + "_description not found. Make sure you added strings_iap _products.xml in res/values folder");
            } else
                _product_data.description = m_MainActivity.getString(description_res_id);
            int price_res_id = IAPManager.getIdentifier(_product_data.reduced_id + "_price", "string");
            if (price_res_id == 0) {
                if (!IAPManager.isNativeEnabled())
                    Log.e(DEBUG_TAG, "String " + _product_data.reduced_id + "_price not found. Make sure you added strings_iap _products.xml in res/values folder");
            } else
                _product_data.price = m_MainActivity.getString(price_res_id);
            // valid only ever goes from true to false, so after the first product missing a field
            // no later product is copied and the arrays are not handed to IAPManager. When every
            // product passes, index ends equal to the product count and each array slot is filled.
            valid = valid && (_product_data.reduced_id != null && _product_data.id != null && _product_data.title != null && _product_data.description != null && _product_data.price != null);

            if (valid) {
                pProductReducedIds[index] = _product_data.reduced_id;
                pProductIds[index] = _product_data.id;
                pProductTitles[index] = _product_data.title;
                pProductDescription[index] = _product_data.description;
                pProductPrice[index] = _product_data.price;

                index++;
            }
        }

        if (valid)
            IAPManager.setAllIAPProductDetails(pProductIds, pProductReducedIds, pProductPrice, pProductTitles, pProductDescription, " ", " ");
        else if (AppConfig.isDebugEnabled())
            Log.e(DEBUG_TAG, "IAP Products not set up properly");

        if (AppConfig.isDebugEnabled()) {
            for (int idx = 0; idx < IAPManager.getProducts().size(); idx++) {
                IAPManager.IAPProductData pd = IAPManager.getProducts().get(idx);

                Log.v(DEBUG_TAG, "PRODUCTS[" + idx + "].id=" + pd.id);
                Log.v(DEBUG_TAG, "PRODUCTS[" + idx + "].reduces_is=" + pd.reduced_id);
                Log.v(DEBUG_TAG, "PRODUCTS[" + idx + "].title=" + pd.title);
                Log.v(DEBUG_TAG, "PRODUCTS[" + idx + "].descriptions=" + pd.description);
                Log.v(DEBUG_TAG, "PRODUCTS[" + idx + "].price=" + pd.price);

            }
        }
    }

    public void RestorePurchases() {
    }

    public void CheckProductsState() {
        int _productCount = IAPManager.getProducts().size();
        // The result arrives later through mOnGetItemListener, not as a return value.
        mIapHelper.a(1, _productCount, "10", mIapMode, mOnGetItemListener);
    }

    public void GetPricingInfo() {
        if (m_pIAPPrices != null) {
            // Sends whatever m_pIAPPrices holds now: the empty strings from Initialize or the
            // formatted market prices written by onGetItem.
            IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
        } else {
            if (AppConfig.isDebugEnabled())
                Log.i(DEBUG_TAG, "GetPricingInfo:  m_pIAPPrices is null");
        }
    }

    public void MakeRequestPurchase(String pPurchaseName, String pDevPayload) {
        PayloadPaymentListener _listener = new PayloadPaymentListener(pPurchaseName, pDevPayload);
        // A new listener per request keeps the requested name and payload, so its callback can
        // report against this request.
        mIapHelper.a(pPurchaseName, true, _listener);
    }

    public String GetCurrency() {
        // Falls back to IAPManager.s_szDefaultCurrency while no currency has been stored in
        // m_szCurrency.
        if (m_szCurrency == null)
            return IAPManager.s_szDefaultCurrency;

        return m_szCurrency;
    }

    OnGetItemListener mOnGetItemListener = new OnGetItemListener() {

        @Override
        public void onGetItem(ErrorVo errorVo, ArrayList<ItemVo> itemList) {
            // Only a non-null errorVo whose a() returns 0 takes this branch; every other outcome
            // goes to nativeCheckProductsStateFailedCallback(false).
            if (errorVo != null && errorVo.a() == 0) {
                // Rebuilds the price slots if CleanUp had nulled them, sizing them by m_pIAPIids
                // as Initialize does.
                if (m_pIAPPrices == null) {
                    m_pIAPPrices = new String[(m_pIAPIids.length)];
                    for (int i = 0; i < m_pIAPPrices.length; i++) {
                        m_pIAPPrices[i] = new String("");
                    }
                }

                // save the prices as read from the market
                String currency = "";
                for (int i = 0; i < m_pIAPPrices.length; i++) {
                    ItemVo _item = null;
                    // Scans the whole item list, so if two items share an id the later one wins;
                    // an id with no matching item keeps its previous price.
                    for (int j = 0; j < itemList.size(); j++) {
                        if (itemList.get(j).a().equals(m_pIAPIids[i])) {
                            _item = itemList.get(j);

                        }
                    }

                    if (_item != null) {
                        // Formats with two decimals in the default locale, so 4.5 becomes "4.50"
                        // and 0.999 becomes "1.00".
                        m_pIAPPrices[i] = String.format("%.2f", _item.c());
                        // The currency sent on is the one from the last matched item.
                        currency = _item.f();
                    }
                }

                // Native callbacks run only when native is enabled, in this order: currency,
                // prices, success, then saving the local prices and currency.
                if (AppConfig.isNativeEnabled()) {
                    IAPManager.nativeSetCurrencyCallback(currency);
                    IAPManager.nativeSetPricesCallback(m_pIAPPrices);
                    IAPManager.nativeCheckProductsStateSuccesCallback();
                    IAPManager.nativeSaveLocalPricesAndCurrency();

                }

            } else {
                IAPManager.nativeCheckProductsStateFailedCallback(false);
            }
        }

    };

    OnGetInboxListener mOnGetInboxListener = new OnGetInboxListener() {

        @Override
        public void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> itemList) {
            if (errorVo != null && errorVo.a() == 0 && itemList != null && itemList.size() > 0) {
            }
        }

    };

    private class PayloadPaymentListener implements OnPaymentListener {
        final String mDeveloperPayload;
        final String mPurchaseName;

        public PayloadPaymentListener(String pPurchaseName, String pDevPayload) {
            mDeveloperPayload = pDevPayload;
            mPurchaseName = pPurchaseName;
        }

        @Override
        public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
            String message = "";

            // The message only feeds the debug log below and does not affect the response codes.
            if (errorVo != null) {
                message = errorVo.d();
            }

            if (purchaseVo != null) {
                message += " " + purchaseVo.j();
            }

            if (AppConfig.isDebugEnabled())
                Log.d(DEBUG_TAG, "Purchase finished: " + message);

            // A null errorVo is reported as code 1 against the requested name.
            if (errorVo == null) {
                IAPManager.PurchaseResponse(mPurchaseName, 1);//error
                return;
            }

            // Maps errorVo.a(): 0 with a purchase gives 2, 0 without a purchase gives 1, 1 gives
            // 0, -1002 gives 6, -1003 gives 9 plus a forced restore, and any other value gives 1.
            if (errorVo.a() == 0) {

                if (purchaseVo != null) {

                    String productReducedId = purchaseVo.a();
                    String packageName = m_MainActivity.getPackageName();
                    // Builds the receipt from orderID, purchaseTime, packageName, developerPayload
                    // and token. A JSONException is only printed, and whatever was put before it
                    // is still sent.
                    JSONObject jsonObj = new JSONObject();

                    try {
                        jsonObj.put("orderID", purchaseVo.k());
                        jsonObj.put("purchaseTime", purchaseVo.m());
                        jsonObj.put("packageName", packageName);
                        jsonObj.put("developerPayload", mDeveloperPayload);
                        jsonObj.put("token", purchaseVo.l());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String productPurchaseData = jsonObj.toString();

                    if (IAPManager.isNativeEnabled())
                        IAPManager.nativePurchaseReceiptCallback(productPurchaseData, productReducedId, purchaseVo.l());//Token

                    // The success response uses the id read from purchaseVo, while every other
                    // branch reports against mPurchaseName.
                    IAPManager.PurchaseResponse(productReducedId, 2);//ready to dispense

                } else {
                    IAPManager.PurchaseResponse(mPurchaseName, 1);//error
                }
            } else if (errorVo.a() == 1) {
                IAPManager.PurchaseResponse(mPurchaseName, 0);//canceled
            } else if (errorVo.a() == -1002) {
                IAPManager.PurchaseResponse(mPurchaseName, 6);
            } else if (errorVo.a() == -1003) {
                IAPManager.PurchaseResponse(mPurchaseName, 9);
                // Code 9 is followed at once by a forced restore in native code.
                IAPManager.nativeForceRestorePurchases();
            } else {
                IAPManager.PurchaseResponse(mPurchaseName, 1);//error
            }

        }
    }

    /**
     * Reads each id's int from the "IAP_SAMSUNG" preferences into m_pProducstState at the same
     * index, reusing the array if it already exists. When the preferences or the id list are
     * unavailable, the bShouldInit path sets every entry to 0 instead.
     */
    private void LoadPrefs() {
        if (AppConfig.isDebugEnabled())
            Log.d(DEBUG_TAG, "Loading IAP Purchase Data");

        SharedPreferences sharedPrefs = m_MainActivity.getSharedPreferences(IAP_SAMSUNG_PREFS, Activity.MODE_PRIVATE);
        boolean bShouldInit = true;
        if (sharedPrefs != null && m_pIAPIids != null) {
            if (m_pProducstState == null)
                m_pProducstState = new int[(m_pIAPIids.length)];

            for (int i = 0; i < m_pIAPIids.length; i++) {
                // Ids that were never saved read as 0.
                m_pProducstState[i] = sharedPrefs.getInt(m_pIAPIids[i], 0);
                Log.d(DEBUG_TAG, "LoadPrefs: m_pProducstState[" + i + "] = " + m_pProducstState[i]);
            }

            bShouldInit = false;
        }

        if (bShouldInit) {
            if (m_pProducstState == null)
                m_pProducstState = new int[(m_pIAPIids.length)];

            for (int i = 0; i < m_pIAPIids.length; i++)
                m_pProducstState[i] = 0;
        }

        if (AppConfig.isDebugEnabled())
            Log.d(DEBUG_TAG, "LoadPrefs: Loading IAP Purchase Data: bShouldInit = " + bShouldInit);
    }

    /**
     * Writes each state under its id, the same keys LoadPrefs reads, so ids and array indexes must
     * stay aligned between the two.
     */
    private void SavePrefs() {
        if (AppConfig.isDebugEnabled())
            Log.d(DEBUG_TAG, "SavePrefs: Saving IAP Purchase data");

        SharedPreferences sharedPrefs = m_MainActivity.getSharedPreferences(IAP_SAMSUNG_PREFS, Activity.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (m_pIAPIids != null) {
                for (int i = 0; i < m_pIAPIids.length; i++) {
                    //write m_pProducstState
                    editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
                }
            }

            // commit writes synchronously and returns a success flag, which this code does not
            // check.
            editor.commit();
        }
    }
}
