package com.android.billingclient.api;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Google Play billing library (not served here). Its store answers unpaid: the
 * user owns nothing and no purchase goes through, unless a test's own call to allowPurchase makes
 * the store sell that product. The purchase screen is an activity started for result; its answer
 * comes back through handlePurchaseResult.
 */
public class BillingClient
{
	private static final Set<String> sPurchasable = new HashSet<String>();
	private static final Set<String> sOwned = new HashSet<String>();
	private boolean mReady = false;
	private String mPendingProductId = null;

	/**
	 * For tests only: the store sells this product from now on.
	 */
	public static void allowPurchase(String productId)
	{
		sPurchasable.add(productId);
	}

	/**
	 * Ready at once, unlike the Play library, which connects asynchronously and tells a listener
	 * when it is done.
	 */
	public void startConnection()
	{
		mReady = true;
	}

	public void endConnection()
	{
		mReady = false;
	}

	public boolean isReady()
	{
		return mReady;
	}

	public List<String> queryPurchases()
	{
		return mReady ? new ArrayList<String>(sOwned) : new ArrayList<String>();
	}

	public void launchBillingFlow(Activity activity, String productId, int requestCode)
	{
		mPendingProductId = productId;
		activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", productId), requestCode);
	}

	/**
	 * Returns the product bought by the purchase screen that answered, or null when nothing was
	 * bought.
	 */
	public String handlePurchaseResult(int resultCode)
	{
		String productId = mPendingProductId;
		mPendingProductId = null;
		if (resultCode != Activity.RESULT_OK || productId == null || !sPurchasable.contains(productId))
			return null;
		sOwned.add(productId);
		return productId;
	}
}
