/*
 * Subclasses the publishing SDK's rewarded-ads delegate without adding behavior; the constructor
 * ignores both arguments.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.privotec.publishingsdk.services.RewardedAdsDelegate;

public class AppRewardedAdsDelegate extends RewardedAdsDelegate
{
	public AppRewardedAdsDelegate(final Activity context, final boolean isLandscape)
	{
	}
}
