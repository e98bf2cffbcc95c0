/*
 * Keeps each setting in public fields for tests; start() answers once per appshelf location, in
 * first-added order.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;

import com.privotec.publishingsdk.services.AnalyticsDelegate;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the publishing SDK, the maker's own library, which can't be had: it keeps what
 * the app sets up, and start() answers for the publishing servers from those settings.
 */
public class ServiceManager
{
	public static ServiceManager sInstance = null;

	public final String mStore;
	public final String mLanguage;
	public final String mOrientation;
	public final Activity mActivity;
	public AnalyticsDelegate mAnalyticsDelegate = null;
	public String mGameLevelDomain = null;
	public String mGameLevelName = null;
	public long mGameLevelVersion;
	public RewardedAdsDelegate mRewardedAdsDelegate = null;
	public Map<String, String> mRewardedAdsKeys = null;
	public String mAppShelfDomain = null;
	public String mAppShelfServerDomain = null;
	public Map<String, String> mAppShelfLocations = new LinkedHashMap<String, String>();
	public AppshelfDelegate mAppshelfDelegate = null;
	public LocationMgrDelegate mLocationMgrDelegate = null;
	public final Map<String, Long> mSplashImages = new LinkedHashMap<String, Long>();
	private final AppLifeCycleMgr mAppLifeCycleMgr = new AppLifeCycleMgr();

	private ServiceManager(String store, String language, String orientation, Activity activity)
	{
		mStore = store;
		mLanguage = language;
		mOrientation = orientation;
		mActivity = activity;
	}

	public static ServiceManager setup(String store, String language, String orientation, Activity activity)
	{
		sInstance = new ServiceManager(store, language, orientation, activity);
		return sInstance;
	}

	public void initializeAnalyticsWithDelegate(AnalyticsDelegate delegate)
	{
		mAnalyticsDelegate = delegate;
	}

	public void setupGameLevelData(String domain, String name, long version)
	{
		mGameLevelDomain = domain;
		mGameLevelName = name;
		mGameLevelVersion = version;
	}

	public void setupRewardedAds(RewardedAdsDelegate delegate, Map<String, String> keys)
	{
		mRewardedAdsDelegate = delegate;
		mRewardedAdsKeys = keys;
	}

	public void setupAppShelfService(String domain, String serverDomain, Map<String, String> locations, AppshelfDelegate delegate)
	{
		mAppShelfDomain = domain;
		mAppShelfServerDomain = serverDomain;
		// Repeated calls merge: a repeated name keeps its place and takes the newer id.
		mAppShelfLocations.putAll(locations);
		mAppshelfDelegate = delegate;
	}

	public void setupLocationMgrService(String domain, String serverDomain, LocationMgrDelegate delegate)
	{
		// The domain and serverDomain arguments are ignored in this stub; only the delegate is
		// kept.
		mLocationMgrDelegate = delegate;
	}

	public void addSplashImage(String path, long minMillis)
	{
		mSplashImages.put(path, minMillis);
	}

	/**
	 * Loads the configuration, then each appshelf location: one with an id loads, one without
	 * fails.
	 */
	public void start()
	{
		if (mLocationMgrDelegate == null)
			return;
		mLocationMgrDelegate.onConfigurationLoaded();
		for (Map.Entry<String, String> location : mAppShelfLocations.entrySet())
		{
			if (location.getValue() != null && !location.getValue().isEmpty())
				mLocationMgrDelegate.onLocationLoaded(location.getKey());
			else
				mLocationMgrDelegate.onLocationFailed(location.getKey(), PublishingSDKErrors.LOCATION_NOT_FOUND);
		}
	}

	public AppLifeCycleMgr getAppLifeCycleMgr()
	{
		return mAppLifeCycleMgr;
	}
}
