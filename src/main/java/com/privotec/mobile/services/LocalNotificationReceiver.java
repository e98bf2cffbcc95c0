/*
 * Keeps one activity in a static field, shared by every caller of setMainActivity.
 */
package com.privotec.mobile.services;

import android.app.Activity;

public class LocalNotificationReceiver
{
	static Activity mainActivity;

	public static void setMainActivity(Activity mainActivityIn)
	{
		mainActivity = mainActivityIn;
	}
}
