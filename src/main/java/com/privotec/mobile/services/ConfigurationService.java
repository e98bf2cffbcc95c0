/*
 * Loads config.json from the assets once, on the first get or getAdsConfig call. Top-level strings
 * go into one map and the "ads" object into a separate one. Both stay cached for the object's
 * life, and nested objects under other keys are skipped. isLandscapeOrientation and initAppsflyer
 * read single keys, and initAppsflyer needs setMainActivity first.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's settings, read from the asset config.json on first use: a flat object of strings,
 * whose key "ads" holds an object of strings.
 */
@Singleton
public class ConfigurationService
{
	@Inject ApplicationService applicationService;

	private Map<String, String> mValues = null;
	private Map<String, String> mAdsConfig = null;
	Activity mainActivity;

	private Map<String, String> values()
	{
		// The map is created before parsing, so a missing or malformed file leaves it empty or
		// partly filled and is never read again.
		if (mValues == null)
		{
			mValues = new HashMap<String, String>();
			try (InputStream inputStream = applicationService.getContext().getAssets().open("config.json"))
			{
				JSONObject json = new JSONObject(new String(inputStream.readAllBytes(), "UTF-8"));
				for (Iterator<String> keys = json.keys(); keys.hasNext();)
				{
					String key = keys.next();
					JSONObject object = json.optJSONObject(key);
					if (object == null)
						mValues.put(key, json.getString(key));
					else if (key.equals("ads"))
					{
						mAdsConfig = new HashMap<String, String>();
						for (Iterator<String> adKeys = object.keys(); adKeys.hasNext();)
						{
							String adKey = adKeys.next();
							mAdsConfig.put(adKey, object.getString(adKey));
						}
					}
				}
			}
			catch (Exception e)
			{
				System.out.println("ConfigurationService - config.json failed: " + e.getMessage());
			}
		}
		return mValues;
	}

	public String get(String key)
	{
		return values().get(key);
	}

	public boolean isLandscapeOrientation()
	{
		// Matches case-sensitively; a missing key gives false.
		return "landscape".equals(get("orientation"));
	}

	public Map<String, String> getAdsConfig()
	{
		values();
		// Null when config.json has no "ads" object or failed to load before reaching it.
		return mAdsConfig;
	}

	public void setMainActivity(Activity mainActivityIn)
	{
		this.mainActivity = mainActivityIn;
	}

	public void initAppsflyer()
	{
		String key = get("appsflyerKey");
		if (key != null)
			AppsFlyerLib.getInstance().start(mainActivity, key);
	}
}
