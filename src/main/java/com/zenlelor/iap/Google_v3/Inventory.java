package com.zenlelor.iap.Google_v3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What an inventory query found: the purchases owned (signatures checked) and the products' details. */
public class Inventory
{
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	/** Null when the store did not list the product. */
	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	void addSkuDetails(SkuDetails d)
	{
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}
}
