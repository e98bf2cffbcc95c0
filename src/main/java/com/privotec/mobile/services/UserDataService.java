/*
 * put only writes to a map in memory, so a value survives a restart only if save runs afterwards;
 * get reads that map before the preferences.
 */
package com.privotec.mobile.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in the SharedPreferences "userData": put stages a value, get sees it at once and
 * save commits what was staged.
 */
@Singleton
public class UserDataService
{
	@Inject ApplicationService applicationService;

	private final Map<String, String> mStaged = new HashMap<String, String>();

	private SharedPreferences preferences()
	{
		return applicationService.getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
	}

	public void put(String key, String value)
	{
		mStaged.put(key, value);
	}

	public String get(String key)
	{
		// containsKey lets a staged null answer as null instead of falling through to the saved
		// value.
		if (mStaged.containsKey(key))
			return mStaged.get(key);
		return preferences().getString(key, null);
	}

	public void save()
	{
		SharedPreferences.Editor editor = preferences().edit();
		for (Map.Entry<String, String> entry : mStaged.entrySet())
			editor.putString(entry.getKey(), entry.getValue());
		// commit writes synchronously before the staged map is cleared.
		editor.commit();
		mStaged.clear();
	}
}
