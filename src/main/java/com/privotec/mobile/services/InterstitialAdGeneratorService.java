/*
 * Holds the app-wide interstitial delegate; before setDelegate, onResume does nothing.
 */
package com.privotec.mobile.services;

import com.google.inject.Singleton;

@Singleton
public class InterstitialAdGeneratorService
{
	/**
	 * Public and replaced by setDelegate, so a later call drops the earlier delegate.
	 */
	public AdMobInterstitialAdGeneratorService mDelegate = null;

	public void setDelegate(AdMobInterstitialAdGeneratorService delegate)
	{
		mDelegate = delegate;
	}

	/**
	 * Has the delegate load a new interstitial when it has none loaded.
	 */
	public void onResume()
	{
		if (mDelegate != null && !mDelegate.isLoaded())
			mDelegate.load();
	}
}
