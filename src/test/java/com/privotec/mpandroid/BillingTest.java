/*
 * Drives the app's in-app billing through a launched MainActivity and checks three results after
 * each step: whether the billing service has started, which product flags reach Engine.VARS, and
 * whether the banner flag mIsRemoteAdsActive is still on. Store contents, the test product flag
 * and the in-app key live in static fields, so unpaidStores empties them around every test.
 * Billing only starts once the engine reports the bookshelf out of view, so most tests call
 * bookshelfInView(false) first. Google purchases are completed by feeding RESULT_OK back into the
 * activity.
 */
package com.privotec.mpandroid;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.privotec.mobile.services.billing.InAppPurchaseServiceBase.IN_APP_PRODUCT_FULL_VERSION;
import static com.privotec.mobile.services.billing.InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS;
import static com.privotec.mobile.services.billing.google.GoogleInAppPurchaseService.BILLING_REQUEST_CODE;
import static org.cocos2dx.lib.Cocos2dxActivity.bookshelfInView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.privotec.mobile.services.GoogleServiceBridge;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.billing.amazon.AmazonInAppPurchaseService;
import com.privotec.mobile.services.billing.google.GoogleInAppPurchaseService;

import engine.Engine;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BillingTest extends AppTestBase
{
	/**
	 * FULL is the id purchase() asks the store for unless a test product flag is configured.
	 */
	static final String FULL = "com.privotec.mpandroid.fullversion", ADS = "com.privotec.mpandroid.removeads";
	static final String SUB = "in_app_com.privotec.mpandroid.extralevels";
	/**
	 * This is VARS when every product counts as bought: the full-version and remove-ads flags plus
	 * SUB. SUB is in_app_ plus the extralevels id, which the plist lists under the full version.
	 */
	static final Map<String, Float> ALL = Map.of(IN_APP_PRODUCT_FULL_VERSION, 1f, IN_APP_PRODUCT_REMOVE_ADS, 1f, SUB, 1f);

	/**
	 * Runs both before and after each test because these fields are static and would otherwise
	 * carry purchases, the test flag and the key into the next test in the same JVM.
	 */
	@Before
	@After
	public void unpaidStores() throws Exception
	{
		for (Class<?> store : new Class<?>[] { BillingClient.class, PurchasingService.class })
			for (String name : new String[] { "sPurchasable", "sOwned" })
				((Collection<?>) get(null, store, name)).clear();
		InAppPurchaseServiceBase.mTestInAppFlag = null;
		Cocos2dxActivity.mInAppKey = null;
	}

	/**
	 * Reads a private field by reflection, with owner null for static fields. getDeclaredField
	 * only sees fields declared on exactly that class, so callers pass Cocos2dxActivity.class
	 * rather than the activity's own class.
	 */
	static Object get(Object owner, Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	InAppPurchaseServiceBase billing() throws Exception
	{
		return (InAppPurchaseServiceBase) get(activity, Cocos2dxActivity.class, "inAppPurchaseService");
	}

	boolean banner() throws Exception
	{
		// The value is unboxed here, so a null field throws instead of reading as false.
		return (Boolean) get(activity, Cocos2dxActivity.class, "mIsRemoteAdsActive");
	}

	/**
	 * Runs the engine-side call on the test thread, then calls idle() before the caller asserts.
	 */
	static void post(Runnable engineCall)
	{
		engineCall.run();
		idle();
	}

	@Test
	public void leavingBookshelfStartsGoogleBillingOnceAndAppliesAds() throws Exception
	{
		launch();
		assertTrue(billing() instanceof GoogleInAppPurchaseService);
		// The service exists from launch, but it is not started until the bookshelf leaves view.
		assertFalse(billing().isStarted());
		post(() -> bookshelfInView(false));
		assertTrue(billing().isStarted());
		assertEquals("in-app-key", Cocos2dxActivity.mInAppKey);
		assertTrue(Engine.VARS.isEmpty());
		assertTrue(banner());
		// A second startBilling picks up the new banner setting but keeps the key from the first
		// start, as the asserts below show.
		setConfig("InAppKey", "other");
		setConfig("showBannerAds", "no");
		post(activity::startBilling);
		assertEquals("in-app-key", Cocos2dxActivity.mInAppKey);
		assertFalse(banner());
	}

	@Test
	public void startBillingTakesLowerKeyBuysAllForQaAppAndBuysTestProduct() throws Exception
	{
		launch();
		// With InAppKey absent, the lower-case inAppKey is used. qaApp marks every product bought,
		// which also turns the banner off. testInAppFlag replaces FULL as the product id of the
		// purchase request.
		setConfig("InAppKey", null);
		setConfig("inAppKey", "lower-key");
		setConfig("qaApp", "yes");
		setConfig("testInAppFlag", "android.test.purchased");
		post(() -> bookshelfInView(false));
		assertEquals("lower-key", Cocos2dxActivity.mInAppKey);
		assertEquals(ALL, Engine.VARS);
		assertTrue(activity.isPurchasedImpl(ADS));
		assertFalse(banner());
		post(activity::purchase);
		assertEquals("android.test.purchased", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("productId"));
	}

	/**
	 * Starts a Google purchase, checks that it asks for FULL, and answers the request with
	 * RESULT_OK.
	 */
	void buyOnGoogle()
	{
		post(activity::purchase);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FULL, request.intent.getStringExtra("productId"));
		shadowOf(activity).receiveResult(request.intent, RESULT_OK, null);
		idle();
	}

	@Test
	public void purchaseMarksFullVersionOnlyWhenStoreSellsAndRestoresOnResume() throws Exception
	{
		launch();
		post(() -> bookshelfInView(false));
		buyOnGoogle();
		// The first buy gets RESULT_OK, but the store does not sell FULL yet, so nothing is
		// marked.
		assertFalse(activity.isPurchasedImpl(FULL));
		assertTrue(Engine.VARS.isEmpty());
		assertTrue(banner());
		BillingClient.allowPurchase(FULL);
		buyOnGoogle();
		assertTrue(activity.isPurchasedImpl(FULL));
		// Buying the full version sets its own flag and SUB's but not remove-ads, yet it still
		// turns the banner off.
		assertEquals(Map.of(IN_APP_PRODUCT_FULL_VERSION, 1f, SUB, 1f), Engine.VARS);
		assertFalse(banner());
		// user data lost: the store's owned list restores it on resume
		activity.getSharedPreferences("userData", 0).edit().clear().commit();
		Engine.VARS.clear();
		controller.pause().resume();
		assertTrue(activity.isPurchasedImpl(FULL));
		assertEquals(Map.of(IN_APP_PRODUCT_FULL_VERSION, 1f, SUB, 1f), Engine.VARS);
	}

	@Test
	public void markedRemoveAdsSkipsBillingAndOtherIdsGetPrefixFlag() throws Exception
	{
		launch();
		// Remove-ads marked before billing starts means leaving the bookshelf skips billing.
		// Unknown ids are stored as in_app_ plus the id, so coins becomes in_app_coins.
		activity.markInAppAsPurchasedImpl(ADS);
		activity.markInAppAsPurchasedImpl("coins");
		assertEquals(Map.of(IN_APP_PRODUCT_REMOVE_ADS, 1f, "in_app_coins", 1f), Engine.VARS);
		assertTrue(activity.isPurchasedImpl("coins"));
		post(() -> bookshelfInView(false));
		assertFalse(billing().isStarted());
		assertFalse(banner());
	}

	@Test
	public void markAllProductsFlagsPlistOnlyForOtherStores() throws Exception
	{
		launch();
		// google, amazon and a missing store value mark nothing. Of the values tried, only web
		// marks all of ALL.
		for (String store : new String[] { "google", "amazon", null })
		{
			setConfig("store", store);
			post(Cocos2dxActivity::initProductsIfNeeded);
			assertTrue(Engine.VARS.isEmpty());
		}
		setConfig("store", "web");
		post(Cocos2dxActivity::initProductsIfNeeded);
		assertEquals(ALL, Engine.VARS);
	}

	@Test
	public void amazonSellsThroughListenerAndExitDisconnects() throws Exception
	{
		// The store is set between create() and start(), so it is in place before the rest of the
		// lifecycle runs.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		setConfig("store", "amazon");
		activity = controller.start().resume().visible().windowFocusChanged(true).get();
		post(() -> bookshelfInView(false));
		assertTrue(billing() instanceof AmazonInAppPurchaseService);
		// Amazon purchases complete without an activity result. This first one fails because the
		// store does not sell FULL yet.
		post(activity::purchase);
		assertFalse(activity.isPurchasedImpl(FULL));
		assertTrue(banner());
		PurchasingService.allowPurchase(FULL);
		post(activity::purchase);
		assertTrue(activity.isPurchasedImpl(FULL));
		assertFalse(banner());
		post(activity::exitAppAfterCallback);
		assertNull(get(null, PurchasingService.class, "sListener"));
	}

	@Test
	public void activityResultsReachTheirOwnersAndSignInFollowsStartStop() throws Exception
	{
		launch();
		GoogleApiClient client = (GoogleApiClient) get(activity.mGoogleService, GoogleServiceBridge.class, "mGoogleApiClient");
		assertTrue(client.isConnected());
		// This purchase is answered only after stop(), so a late billing result must still be
		// applied.
		BillingClient.allowPurchase(FULL);
		post(activity::purchase);
		controller.pause().stop();
		assertFalse(client.isConnected());
		// Neither of these results reaches billing or sign-in: the client stays disconnected, FULL
		// stays unbought and the engine hears no web-view close.
		activity.onActivityResult(1661, RESULT_CANCELED, null);
		activity.onActivityResult(1664, RESULT_OK, null);
		assertFalse(client.isConnected());
		assertFalse(activity.isPurchasedImpl(FULL));
		assertFalse(Engine.CALLS.contains("WebViewService.onWebViewClosed"));
		// Only BILLING_REQUEST_CODE completes the purchase. 1662 with RESULT_OK reconnects the
		// client, and code 1 with RESULT_CANCELED reports the web view closed.
		activity.onActivityResult(BILLING_REQUEST_CODE, RESULT_OK, null);
		assertTrue(activity.isPurchasedImpl(FULL));
		activity.onActivityResult(1662, RESULT_OK, null);
		assertTrue(client.isConnected());
		activity.onActivityResult(1, RESULT_CANCELED, null);
		assertTrue(Engine.CALLS.contains("WebViewService.onWebViewClosed"));
	}
}
