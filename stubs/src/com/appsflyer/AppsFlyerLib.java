package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for the AppsFlyer attribution SDK (not usable here): it keeps the key it was started
 * with and sends nothing.
 */
public class AppsFlyerLib
{
	private static final AppsFlyerLib sInstance = new AppsFlyerLib();
	private String mKey = null;

	public static AppsFlyerLib getInstance()
	{
		return sInstance;
	}

	public void start(Context context, String key)
	{
		mKey = key;
		System.out.println("AppsFlyer: started with " + key);
	}

	public String getKey()
	{
		return mKey;
	}
}
