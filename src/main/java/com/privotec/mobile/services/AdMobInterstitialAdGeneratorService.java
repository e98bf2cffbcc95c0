/*
 * Wraps one AdMob interstitial for a fixed ad unit id and starts loading it at construction, so
 * isLoaded can turn true with no further call; load asks for a fresh ad.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAdGeneratorService
{
	public String mInterstitialAdKey;
	private final InterstitialAd mInterstitialAd;

	public AdMobInterstitialAdGeneratorService(Activity activity, String key)
	{
		mInterstitialAdKey = key;
		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(key);
		load();
	}

	public boolean isLoaded()
	{
		return mInterstitialAd.isLoaded();
	}

	public void load()
	{
		mInterstitialAd.loadAd(new AdRequest());
	}
}
