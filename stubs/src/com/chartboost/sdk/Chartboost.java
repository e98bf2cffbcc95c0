package com.chartboost.sdk;

import android.app.Activity;

/**
 * Stand-in for the Chartboost SDK (not served here): it keeps its app id and life-cycle state,
 * and shows no interstitial, since nothing asks it to.
 */
public final class Chartboost
{
	public static String sAppId = null;
	public static String sState = null;
	public static boolean sInterstitialShowing = false;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		sAppId = appId;
		sState = "started";
	}

	public static void onStart(Activity activity)
	{
		sState = "onStart";
	}

	public static void onStop(Activity activity)
	{
		sState = "onStop";
	}

	public static void onDestroy(Activity activity)
	{
		sState = "onDestroy";
	}

	/**
	 * Closes a showing interstitial and says so.
	 */
	public static boolean onBackPressed()
	{
		boolean closed = sInterstitialShowing;
		sInterstitialShowing = false;
		return closed;
	}
}
