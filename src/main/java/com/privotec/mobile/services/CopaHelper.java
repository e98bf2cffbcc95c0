/*
 * Logs the default time zone as one event, then logs a second event when ICU lists that zone among
 * the United States' zone ids. A US user therefore produces both events.
 */
package com.privotec.mobile.services;

import com.privotec.mobile.services.di.DI;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Logs the device's time zone, and marks users in a US zone (COPPA).
 */
public class CopaHelper
{
	public void writeAnalitics()
	{
		AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
		String zone = TimeZone.getDefault().getID();
		analyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_TIMEZONE, AnalyticsService.FLURRY_PARAM_ZONE, zone, false);
		if (Arrays.asList(android.icu.util.TimeZone.getAvailableIDs("US")).contains(zone))
			analyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_TIMEZONE_US, AnalyticsService.FLURRY_PARAM_ZONE, zone, false);
	}
}
