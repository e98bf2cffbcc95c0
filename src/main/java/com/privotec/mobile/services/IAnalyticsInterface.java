/*
 * A backend is started with its key before any event, then receives events, ends of timed events
 * and screen views, and finally stop. Only logEventWithParams carries the pairing, so a backend
 * writes it once and the default forms inherit it.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

/**
 * One analytics backend. The single-parameter forms send their pairs through
 * logEventWithParams.
 */
public interface IAnalyticsInterface
{
	void start(String key, Activity activity);

	default void logEvent(String log, boolean timed)
	{
		// Two empty lists send the event with no parameters.
		logEventWithParams(log, Arrays.<String>asList(), Arrays.<String>asList(), timed);
	}

	default void logEventWithParam(String log, String key, String value, boolean timed)
	{
		// Arrays.asList keeps a null key or value as a list element and does not drop it.
		logEventWithParams(log, Arrays.asList(key), Arrays.asList(value), timed);
	}

	/**
	 * Keys and values are paired by position; the shorter list bounds them.
	 */
	void logEventWithParams(String log, List<String> keys, List<String> values, boolean timed);

	default void logEventWithParam2(String log, String key1, String value1, String key2, String value2, boolean timed)
	{
		logEventWithParams(log, Arrays.asList(key1, key2), Arrays.asList(value1, value2), timed);
	}

	default void logEventWithParam3(String log, String key1, String value1, String key2, String value2, String key3, String value3, boolean timed)
	{
		logEventWithParams(log, Arrays.asList(key1, key2, key3), Arrays.asList(value1, value2, value3), timed);
	}

	void endTimedEvent(String log);

	void sendView(String screen);

	void stop(Activity activity);
}
