package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a Google Analytics tracker: see GoogleAnalytics.
 */
public class Tracker
{
	private final String mTrackingId;

	Tracker(String trackingId)
	{
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> hit)
	{
		GoogleAnalytics.receive("hit " + mTrackingId + " " + new TreeMap<String, String>(hit));
	}
}
