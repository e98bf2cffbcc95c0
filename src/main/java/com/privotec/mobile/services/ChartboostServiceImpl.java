/*
 * Lifecycle calls after a skipped onCreate do nothing, because mActivity stays null unless both
 * the app id and signature were given.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.google.inject.Singleton;

/**
 * Passes the activity's life cycle to Chartboost, once it was started with an app id and
 * signature.
 */
@Singleton
public class ChartboostServiceImpl
{
	private Activity mActivity = null;

	public void onCreate(Activity activity, String appId, String signature)
	{
		if (appId != null && signature != null)
		{
			// Stored only on success, so it doubles as the started flag the other methods test.
			mActivity = activity;
			Chartboost.startWithAppId(activity, appId, signature);
		}
	}

	public void onStart()
	{
		if (mActivity != null)
			Chartboost.onStart(mActivity);
	}

	public void onStop()
	{
		if (mActivity != null)
			Chartboost.onStop(mActivity);
	}

	public void onDestroy()
	{
		if (mActivity != null)
			Chartboost.onDestroy(mActivity);
	}

	/**
	 * True only when Chartboost closed an interstitial that was showing.
	 */
	public boolean onBackPressed()
	{
		// Short-circuits, so the SDK is never asked before it was started.
		return mActivity != null && Chartboost.onBackPressed();
	}
}
