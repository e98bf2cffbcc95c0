/*
 * Lets the app close the web view activity it started for a result, through an activity handed in
 * beforehand.
 */
package com.privotec.mobile.services.webview;

import android.app.Activity;

import com.privotec.mpandroid.MainActivity;

public class WebViewService
{
	Activity mainActivity;

	public void setMainActivity(Activity mainActivityIn)
	{
		this.mainActivity = mainActivityIn;
	}

	public void closeWebView()
	{
		// mainActivity starts null, so setMainActivity must run before this.
		mainActivity.finishActivity(MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE);
	}

	/**
	 * Tells the native game engine (JNI) that the web view was closed.
	 */
	public native void onWebViewClosed();
}
