/*
 * initGoogleService must run before connect or disConnect, because both call the client without a
 * null check.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.inject.Singleton;

/**
 * Google sign-in: connects while the activity is started.
 */
@Singleton
public class GoogleServiceBridge
{
	private GoogleApiClient mGoogleApiClient = null;

	public void initGoogleService(Activity activity)
	{
		mGoogleApiClient = new GoogleApiClient(activity);
	}

	public void connect()
	{
		mGoogleApiClient.connect();
	}

	public void disConnect()
	{
		mGoogleApiClient.disconnect();
	}

	/**
	 * A resolved sign-in (codes 1661 to 1663 with RESULT_OK) connects again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the result code is tested, so any request that finishes with RESULT_OK starts
		// another connect.
		if (resultCode == Activity.RESULT_OK)
			connect();
	}
}
