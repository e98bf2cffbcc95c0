/*
 * Smoke test that launch() injects the configuration and analytics services and that the default
 * config yields portrait orientation.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.ActivityInfo;

import org.junit.Test;

public class MainActivityTest extends AppTestBase
{
	@Test
	public void launchInjectsServicesAndTakesOrientationFromConfig()
	{
		launch();
		assertNotNull(activity.configurationService);
		assertNotNull(activity.analyticsService);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}
