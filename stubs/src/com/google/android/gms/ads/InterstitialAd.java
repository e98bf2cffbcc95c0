package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's interstitial (the AdMob SDK is not served here): each request loads a
 * blank ad; nothing shows it.
 */
public class InterstitialAd
{
	private String mAdUnitId = null;
	private boolean mLoaded = false;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		// Loaded at once and with no ad unit id needed, where AdMob loads asynchronously and
		// throws without one.
		mLoaded = true;
	}

	public boolean isLoaded()
	{
		return mLoaded;
	}
}
