package com.amazon.device.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Amazon's in-app purchasing SDK (not served here). Its store answers unpaid,
 * through the registered listener: the user owns nothing and no purchase goes through, unless a
 * test's own call to allowPurchase makes the store sell that product.
 */
public final class PurchasingService
{
	private static final Set<String> sPurchasable = new HashSet<String>();
	private static final Set<String> sOwned = new HashSet<String>();
	private static PurchasingListener sListener = null;

	/**
	 * For tests only: the store sells this product from now on.
	 */
	public static void allowPurchase(String productId)
	{
		sPurchasable.add(productId);
	}

	public static void registerListener(Context context, PurchasingListener listener)
	{
		sListener = listener;
	}

	public static void getPurchaseUpdates()
	{
		if (sListener != null)
			sListener.onPurchaseUpdatesResponse(new ArrayList<String>(sOwned));
	}

	/**
	 * The listener hears back before this returns, unlike the Amazon service, which returns a
	 * request id and answers asynchronously.
	 */
	public static void purchase(String productId)
	{
		boolean bought = sPurchasable.contains(productId);
		if (bought)
			sOwned.add(productId);
		if (sListener != null)
			sListener.onPurchaseResponse(productId, bought);
	}
}
