/*
 * Logs each event untimed, turning the map's keys and its values into two lists read from the same
 * unchanged map.
 */
package com.privotec.mobile.services;

import com.privotec.mobile.services.di.DI;
import com.privotec.publishingsdk.services.AnalyticsDelegate;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sends the publishing SDK's analytics events through AnalyticsService.
 */
public class PSDKAnalyticsDelegate implements AnalyticsDelegate
{
	@Override
	public void logEvent(String event, Map<String, String> params)
	{
		AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
		// The service is looked up on every event, so the root injector must exist before the
		// first one arrives.
		analyticsService.logEventWithParamsDict(event, new ArrayList<String>(params.keySet()), new ArrayList<String>(params.values()), false);
	}
}
