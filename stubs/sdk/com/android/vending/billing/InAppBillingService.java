// Stand-in for Google Play's in-app billing service (the Play Store app's side of billing API
// version 3) and its buy screen. Its store sells the products added to it and keeps this device's
// purchases. It holds no key to sign purchases with, so every buy ends unpaid (the buyer leaves the
// buy screen) unless a test's own call hands it the private key of a key pair made by that test.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InAppBillingService extends Service {

	static final int BILLING_OK = 0, BILLING_USER_CANCELED = 1, BILLING_ITEM_UNAVAILABLE = 4,
			BILLING_DEVELOPER_ERROR = 5, BILLING_ITEM_ALREADY_OWNED = 7, BILLING_ITEM_NOT_OWNED = 8;

	/** Products for sale: id -> details JSON. */
	private static final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	/** This device's purchases: id -> {purchase data, signature}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	/** The private key Google Play signs the app's purchases with; null: no buy is paid. */
	public static PrivateKey signingKey = null;

	public static void reset() {
		catalogue.clear();
		owned.clear();
		signingKey = null;
	}

	public static void addProduct(String sku, long priceMicros, String currencyCode) {
		try {
			catalogue.put(sku, new JSONObject().put("productId", sku)
					.put("price", Currency.getInstance(currencyCode).getSymbol(Locale.US) + String.format(Locale.US, "%.2f", priceMicros / 1e6))
					.put("price_amount_micros", priceMicros).put("price_currency_code", currencyCode).toString());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion >= 3 && "inapp".equals(type) ? BILLING_OK : BILLING_DEVELOPER_ERROR;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				ArrayList<String> details = new ArrayList<String>();
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					if (catalogue.containsKey(sku)) details.add(catalogue.get(sku));
				}
				Bundle answer = response(BILLING_OK);
				answer.putStringArrayList("DETAILS_LIST", details);
				return answer;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				if (owned.containsKey(sku)) return response(BILLING_ITEM_ALREADY_OWNED);
				if (!catalogue.containsKey(sku)) return response(BILLING_ITEM_UNAVAILABLE);
				Intent buy = new Intent(InAppBillingService.this, BuyScreen.class)
						.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
				Bundle answer = response(BILLING_OK);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
				return answer;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
				for (String[] purchase : owned.values()) {
					data.add(purchase[0]);
					signatures.add(purchase[1]);
				}
				Bundle answer = response(BILLING_OK);
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return answer;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
					if (purchase.getValue()[0].contains(JSONObject.quote(purchaseToken))) {
						owned.remove(purchase.getKey());
						return BILLING_OK;
					}
				}
				return BILLING_ITEM_NOT_OWNED;
			}
		};
	}

	static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}

	/** Google Play's buy screen: it pays with the signing key when there is one, else the buyer leaves it. */
	public static class BuyScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent buy = getIntent();
			Intent result = new Intent();
			if (signingKey == null) {
				result.putExtras(response(BILLING_USER_CANCELED));
				setResult(RESULT_CANCELED, result);
			} else {
				try {
					String sku = buy.getStringExtra("sku");
					String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
							.put("packageName", buy.getStringExtra("packageName")).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.putOpt("developerPayload", buy.getStringExtra("developerPayload"))
							.put("purchaseToken", UUID.randomUUID().toString()).toString();
					Signature signer = Signature.getInstance("SHA1withRSA");
					signer.initSign(signingKey);
					signer.update(data.getBytes(StandardCharsets.UTF_8));
					String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
					owned.put(sku, new String[] { data, signature });
					result.putExtras(response(BILLING_OK));
					result.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
					setResult(RESULT_OK, result);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			finish();
		}
	}
}
