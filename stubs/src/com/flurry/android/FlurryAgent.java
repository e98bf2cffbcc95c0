package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the Flurry analytics SDK (no registry serves it): it sends nothing, but keeps what
 * it received, in order, in RECEIVED and prints it.
 */
public final class FlurryAgent
{
	public static final List<String> RECEIVED = new ArrayList<String>();
	private static final Set<String> sTimedEvents = new HashSet<String>();
	private static String sSessionKey = null;

	private static void receive(String line)
	{
		RECEIVED.add(line);
		System.out.println("Flurry: " + line);
	}

	public static void onStartSession(Context context, String key)
	{
		sSessionKey = key;
		receive("session " + key);
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed)
	{
		if (sSessionKey == null)
			return;
		if (timed)
			sTimedEvents.add(event);
		// Params are copied into a TreeMap so each recorded line lists them sorted by key,
		// whatever order the caller's map keeps.
		receive((timed ? "timed event " : "event ") + event + " " + new TreeMap<String, String>(params));
	}

	public static void endTimedEvent(String event)
	{
		if (sTimedEvents.remove(event))
			receive("end " + event);
	}

	public static void onPageView(String screen)
	{
		receive("view " + screen);
	}

	public static void onEndSession(Context context)
	{
		receive("end session " + sSessionKey);
		sSessionKey = null;
		sTimedEvents.clear();
	}
}
