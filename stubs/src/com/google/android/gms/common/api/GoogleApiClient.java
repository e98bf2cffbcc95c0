package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google's sign-in client (not served here): it connects with no account.
 */
public class GoogleApiClient
{
	private boolean mConnected = false;

	public GoogleApiClient(Context context)
	{
	}

	/**
	 * Connected before this returns, where the real client connects asynchronously and reports
	 * through its callbacks.
	 */
	public void connect()
	{
		mConnected = true;
		System.out.println("GoogleApiClient: connected, no account");
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}
}
