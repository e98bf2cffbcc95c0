/*
 * Fans analytics calls out to a list of backends: start creates a Flurry-backed and/or a
 * Google-backed IAnalyticsInterface, one for each key that is present, and starts each one with
 * the main activity. Every logging method then loops over that list and forwards its arguments
 * unchanged to each backend. setMainActivity must run before start and stop, since both hand the
 * stored activity to the backends. The list is null before start and after stop, and in that state
 * every forwarding method quietly does nothing.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@Singleton
public class AnalyticsService
{
	/**
	 * These strings are passed to the logging methods as event names, parameter keys and parameter
	 * values, for example FLURRY_EVENT_APP_RATER_GOOGLE with FLURRY_PARAM_APP_NAME; they are
	 * public and not final, so any caller can reassign them.
	 */
	public static String FLURRY_PARAM_PAGE_NUMBER							= "Page Number";
	public static String FLURRY_EVENT_OWN_ADS_BUTTON_CLICKED				= "Own Ads Button Clicked";
	public static String FLURRY_EVENT_TIMEZONE								= "TimeZone";
	public static String FLURRY_EVENT_TIMEZONE_US							= "TimeZoneUS";
	public static String FLURRY_PARAM_AD_IMAGE_NAME							= "Ad Image Name";
	public static String FLURRY_PARAM_ZONE									= "Zone";
	public static String FLURRY_EVENT_APPLICATION_SHELF_APP_STORE			= "Application Shelf - Open App Store";
	public static String FLURRY_EVENT_APPLICATION_SHELF_INSTALLED			= "Application Shelf - Open Installed App";
	public static String FLURRY_PARAM_APP_NUMBER							= "App Number";
	public static String FLURRY_PARAM_APP_NAME								= "App Name";
	public static String FLURRY_EVENT_TOTAL_INAPP_PURCHASE					= "Total In-App Purchase";
	public static String FLURRY_EVENT_ON_PURCHASE							= "On Purchase";
	public static String FLURRY_EVENT_INAPP_PURCHASE_PREFIX					= "In-App Purchase";
	public static String FLURRY_EVENT_MULTIPLE_PURCHASE						= "Multiple Purchase";
	public static String FLURRY_EVENT_INSTALLED_APPS_NUM					= "Number Of Installed Apps";
	public static String FLURRY_PARAM_INAPP_ACTION							= "Action";
	public static String FLURRY_PARAM_NUM_SESSION_ACTIVATION				= "Game Session Number";
	public static String FLURRY_PARAM_SESSION_DURATION						= "Session duration";
	public static String FLURRY_PARAM_LOCAL_TIME							= "Local Time";
	public static String FLURRY_PARAM_TIME_DIFF_PURCHASES 					= "Time Diff Between purchases";
	public static String FLURRY_EVENT_SCENE_NAME_PREFIX			 			= "Scene Name";
	public static String FLURRY_EVENT_SCENE_DURATION		 				= "Scene Duration";
	public static String FLURRY_PARAM_GAME_DURATION							= "Game duration";
	public static String FLURRY_EVENT_APP_RATER_GOOGLE						= "App Rater Google Play";
	public static String FLURRY_EVENT_APP_RATER_AMAZON						= "App Rater Amzon";
	public static String FLURRY_VALUE_CANCELED_NO_INTERNET					= "Canceled - no Internet connection";
	public static String FLURRY_VALUE_PURCHASE_COMPLETED_AFTER_PURCHASE		= "Purchase completed successfully - after purchase request";
	public static String FLURRY_VALUE_PURCHASE_COMPLETED_SUCCESSFUL			= "Purchase completed successfully";
	public static String FLURRY_VALUE_PURCHASE_COMPLETED_ALREADY_ENTITLED	= "Purchase already entitled";
	public static String FLURRY_VALUE_PURCHASE_INVALID_SKU					= "Purchase failed due to invalid SKU";
	public static String FLURRY_VALUE_PURCHASE_FAILED						= "Purchase failed";
	public static String FLURRY_VALUE_BILLING_NOT_SUPPORTED					= "Google Play billing not supported";

	public static String FLURRY_EVENT_BACK_PRESSED					        = "Back Pressed";
	public static String FLURRY_PARAM_OPERATION_TYPE					= "Operation Type";
	public static String FLURRY_VALUE_SHOW_EXIT_DIALOG					    = "show exit dialog";
	public static String FLURRY_VALUE_START_BOOKSHELF					    = "start bookshelf";
	public static String FLURRY_VALUE_HIDE_EXIT_DIALOG					    = "hide exit dialog";
	public static String FLURRY_EVENT_EXIT_DIALOG_YES					    = "exit dialog - user pressed yes";
	public static String FLURRY_EVENT_EXIT_DIALOG_NO					    = "exit dialog - user pressed no";
	public static String FLURRY_EVENT_EXIT_ON_SECOND_BACK					= "exit - user pressed back twice";
	
	public static String FLURRY_EVENT_SCREEN_RESOLUTION						= "Screen Resolution";
	public static String FLURRY_PARAM_SCREEN_WIDTH							= "Screen width";
	public static String FLURRY_PARAM_SCREEN_HEIGHT							= "Screen height";
	
	public static String FLURRY_EVENT_DEVICE_INFO						= "Device Info";
	public static String FLURRY_PARAM_DEVICE_IDIOM						= "Device Idiom";
	public static String FLURRY_PARAM_DEVICE_MODEL						= "Device Model";
	public static String FLURRY_PARAM_DEVICE_SYSTEM_VERSION				= "System Version";
	public static String FLURRY_VALUE_DEVICE_IDIOM_TABLET				= "Tablet";
	public static String FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET			= "Mini Tablet";
	public static String FLURRY_VALUE_DEVICE_IDIOM_PHONE				= "Phone";
	
	public static String FLURRY_EVENT_MUTE_ALERT						= "Mute Pop-up Button Clicked";
	public static String FLURRY_PARAM_MUTE_ALERT_BUTTON					= "Button Name";
	public static String FLURRY_VALUE_MUTE_ALERT_BUTTON_OK				= "Ok";
	public static String FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN	= "Don't Show Again";

	/**
	 * Handed to every backend's start and stop; it stays null if setMainActivity was never called.
	 */
	Activity mainActivity;

	/**
	 * Null means not started or already stopped; each forwarding method checks this first, so
	 * events sent outside start..stop are dropped rather than failing.
	 */
	private Vector<IAnalyticsInterface> analyticsList = null;
	
	@Inject ApplicationService	applicationService;
	
	public void setMainActivity(Activity mainActivityIn)
	{
		this.mainActivity = mainActivityIn;	
	}
	
	/**
	 * A backend is created only for a key that is neither null nor empty: start("k", null) builds
	 * just the Flurry backend, and start(null, "") builds none.
	 */
	public void start(String flurryKey, String googleKey)
	{
		// Initial capacity 2 covers the most backends start can add.
		if (analyticsList == null)
			analyticsList = new Vector<IAnalyticsInterface>(2);
		// A second start while backends exist is ignored, even with different keys; if no key was
		// usable the first time, the list stays empty and a later start can still fill it.
		if (analyticsList.isEmpty())
		{
			if (flurryKey != null && flurryKey.length() != 0)
			{
				IAnalyticsInterface flurryInterface = new AnalyticsFlurryService();
				// Each backend is started before it is added, so if its start throws, it never
				// joins the list.
				flurryInterface.start(flurryKey, mainActivity);
				analyticsList.addElement(flurryInterface);
			}
			if (googleKey != null && googleKey.length() != 0)
			{
				IAnalyticsInterface googleInterface = new AnalyticsGoogleService();
				googleInterface.start(googleKey, mainActivity);
				analyticsList.addElement(googleInterface);
			}
		}
	}
	
	public void logEvent(String log, boolean timed)
	{
		if (analyticsList != null)
		{
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).logEvent(log, timed);
		}
	}

	public void logEventWithParam(String log, String key, String value,
			boolean timed)
	{
		if (analyticsList != null)
		{
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).logEventWithParam(log, key, value,
						timed);
		}
	}
	
	/**
	 * Keys and values go to each backend as the same list objects; this method does not check that
	 * the two lists have matching lengths.
	 */
	public void logEventWithParamsDict(String log, List<String> keys, List<String> values,
			boolean timed)
	{
		if (analyticsList != null)
		{
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).logEventWithParams(log, keys, values,
						timed);
		}
	}
	
	/**
	 * Builds the key and value lists by splitting comma-separated strings, so key "a,b" with value
	 * "1,2" sends keys [a, b] and values [1, 2], which pair up by position.
	 */
	public void logEventWithParams(String log, String key, String value,
			boolean timed)
	{
		if (analyticsList != null)
		{
			// A null key or value throws NullPointerException here, but only after start; a value
			// that itself contains a comma becomes extra entries and shifts the pairing.
			List<String> keys = Arrays.asList(key.split(","));
			List<String> values = Arrays.asList(value.split(","));
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).logEventWithParams(log, keys, values,
						timed);
		}
	}

	public void logEventWithParam2(String log, String key1, String value1,
			String key2, String value2, boolean timed)
	{
		if (analyticsList != null)
		{
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).logEventWithParam2(log, key1, value1,
						key2, value2, timed);
		}
	}

	public void logEventWithParam3(String log, String key1, String value1,
			String key2, String value2, String key3, String value3, boolean timed)
	{
		if (analyticsList != null)
		{
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).logEventWithParam3(log, key1, value1,
						key2, value2, key3, value3, timed);
		}
	}

	/**
	 * Forwards only the event name; every backend receives it regardless of how the event was
	 * first logged.
	 */
	public void endTimedEvent(String log)
	{
		if (analyticsList != null)
		{
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).endTimedEvent(log);
		}
	}
	
	public void sendView(String screen)
	{
		if (analyticsList != null)
		{
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).sendView(screen);
		}
	}

	/**
	 * Each backend is stopped with the current activity, then the list is dropped; a later start
	 * builds fresh backend objects rather than reusing these ones.
	 */
	public void stop()
	{
		if (analyticsList != null)
		{
			for (int index = 0; index < analyticsList.size(); index++)
				analyticsList.get(index).stop(this.mainActivity);

			analyticsList = null;
		}
	}
}
