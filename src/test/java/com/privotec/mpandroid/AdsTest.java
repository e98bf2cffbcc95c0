/*
 * Checks how MainActivity shows ads: the AdMob banner at the bottom when the bookshelf is left,
 * the own-ads image button after a failed banner, the reaction to connectivity broadcasts and
 * remote config, and back handling while a Chartboost interstitial shows. Views are found among
 * the children of the activity's private relative layout, read by reflection.
 */
package com.privotec.mpandroid;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;
import static android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY;
import static java.util.Arrays.asList;
import static org.cocos2dx.lib.Cocos2dxActivity.bookshelfInView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.privotec.mobile.services.AdGeneratorService;
import com.privotec.mobile.services.AdMobInterstitialAdGeneratorService;
import com.privotec.mobile.services.InterstitialAdGeneratorService;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;

import engine.Engine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends AppTestBase
{
	private Object field(String name) throws Exception
	{
		// Looks the field up on Cocos2dxActivity itself, so it must be declared there, not in
		// MainActivity.
		Field field = Cocos2dxActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	private <T extends View> List<T> views(Class<T> type) throws Exception
	{
		RelativeLayout layout = (RelativeLayout) field("mRelativeLayout");
		List<T> found = new ArrayList<>();
		// Matches the exact class only, so subclasses of the type are not counted.
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i).getClass() == type)
				found.add(type.cast(layout.getChildAt(i)));
		return found;
	}

	private void showAds()
	{
		launch();
		// Leaving the bookshelf is what starts ads; idle then runs the work this posts to the main
		// looper.
		bookshelfInView(false);
		idle();
	}

	private void connectivity(boolean none)
	{
		// Sent as the system would, so the activity's registered receiver handles it during idle.
		activity.sendBroadcast(new Intent(CONNECTIVITY_ACTION).putExtra(EXTRA_NO_CONNECTIVITY, none));
		idle();
	}

	@Test
	public void leavingBookshelfShowsAdMobBannerAndEnteringRemovesIt() throws Exception
	{
		showAds();
		List<AdView> banners = views(AdView.class);
		assertEquals(1, banners.size());
		assertEquals("banner-ad-key", banners.get(0).getAdUnitId());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banners.get(0).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertTrue(AdGeneratorService.mGotResponce);
		bookshelfInView(true);
		idle();
		assertTrue(views(AdView.class).isEmpty());
	}

	@Test
	public void noBannerWhenConfigSaysNoOrRemoveAdsBought() throws Exception
	{
		launch();
		// Each condition alone must stop the banner: first the config value, then, with banners
		// allowed again, only the bought product.
		setConfig("showBannerAds", "NO");
		bookshelfInView(false);
		idle();
		assertTrue(views(AdView.class).isEmpty());
		setConfig("showBannerAds", "yes");
		service(UserDataService.class).put(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS, "1");
		bookshelfInView(false);
		idle();
		assertTrue(views(AdView.class).isEmpty());
	}

	@Test
	public void failedBannerSwitchesToOwnAdsButton() throws Exception
	{
		launch();
		// Before any banner failure createButton adds nothing.
		activity.createButton();
		assertTrue(views(ImageButton.class).isEmpty());
		bookshelfInView(false);
		idle();
		// Simulates AdMob failing with error code 3, which must flag the failure and fall back to
		// the plain AdGeneratorService.
		views(AdView.class).get(0).getAdListener().onAdFailedToLoad(3);
		idle();
		assertTrue(Cocos2dxActivity.mFailedToGetAd);
		assertEquals(AdGeneratorService.class, field("adGeneratorService").getClass());
		// Landscape gives no button; portrait gives one as wide as the screen.
		setConfig("orientation", "landscape");
		activity.createButton();
		assertTrue(views(ImageButton.class).isEmpty());
		setConfig("orientation", "portrait");
		activity.createButton();
		ImageButton button = views(ImageButton.class).get(0);
		assertNotNull(button.getDrawable());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, button.getLayoutParams().width);
		// A click must open the configured link and log the Flurry event naming the image.
		button.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://localhost/own-ad", opened.getDataString());
		assertEquals("event Own Ads Button Clicked {Ad Image Name=ownad.png}", FlurryAgent.RECEIVED.get(FlurryAgent.RECEIVED.size() - 1));
		activity.removeButton();
		assertTrue(views(ImageButton.class).isEmpty());
	}

	@Test
	public void onlyConnectivityChangesRerunAds() throws Exception
	{
		showAds();
		// A broadcast while connected must keep exactly one banner rather than add a second.
		connectivity(false);
		assertEquals(1, views(AdView.class).size());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the banner goes and the plain generator takes over; restoring the
		// network and broadcasting again brings one banner back.
		shadowOf(cm).setActiveNetworkInfo(null);
		connectivity(true);
		assertTrue(views(AdView.class).isEmpty());
		assertEquals(AdGeneratorService.class, field("adGeneratorService").getClass());
		shadowOf(cm).setActiveNetworkInfo(network);
		connectivity(false);
		assertEquals(1, views(AdView.class).size());
	}

	@Test
	public void recreatedActivityTakesOverTheConnectivityReceiver() throws Exception
	{
		showAds();
		// Ends the first activity fully before a second launch, as a recreation would.
		controller.pause().stop().destroy();
		showAds();
		// Exactly the new activity's receiver must be registered; one left over from the destroyed
		// activity would make the list longer.
		assertEquals(asList(field("mConnReceiver")), shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(CONNECTIVITY_ACTION)));
	}

	@Test
	public void remoteConfigKeepsInterstitialScalesSceneAndBlocksBannerStrip() throws Exception
	{
		launch();
		InterstitialAdGeneratorService interstitials = service(InterstitialAdGeneratorService.class);
		AdMobInterstitialAdGeneratorService delegate = interstitials.mDelegate;
		assertEquals("interstitial-ad-key", delegate.mInterstitialAdKey);
		assertEquals("chartboost-id", Chartboost.sAppId);
		bookshelfInView(false);
		// Same interstitial key: the delegate object must be kept, the scene scaled, and no Button
		// strip added before the looper runs.
		activity.remoteConfigDownloaded();
		assertSame(delegate, interstitials.mDelegate);
		assertTrue(Engine.CALLS.contains("ActionUtilsWrapperJni.scaleScene"));
		assertTrue(views(Button.class).isEmpty());
		idle();
		setConfig("interstitialAdKey", "other-key");
		// Two downloads after a key change must still leave one full-width Button, and a delegate
		// built with the new key.
		activity.remoteConfigDownloaded();
		activity.remoteConfigDownloaded();
		assertEquals("other-key", interstitials.mDelegate.mInterstitialAdKey);
		assertEquals(1, views(Button.class).size());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, views(Button.class).get(0).getLayoutParams().width);
		bookshelfInView(true);
		idle();
		assertTrue(views(Button.class).isEmpty());
	}

	@Test
	public void backGoesToChartboostFirst()
	{
		launch();
		// With an interstitial showing, the first back must not reach the engine and the second
		// must.
		Chartboost.sInterstitialShowing = true;
		activity.onBackPressed();
		assertFalse(Engine.CALLS.contains("ActionUtilsWrapperJni.onBackPressed"));
		activity.onBackPressed();
		assertTrue(Engine.CALLS.contains("ActionUtilsWrapperJni.onBackPressed"));
	}
}
