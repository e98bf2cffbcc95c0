/*
 * Unlike the AppTestBase tests, it asserts nothing. It builds MainActivity through the full start
 * lifecycle, lets queued main-looper work run, dumps every sink and started intent, then tears the
 * activity down.
 */
package com.privotec.mpandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: does the host's part (the Android system's) and prints what the app did.
 * Run by: mvn -q test -Dtest=MainActivityLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunch
{
	@Test
	public void launch()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
		// Without this idle, work posted during start would not have run, and the sinks would
		// print incomplete.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== engine calls: " + Engine.CALLS);
		System.out.println("== Flurry got: " + FlurryAgent.RECEIVED);
		System.out.println("== Google Analytics got: " + GoogleAnalytics.RECEIVED);
		System.out.println("== dialog: " + ShadowDialog.getLatestDialog());
		// Each call removes one queued intent and returns null once all have been printed.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;)
			System.out.println("== started: " + intent);

		controller.pause().stop().destroy();
		System.out.println("== closed; engine calls: " + Engine.CALLS.size());
	}
}
