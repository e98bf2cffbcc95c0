/*
 * Shows the app's own banner, a full-width image button pinned to the bottom of a RelativeLayout,
 * with its image and link read from configuration. createButton builds it, and removeButton or
 * removeBannerAds takes it away. Subclasses override requestBannerAds to put a remote banner in
 * the same strip, and the static helpers size every view there alike. updateBlockingView lays an
 * empty button over that strip.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privotec.mobile.services.di.DI;

import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHandler;

/**
 * The app's own ("local") ads: a button along the bottom that opens the configured link. The base
 * of the remote generators, which show a banner in the same strip.
 */
public class AdGeneratorService
{
	public static Activity mActivity = null;
	/**
	 * Static, so one flag is shared by every generator; the AdMob subclass sets it when a banner
	 * loads.
	 */
	public static boolean mGotResponce = false;

	protected Activity mAdActivity;
	protected RelativeLayout mRelativeLayout;
	protected RepositoryService mRepositoryService;
	protected ConfigurationService mConfigurationService;
	protected AppLauncherService mAppLauncherService;
	protected Cocos2dxHandler mHandler;
	/**
	 * The button now in the layout, or null; createButton and removeButton keep at most one.
	 */
	private ImageButton mButton = null;

	public AdGeneratorService(Activity activity, RelativeLayout relativeLayout, RepositoryService repositoryService, ConfigurationService configurationService, AppLauncherService appLauncherService, Cocos2dxHandler handler)
	{
		mAdActivity = activity;
		mRelativeLayout = relativeLayout;
		mRepositoryService = repositoryService;
		mConfigurationService = configurationService;
		mAppLauncherService = appLauncherService;
		mHandler = handler;
	}

	/**
	 * The height of the banner's strip: 50 dp.
	 */
	protected static int bannerHeight(DisplayMetrics metrics)
	{
		// The cast truncates: density 2.0 gives 100 px, and density 2.625 gives 131.25, so 131.
		return (int) (50 * metrics.density);
	}

	/**
	 * Places a view along the bottom of the layout, full width and banner high.
	 */
	protected static void addAtBottom(RelativeLayout relativeLayout, View view, DisplayMetrics metrics)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels, bannerHeight(metrics));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(view, params);
	}

	public void createButton(DisplayMetrics metrics)
	{
		// A remote generator has no layout until its first requestBannerAds.
		if (mRelativeLayout == null)
			return;
		// Drops any earlier button first, so calling this again replaces it instead of stacking a
		// second one.
		removeButton();
		final String image = mConfigurationService.get("ownAdImage");
		final String link = mConfigurationService.get("ownAdLink");
		mButton = new ImageButton(mAdActivity);
		mButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// A missing key, or an asset that can't be opened or decoded, leaves the button without an
		// image, but it still takes clicks.
		String path = (image != null) ? mRepositoryService.resolveFilename(image) : null;
		if (path != null)
		{
			try (InputStream inputStream = mAdActivity.getAssets().open(path))
			{
				mButton.setImageBitmap(BitmapFactory.decodeStream(inputStream));
			}
			catch (Exception e)
			{
				System.out.println("AdGeneratorService - " + path + " failed: " + e.getMessage());
			}
		}
		mButton.setOnClickListener(view -> {
			// A single space matches no installed package name, so OpenAppImpl falls back to
			// opening the link.
			mAppLauncherService.OpenAppImpl(" ", link);
			AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
			analyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_OWN_ADS_BUTTON_CLICKED, AnalyticsService.FLURRY_PARAM_AD_IMAGE_NAME, image, false);
		});
		addAtBottom(mRelativeLayout, mButton, metrics);
	}

	public void removeButton()
	{
		if (mButton != null)
		{
			// mRelativeLayout is non-null here, since a button is only made after createButton's
			// null check.
			mRelativeLayout.removeView(mButton);
			mButton = null;
		}
	}

	/**
	 * Local ads have no remote banner.
	 */
	public ViewGroup requestBannerAds(RelativeLayout relativeLayout)
	{
		return null;
	}

	public void removeBannerAds()
	{
		removeButton();
	}

	/**
	 * A button with no text over the banner's strip, so touches there don't reach the game. Made
	 * when current is null, else brought to the top.
	 */
	public Button updateBlockingView(RelativeLayout relativeLayout, Activity activity, Button current, ConfigurationService configurationService)
	{
		if (current == null)
		{
			current = new Button(activity);
			// Color 0 is fully transparent, so the strip below stays visible while touches land on
			// this button.
			current.setBackgroundColor(0);
			addAtBottom(relativeLayout, current, activity.getResources().getDisplayMetrics());
		}
		else
			current.bringToFront();
		return current;
	}

	public void removeBlockingView(RelativeLayout relativeLayout, Button blockingView)
	{
		// Only detaches the view; the caller must pass null to updateBlockingView to get a new
		// one.
		relativeLayout.removeView(blockingView);
	}
}
