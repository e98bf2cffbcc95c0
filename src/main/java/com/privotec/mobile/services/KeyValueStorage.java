/*
 * Only keeps the activity from setMainActivity; nothing here reads it.
 */
package com.privotec.mobile.services;

import android.app.Activity;

public class KeyValueStorage
{
	Activity mainActivity;

	public void setMainActivity(Activity mainActivityIn)
	{
		this.mainActivity = mainActivityIn;
	}
}
