/*
 * Product ids come from the plist's Non-Consumables section, in file order, and its consumables
 * are dropped. init must run first. start connects, learns what is owned and applies the ad state.
 * Subclasses supply the store calls and report back through markOwned and purchased. Ownership
 * lives in UserDataService keys, and each purchase also sets engine variables.
 */
package com.privotec.mobile.services.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.RepositoryService;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.XmlService;
import com.privotec.mobile.services.di.DI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * In-app billing over one store. The products are those of MKStoreKitConfigs.plist, in order:
 * the first is the full version, the second removes ads.
 */
public abstract class InAppPurchaseServiceBase
{
	public static final String IN_APP_PRODUCT_FULL_VERSION = "in_app_full_version";
	public static final String IN_APP_PRODUCT_REMOVE_ADS = "in_app_remove_ads";
	/**
	 * Prefix of the engine variable for products past the second and for every sub-product.
	 */
	public static final String IN_APP_PRODUCT_PREFIX = "in_app";

	/**
	 * When set, the product id that purchases ask the store for, as stores' test products are.
	 */
	public static String mTestInAppFlag = null;

	protected Cocos2dxActivity mActivity;
	protected UserDataService userDataService;
	/**
	 * Maps a product id to its sub-product ids; empty when the plist is missing or unreadable,
	 * which makes purchaseImpl do nothing.
	 */
	private final Map<String, Vector<String>> mProducts = new LinkedHashMap<String, Vector<String>>();
	private boolean mStarted = false;

	public void init(Activity activity)
	{
		// The cast throws ClassCastException unless the activity is a Cocos2dxActivity.
		mActivity = (Cocos2dxActivity) activity;
		userDataService = DI.getRootInjector().getInstance(UserDataService.class);
		String plistPath = DI.getRootInjector().getInstance(RepositoryService.class).resolveFilename("MKStoreKitConfigs.plist");
		Pair<Map<String, Vector<String>>, Vector<String>> inAppItems = (plistPath == null) ? null : XmlService.getInAppItemsIDsUsingParser(plistPath);
		if (inAppItems != null)
			mProducts.putAll(inAppItems.first);
	}

	// The store's side.
	protected abstract void connect();

	/**
	 * Asks the store what is owned; the answer goes to markOwned.
	 */
	protected abstract void queryOwnedProducts();

	/**
	 * Asks the store to sell the product; a bought answer goes to purchased.
	 */
	protected abstract void requestPurchase(String productId);

	/**
	 * Disconnects from the store.
	 */
	public abstract void stop();

	public void destroy()
	{
		stop();
	}

	public void start(boolean buyAll)
	{
		mStarted = true;
		connect();
		if (buyAll)
			markOwned(new ArrayList<String>(mProducts.keySet()));
		else
			queryOwnedProducts();
		// Applies the ad state right away from what is stored so far.
		initAds();
	}

	public boolean isStarted()
	{
		return mStarted;
	}

	public void initAds()
	{
		mActivity.applyAds(isAdsActive());
	}

	public void activityResumes()
	{
		// No query runs before start, since the store has not been connected yet.
		if (mStarted)
			queryOwnedProducts();
	}

	/**
	 * Claims the results of this store's requests only.
	 */
	public boolean activityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	private String fullVersionProduct()
	{
		// The first key in LinkedHashMap order, which is the plist's first product.
		return mProducts.isEmpty() ? null : mProducts.keySet().iterator().next();
	}

	public void purchaseImpl()
	{
		String productId = fullVersionProduct();
		if (productId != null)
			requestPurchase(mTestInAppFlag != null ? mTestInAppFlag : productId);
	}

	protected void purchased()
	{
		markInAppAsPurchasedImpl(fullVersionProduct());
		initAds();
	}

	protected void markOwned(List<String> productIds)
	{
		for (String productId : productIds)
			markInAppAsPurchasedImpl(productId);
	}

	/**
	 * Records the product, and the full-version or remove-ads key for the first or second one,
	 * and sets the engine flags markAllProducts sets for it.
	 */
	public void markInAppAsPurchasedImpl(String productId)
	{
		// For products [A, B, C], where C lists sub-product x, A sets in_app_full_version, B sets
		// in_app_remove_ads, and C stores C and sets in_app_C and in_app_x. An id not in the plist
		// gets index -1, so it is stored and sets in_app_ plus its id, with no sub-products.
		int index = new ArrayList<String>(mProducts.keySet()).indexOf(productId);
		String flag = (index == 0) ? IN_APP_PRODUCT_FULL_VERSION : (index == 1) ? IN_APP_PRODUCT_REMOVE_ADS : IN_APP_PRODUCT_PREFIX + "_" + productId;
		userDataService.put(productId, "1");
		if (index == 0 || index == 1)
			userDataService.put(flag, "1");
		// Saves on every call, so each product commits on its own.
		userDataService.save();

		ActionUtilsWrapperJni actionUtilsWrapperJni = new ActionUtilsWrapperJni();
		actionUtilsWrapperJni.setVar(flag, 1f);
		if (mProducts.containsKey(productId))
		{
			for (String subProductId : mProducts.get(productId))
				actionUtilsWrapperJni.setVar(IN_APP_PRODUCT_PREFIX + "_" + subProductId, 1f);
		}
	}

	public boolean isPurchasedImpl(String productId)
	{
		return userDataService.get(productId) != null;
	}

	/**
	 * False once remove-ads or the full version is bought.
	 */
	public boolean isAdsActive()
	{
		return userDataService.get(IN_APP_PRODUCT_REMOVE_ADS) == null && userDataService.get(IN_APP_PRODUCT_FULL_VERSION) == null;
	}
}
