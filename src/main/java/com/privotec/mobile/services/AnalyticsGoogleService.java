/*
 * Sends events, timings and screen views through one Google Analytics tracker made in start. start
 * must run before any other call, since mTracker stays null until then. Timed events keep their
 * start time here until endTimedEvent reports the elapsed time.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends events as hits of the tracker for the key; a timed event is sent again as a timing hit
 * when it ends.
 */
public class AnalyticsGoogleService implements IAnalyticsInterface
{
	private Tracker mTracker = null;
	/**
	 * Maps an event name to its start time in elapsedRealtime milliseconds, which count through
	 * sleep and ignore wall-clock changes.
	 */
	private final Map<String, Long> mTimedEvents = new HashMap<String, Long>();

	@Override
	public void start(String key, Activity activity)
	{
		mTracker = GoogleAnalytics.getInstance(activity).newTracker(key);
	}

	@Override
	public void logEventWithParams(String log, List<String> keys, List<String> values, boolean timed)
	{
		Map<String, String> hit = new HashMap<String, String>();
		for (int index = 0; index < Math.min(keys.size(), values.size()); index++)
			hit.put(keys.get(index), values.get(index));
		hit.put("&ea", log);
		mTracker.send(hit);
		if (timed)
			mTimedEvents.put(log, SystemClock.elapsedRealtime());
	}

	@Override
	public void endTimedEvent(String log)
	{
		Long startTime = mTimedEvents.remove(log);
		if (startTime != null)
		{
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&utv", log);
			// An event started at 10000 and ended at 12500 sends "2500".
			hit.put("&utt", Long.toString(SystemClock.elapsedRealtime() - startTime));
			mTracker.send(hit);
		}
	}

	@Override
	public void sendView(String screen)
	{
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&cd", screen);
		mTracker.send(hit);
	}

	@Override
	public void stop(Activity activity)
	{
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}
}
