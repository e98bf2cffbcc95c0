/*
 * Holds the activity and a screenshot source given by setters; nothing here uses either, and both
 * stay null until set.
 */
package com.privotec.mobile.services;

import android.app.Activity;

public class EmailComposerService
{
	Activity mainActivity;
	TakeScreenShotInterface mScreenShotInterface;

	public void setMainActivity(Activity mainActivityIn)
	{
		this.mainActivity = mainActivityIn;
	}

	public void setScreenShotInterface(TakeScreenShotInterface screenShotInterface)
	{
		this.mScreenShotInterface = screenShotInterface;
	}
}
