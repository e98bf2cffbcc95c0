/*
 * Checks the activity's smaller services through their visible effects: engine calls in
 * Engine.CALLS, events in FlurryAgent.RECEIVED, SharedPreferences values, and the dialogs and
 * activities the shadows report. Dialog tests show a dialog, call idle() so it gets posted, then
 * fetch it as the latest dialog and click its buttons.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.CopaHelper;
import com.privotec.mobile.services.RepositoryService;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.XmlService;

import engine.Engine;

import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class CoreServicesTest extends AppTestBase
{
	/**
	 * Builds the intent for a notification tap. Without notification_id, no engine call is
	 * expected.
	 */
	private static Intent tap(String id)
	{
		return new Intent().putExtra("notification_id", id).putExtra("notification_message", "msg").putExtra("extra_params", "p");
	}

	@Test
	public void notificationTapReachesEngineAtLaunchAndOnNewIntent()
	{
		launch(tap("n1"));
		// The last field counts taps: 1 for the tap at launch, 2 for the one after it.
		assertTrue(Engine.CALLS.contains("LocalNotificationCallback.notificationTapped n1 msg p 1"));
		controller.newIntent(tap("n2"));
		assertTrue(Engine.CALLS.contains("LocalNotificationCallback.notificationTapped n2 msg p 2"));
		Engine.CALLS.clear();
		controller.newIntent(new Intent().putExtra("notification_message", "msg"));
		assertTrue(Engine.CALLS.isEmpty());
	}

	/**
	 * Shows the alert with OK as its positive and Never as its negative button.
	 */
	private AlertDialog muteAlert()
	{
		activity.displayMuteAlert("Muted", "Sound is off", "OK", "Help", "Never");
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void muteAlertStoresDontShowAgainAndLogsTheButton()
	{
		launch();
		muteAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button stores nothing and logs Ok. The negative button stores "0" under
		// show_mute_alert and logs Don't Show Again, whatever labels were passed in.
		assertNull(service(UserDataService.class).get("show_mute_alert"));
		assertTrue(FlurryAgent.RECEIVED.contains("event Mute Pop-up Button Clicked {Button Name=Ok}"));

		muteAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("0", activity.getSharedPreferences("userData", 0).getString("show_mute_alert", null));
		assertTrue(FlurryAgent.RECEIVED.contains("event Mute Pop-up Button Clicked {Button Name=Don't Show Again}"));
	}

	/**
	 * Clicks the index-th child of the first view under the dialog content; in these tests, 1 is
	 * the rate button and 2 is Later. Either click must dismiss the dialog.
	 */
	private static void clickRaterButton(int index)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void appRaterShowsAfterLaunchesAndDaysAndRateOpensTheStore()
	{
		launch();
		// Two launches are not enough: the dialog stays hidden until a third launch four days
		// later.
		controller.pause().stop().destroy();
		launch();
		activity.appRaterService.setParams("com.privotec.game", -1, -1, -1);
		activity.appRaterService.setTextParams("Rate us?", "Rate", "Rate now", "Later");
		activity.appRaterService.start();
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		ShadowSystemClock.advanceBy(Duration.ofDays(4));
		controller.pause().stop().destroy();
		launch();
		activity.appRaterService.start();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Rating marks the app rated, hands the store URL to the engine's gate and opens that URL.
		clickRaterButton(1);
		String url = "https://play.google.com/store/apps/details?id=com.privotec.game";
		assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("already_rated_this_app", false));
		assertTrue(Engine.CALLS.contains("ActionUtilsWrapperJni.displayGateBeforeRateUs " + url));
		assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(FlurryAgent.RECEIVED.contains("event App Rater Google Play {App Name=com.privotec.game}"));
	}

	@Test
	public void appRaterNeedsNetworkAndLaterOnlyCloses()
	{
		launch();
		// rateAlways lets the dialog show at once, so here only the missing network keeps it
		// hidden.
		activity.appRaterService.setRateAlways(true);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.appRaterService.start();
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		activity.appRaterService.start();
		idle();
		activity.appRaterService.setRateAlways(false);
		clickRaterButton(2);
		// Later only closes the dialog: no activity starts and the app stays unrated.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.getSharedPreferences("apprater", 0).getBoolean("already_rated_this_app", false));
	}

	@Test
	public void timeZoneIsLoggedAndMarkedInTheUs()
	{
		// The zone is restored before the asserts, so a failed assert cannot leave New_York set.
		// Launch logs Etc/UTC without the US event, while writeAnalitics under New_York logs
		// TimeZoneUS.
		TimeZone zone = TimeZone.getDefault();
		launch();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		new CopaHelper().writeAnalitics();
		TimeZone.setDefault(zone);
		assertTrue(FlurryAgent.RECEIVED.contains("event TimeZone {Zone=Etc/UTC}"));
		assertFalse(FlurryAgent.RECEIVED.contains("event TimeZoneUS {Zone=Etc/UTC}"));
		assertTrue(FlurryAgent.RECEIVED.contains("event TimeZoneUS {Zone=America/New_York}"));
	}

	@Test
	public void configPlistAndRepositoryRules()
	{
		launch();
		ConfigurationService configurationService = service(ConfigurationService.class);
		assertNull(configurationService.get("qaApp"));
		assertFalse(configurationService.isLandscapeOrientation());
		assertEquals("rewarded-ad-key", configurationService.getAdsConfig().get("rewardedAdKey"));

		String full = "com.privotec.mpandroid.fullversion";
		// first maps each product id, in file order, to the ids listed under it. For this plist,
		// second is empty.
		android.util.Pair<java.util.Map<String, java.util.Vector<String>>, java.util.Vector<String>> items = XmlService.getInAppItemsIDsUsingParser("MKStoreKitConfigs.plist");
		assertEquals(Arrays.asList(full, "com.privotec.mpandroid.removeads"), new ArrayList<String>(items.first.keySet()));
		assertEquals(Arrays.asList("com.privotec.mpandroid.extralevels"), items.first.get(full));
		assertTrue(items.second.isEmpty());
		// A file that is not found gives null from both the parser and the repository.
		assertNull(XmlService.getInAppItemsIDsUsingParser("absent.plist"));
		assertNull(service(RepositoryService.class).resolveFilename("absent.plist"));
	}
}
