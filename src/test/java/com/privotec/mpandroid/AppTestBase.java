/*
 * Base for Robolectric tests of MainActivity: each test starts from reset static state, launches
 * the activity through an ActivityController, and reaches app services and configuration through
 * the root injector the launch creates.
 */
package com.privotec.mpandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.privotec.mobile.services.AdGeneratorService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.di.DI;

import engine.Engine;

import java.lang.reflect.Field;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as the app starts, in a fresh process: Robolectric keeps static fields
 * between tests, so the app's process-wide ones are set back to their first values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void freshProcess() throws Exception
	{
		// Names are looked up by reflection, so renaming one of these fields fails here at run
		// time with NoSuchFieldException, not at compile time.
		setStatic(Cocos2dxActivity.class, "m_iState", 0);
		setStatic(Cocos2dxActivity.class, "mSentAnalyticsData", false);
		setStatic(Cocos2dxActivity.class, "mIsLocalAdsActive", false);
		setStatic(Cocos2dxActivity.class, "mIsInBookshelf", true);
		setStatic(Cocos2dxActivity.class, "mNoConnectivity", true);
		setStatic(Cocos2dxActivity.class, "mConnectivityOnPause", false);
		setStatic(Cocos2dxActivity.class, "mFailedToGetAd", false);
		setStatic(Cocos2dxActivity.class, "adGeneratorService", null);
		setStatic(MainActivity.class, "mActivityDestroyed", false);
		AdGeneratorService.mGotResponce = false;
		// The recorded lists of Engine, FlurryAgent and GoogleAnalytics are emptied, so assertions
		// see only this test's entries.
		Engine.CALLS.clear();
		Engine.VARS.clear();
		FlurryAgent.RECEIVED.clear();
		GoogleAnalytics.RECEIVED.clear();
	}

	protected static void setStatic(Class<?> owner, String name, Object value) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// A null target makes set write the static field; an instance field here throws
		// NullPointerException.
		field.set(null, value);
	}

	/**
	 * Create, start, resume, visible and window focus, then the main looper idles.
	 */
	protected MainActivity launch()
	{
		return launch(null);
	}

	protected MainActivity launch(Intent intent)
	{
		// A null intent makes Robolectric use a default launch intent for MainActivity.
		controller = Robolectric.buildActivity(MainActivity.class, intent);
		activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
		idle();
		return activity;
	}

	protected static void idle()
	{
		// Runs every task already due on the main looper, including ones queued by the tasks it
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T> T service(Class<T> type)
	{
		// Only usable after launch, since the root injector is null until MainActivity creates it.
		return DI.getRootInjector().getInstance(type);
	}

	/**
	 * Replaces a value in the loaded configuration, as another config.json would give it.
	 */
	@SuppressWarnings("unchecked")
	protected static void setConfig(String key, String value) throws Exception
	{
		ConfigurationService configurationService = service(ConfigurationService.class);
		configurationService.get(key);
		// mValues must stay the name of the map holding the values, or this reflection fails.
		Field field = ConfigurationService.class.getDeclaredField("mValues");
		field.setAccessible(true);
		((Map<String, String>) field.get(configurationService)).put(key, value);
	}
}
