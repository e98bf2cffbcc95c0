/*
 * Forwards each analytics call straight to the Flurry agent: sessions open and close with the
 * activity, and an event's paired lists become one parameter map.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsFlurryService implements IAnalyticsInterface
{
	@Override
	public void start(String key, Activity activity)
	{
		FlurryAgent.onStartSession(activity, key);
	}

	@Override
	public void logEventWithParams(String log, List<String> keys, List<String> values, boolean timed)
	{
		Map<String, String> params = new HashMap<String, String>();
		// A repeated key keeps the value from its last position, since put overwrites.
		for (int index = 0; index < Math.min(keys.size(), values.size()); index++)
			params.put(keys.get(index), values.get(index));
		// With timed true, Flurry keeps the event open until endTimedEvent names it.
		FlurryAgent.logEvent(log, params, timed);
	}

	@Override
	public void endTimedEvent(String log)
	{
		FlurryAgent.endTimedEvent(log);
	}

	@Override
	public void sendView(String screen)
	{
		FlurryAgent.onPageView(screen);
	}

	@Override
	public void stop(Activity activity)
	{
		FlurryAgent.onEndSession(activity);
	}
}
