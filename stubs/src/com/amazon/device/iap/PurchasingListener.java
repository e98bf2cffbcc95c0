package com.amazon.device.iap;

import java.util.List;

/**
 * Part of the Amazon in-app purchasing stand-in: the store's answers.
 */
public interface PurchasingListener
{
	/**
	 * Takes bare product ids, unlike the Amazon listener, which receives a PurchaseUpdatesResponse
	 * object.
	 */
	void onPurchaseUpdatesResponse(List<String> ownedProductIds);

	void onPurchaseResponse(String productId, boolean successful);
}
