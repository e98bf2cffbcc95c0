package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics SDK (no registry serves it): its trackers send nothing, but
 * every hit and session end is kept, in order, in RECEIVED and printed.
 */
public final class GoogleAnalytics
{
	public static final List<String> RECEIVED = new ArrayList<String>();
	private static final GoogleAnalytics sInstance = new GoogleAnalytics();

	static void receive(String line)
	{
		RECEIVED.add(line);
		System.out.println("GoogleAnalytics: " + line);
	}

	public static GoogleAnalytics getInstance(Context context)
	{
		return sInstance;
	}

	public Tracker newTracker(String trackingId)
	{
		receive("tracker " + trackingId);
		return new Tracker(trackingId);
	}

	public void reportActivityStop(Activity activity)
	{
		receive("stop");
	}
}
