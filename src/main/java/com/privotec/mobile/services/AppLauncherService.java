/*
 * Opens another app by package name, or a web link when that app isn't known to be installed. The
 * installed set is a snapshot taken by refreshInstalledPackages, so until that runs every call
 * opens the url. mainActivity must be set before either method.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

@Singleton
public class AppLauncherService
{
	Activity mainActivity;
	private final Set<String> mInstalledPackages = new HashSet<String>();

	public void setMainActivity(Activity mainActivityIn)
	{
		this.mainActivity = mainActivityIn;
	}

	public void refreshInstalledPackages()
	{
		mInstalledPackages.clear();
		for (PackageInfo info : mainActivity.getPackageManager().getInstalledPackages(0))
			mInstalledPackages.add(info.packageName);
	}

	/**
	 * Starts the app when it is installed, else opens the url.
	 */
	public void OpenAppImpl(String packageName, String url)
	{
		Intent intent = null;
		if (mInstalledPackages.contains(packageName))
			intent = mainActivity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets the target start in its own task instead of on top of the game's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainActivity.startActivity(intent);
	}
}
