/*
 * Builds an AdMob banner in the strip the base class reserves, using the ad unit id given at
 * construction. The layout is unknown until requestBannerAds, so the inherited createButton does
 * nothing before that call.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privotec.mobile.services.di.DI;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Remote ads: an AdMob banner at the bottom of the layout. When its ad fails, local ads take
 * over (message 15).
 */
public class AdMobAdGeneratorService extends AdGeneratorService
{
	private final String mAdKey;
	private AdView mAdView = null;

	public AdMobAdGeneratorService(ConfigurationService configurationService, Activity activity, String adKey)
	{
		super(activity, null, DI.getRootInjector().getInstance(RepositoryService.class), configurationService,
				DI.getRootInjector().getInstance(AppLauncherService.class), Cocos2dxActivity.mHandler);
		mAdKey = adKey;
	}

	@Override
	public ViewGroup requestBannerAds(RelativeLayout relativeLayout)
	{
		mRelativeLayout = relativeLayout;
		mAdView = new AdView(mAdActivity);
		mAdView.setAdUnitId(mAdKey);
		mAdView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				mGotResponce = true;
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				// The handler runs the message on its own looper's thread, so the switch to local
				// ads happens there and not inside this callback.
				Cocos2dxActivity.mFailedToGetAd = true;
				Message message = new Message();
				message.what = 15; // applyLocalAds
				Cocos2dxActivity.mHandler.sendMessage(message);
			}
		});
		addAtBottom(relativeLayout, mAdView, mAdActivity.getResources().getDisplayMetrics());
		mAdView.loadAd(new AdRequest());
		return mAdView;
	}

	@Override
	public void removeBannerAds()
	{
		// Clears a button from createButton as well as the AdView, so one call empties the strip
		// of both.
		super.removeBannerAds();
		if (mAdView != null)
		{
			mAdView.destroy();
			// Nulling it after destroy makes a second call skip the AdView.
			mAdView = null;
		}
	}
}
