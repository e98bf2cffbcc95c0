package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner view (the AdMob SDK is not served here): a plain view the layout
 * holds. Its ad server answers each request by loading a blank ad.
 */
public class AdView extends FrameLayout
{
	private String mAdUnitId = null;
	private AdListener mAdListener = null;
	private boolean mDestroyed = false;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId()
	{
		return mAdUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		mAdListener = listener;
	}

	public AdListener getAdListener()
	{
		return mAdListener;
	}

	public void loadAd(AdRequest request)
	{
		// The ad loads even with no ad unit id or ad size set, where the AdMob view throws an
		// IllegalStateException.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!mDestroyed && mAdListener != null)
				mAdListener.onAdLoaded();
		});
	}

	public void destroy()
	{
		mDestroyed = true;
	}
}
