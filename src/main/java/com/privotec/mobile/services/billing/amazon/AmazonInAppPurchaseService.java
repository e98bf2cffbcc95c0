/*
 * Registers itself as the listener on connect, so owned-product and purchase answers arrive later
 * through the two callbacks. stop registers null to end them.
 */
package com.privotec.mobile.services.billing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;

import java.util.List;

/**
 * Amazon in-app purchasing: the store answers through its listener.
 */
public class AmazonInAppPurchaseService extends InAppPurchaseServiceBase implements PurchasingListener
{
	@Override
	protected void connect()
	{
		PurchasingService.registerListener(mActivity, this);
	}

	@Override
	protected void queryOwnedProducts()
	{
		PurchasingService.getPurchaseUpdates();
	}

	@Override
	protected void requestPurchase(String productId)
	{
		PurchasingService.purchase(productId);
	}

	@Override
	public void onPurchaseUpdatesResponse(List<String> ownedProductIds)
	{
		// Every reported id is marked owned, whether or not the plist lists it.
		markOwned(ownedProductIds);
	}

	@Override
	public void onPurchaseResponse(String productId, boolean successful)
	{
		// The product id is ignored, and a success records the plist's first product.
		if (successful)
			purchased();
	}

	@Override
	public void stop()
	{
		PurchasingService.registerListener(mActivity, null);
	}
}
