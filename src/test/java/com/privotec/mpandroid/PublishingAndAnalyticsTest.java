/*
 * Checks how the activity forwards analytics and publishing-SDK callbacks. Events must reach both
 * Flurry and Google Analytics while the activity is started. Appshelf callbacks must update user
 * data and reach the engine. Resume must report a state chosen by how long the app was paused.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.privotec.mobile.services.AppPSDKAppshelfDelegate;
import com.privotec.mobile.services.UserDataService;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;

import engine.Engine;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

public class PublishingAndAnalyticsTest extends AppTestBase
{
	/**
	 * True only if a Flurry line starts with the event and a Google Analytics hit carries it as
	 * event action (ea). Being a prefix match, a longer name with the same start also counts.
	 */
	private static boolean bothGot(String event)
	{
		return FlurryAgent.RECEIVED.stream().anyMatch(line -> line.startsWith("event " + event))
				&& GoogleAnalytics.RECEIVED.stream().anyMatch(line -> line.contains("&ea=" + event));
	}

	@Test
	public void analyticsReachBothBackendsWhileStarted()
	{
		launch();
		assertTrue(bothGot("Device Info"));
		controller.pause().stop();
		// Between stop and restart, events reach neither backend.
		activity.analyticsService.logEvent("After Stop", false);
		assertFalse(FlurryAgent.RECEIVED.toString().contains("After Stop") || GoogleAnalytics.RECEIVED.toString().contains("After Stop"));
		controller.restart();
		activity.analyticsService.logEvent("After Restart", false);
		assertTrue(bothGot("After Restart"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appshelfLocationsAndCallbacksReachTheEngine() throws Exception
	{
		launch();
		UserDataService userDataService = service(UserDataService.class);
		assertEquals("yes", userDataService.get("psdkMoreAppsReady"));
		assertTrue(Engine.CALLS.contains("PSDKDelegateWrapperJni.appshelfLocationLoaded"));

		AppPSDKAppshelfDelegate delegate = (AppPSDKAppshelfDelegate) ServiceManager.sInstance.mAppshelfDelegate;
		delegate.onLocationFailed("main", PublishingSDKErrors.LOCATION_NOT_FOUND);
		assertEquals("no", userDataService.get("psdkMoreAppsReady"));
		delegate.onShown("main");
		delegate.onClosed("main");
		assertTrue(Engine.CALLS.containsAll(java.util.Arrays.asList("PSDKDelegateWrapperJni.appshelfWillShow", "PSDKDelegateWrapperJni.appshelfDidClose")));

		// ShadowMediaPlayer needs media info for every source it plays; this provider answers each
		// source with a 500 ms clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		delegate.onPlaySound("click.ogg");
		// The sound is found in the private id map of Cocos2dxHelper's static Cocos2dxSound.
		Field sound = Cocos2dxHelper.class.getDeclaredField("sCocos2dxSound");
		sound.setAccessible(true);
		Field played = sound.getType().getDeclaredField("mIdsSoundMap");
		played.setAccessible(true);
		assertTrue(((Map<Integer, String>) played.get(sound.get(null))).containsValue("click.ogg"));
	}

	@Test
	public void resumeStateFollowsThePauseLength()
	{
		launch();
		assertFalse(Engine.CALLS.toString().contains("reloadServices"));
		// Pauses of 10, 301 and 3601 seconds give states 0, 1 and 2, so the boundaries lie in
		// those gaps. The first launch reports no reload.
		long[] pauses = { 10, 301, 3601 };
		for (int state = 0; state < pauses.length; state++)
		{
			controller.pause();
			ShadowSystemClock.advanceBy(Duration.ofSeconds(pauses[state]));
			controller.resume();
			assertTrue(Engine.CALLS.contains("ActionUtilsWrapperJni.reloadServices " + state));
		}
	}

	@Test
	public void splashImageReachesTheSdkForAtLeastOneSecond()
	{
		launch();
		// The splash image is handed over with 1000 ms as its time.
		assertEquals(Collections.singletonMap("splash.png", 1000L), ServiceManager.sInstance.mSplashImages);
	}
}
