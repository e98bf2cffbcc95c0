/*
 * Queries ownership synchronously and marks it at once. A purchase opens a flow whose answer comes
 * back through activityResult under request code 10001.
 */
package com.privotec.mobile.services.billing.google;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;

/**
 * Google Play billing: the purchase screen answers through onActivityResult.
 */
public class GoogleInAppPurchaseService extends InAppPurchaseServiceBase
{
	public static final int BILLING_REQUEST_CODE = 10001;

	private final BillingClient mBillingClient = new BillingClient();

	@Override
	protected void connect()
	{
		mBillingClient.startConnection();
	}

	@Override
	protected void queryOwnedProducts()
	{
		markOwned(mBillingClient.queryPurchases());
	}

	@Override
	protected void requestPurchase(String productId)
	{
		mBillingClient.launchBillingFlow(mActivity, productId, BILLING_REQUEST_CODE);
	}

	@Override
	public boolean activityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != BILLING_REQUEST_CODE)
			return false;
		if (mBillingClient.handlePurchaseResult(resultCode) != null)
			purchased();
		// Returns true even when the purchase failed, because the result belonged to this service.
		return true;
	}

	@Override
	public void stop()
	{
		mBillingClient.endConnection();
	}
}
