// Part of the engine stand-in: IAPManager's native methods, through which the in-app purchase results
// reach the engine.
package com.zenlelor.engine;

import com.zenlelor.iap.IAPManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every static native method of IAPManager is replaced by one that passes its name and arguments
 * to Engine.record and returns nothing. Purchase, restore, price, receipt and payload results go
 * no further than that call here, and none of them gets a reply.
 */
@Implements(IAPManager.class)
public class ShadowIAPManager {

	@Implementation
	protected static void nativePurchaseResponse(String productId, int code) {
		Engine.record("nativePurchaseResponse", productId, code);
	}

	@Implementation
	protected static void nativeSetAllIAPProductDetails(String[] ids, String[] reducedIds, String[] prices, String[] titles, String[] descriptions, String currency, String applicationDesc) {
		Engine.record("nativeSetAllIAPProductDetails", ids, reducedIds, prices, titles, descriptions, currency, applicationDesc);
	}

	@Implementation
	protected static void nativeSetIAPPricesAndApplicationDesc(String[] prices, String applicationDesc) {
		Engine.record("nativeSetIAPPricesAndApplicationDesc", prices, applicationDesc);
	}

	@Implementation
	protected static void nativeIsApplicationInSandboxCallback(boolean bInSandbox) {
		Engine.record("nativeIsApplicationInSandboxCallback", bInSandbox);
	}

	@Implementation
	protected static void nativeOnRestoreSucceded() {
		Engine.record("nativeOnRestoreSucceded");
	}

	@Implementation
	protected static void nativeOnRestoreFailed() {
		Engine.record("nativeOnRestoreFailed");
	}

	@Implementation
	protected static void nativeCallIAPWithNetworkError() {
		Engine.record("nativeCallIAPWithNetworkError");
	}

	@Implementation
	protected static void nativeSetPurchaseFailedText(String text) {
		Engine.record("nativeSetPurchaseFailedText", text);
	}

	@Implementation
	protected static void nativeRestoreTransactionCallback(String productId) {
		Engine.record("nativeRestoreTransactionCallback", productId);
	}

	@Implementation
	protected static void nativeCheckProductsStateFailedCallback(boolean bAfterSetup) {
		Engine.record("nativeCheckProductsStateFailedCallback", bAfterSetup);
	}

	@Implementation
	protected static void nativeCheckProductsStateSuccesCallback() {
		Engine.record("nativeCheckProductsStateSuccesCallback");
	}

	@Implementation
	protected static void nativeSetPricesCallback(String[] prices) {
		Engine.record("nativeSetPricesCallback", (Object) prices);
	}

	@Implementation
	protected static void nativeSetCurrencyCallback(String currency) {
		Engine.record("nativeSetCurrencyCallback", currency);
	}

	@Implementation
	protected static void nativeSaveLocalPricesAndCurrency() {
		Engine.record("nativeSaveLocalPricesAndCurrency");
	}

	@Implementation
	protected static void nativePurchaseReceiptCallback(String receipt, String productId, String signature) {
		Engine.record("nativePurchaseReceiptCallback", receipt, productId, signature);
	}

	@Implementation
	protected static void nativeForceRestorePurchases() {
		Engine.record("nativeForceRestorePurchases");
	}

	@Implementation
	protected static void nativeRestoreReceiptsCallback(String[] receipts, String[] signatures) {
		Engine.record("nativeRestoreReceiptsCallback", receipts, signatures);
	}

	@Implementation
	protected static void nativeFlushDevPayloadTransactions() {
		Engine.record("nativeFlushDevPayloadTransactions");
	}

	@Implementation
	protected static void nativeDeleteDevPayload(String devPayload) {
		Engine.record("nativeDeleteDevPayload", devPayload);
	}

	@Implementation
	protected static void nativePayloadResumeBuyProduct(String productId, String devPayload, String gameData) {
		Engine.record("nativePayloadResumeBuyProduct", productId, devPayload, gameData);
	}
}
