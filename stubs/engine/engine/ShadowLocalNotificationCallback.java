/*
 * Both callbacks only record their call and arguments.
 */
package engine;

import com.privotec.mobile.services.LocalNotificationCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine's side of LocalNotificationCallback.
 */
@Implements(LocalNotificationCallback.class)
public class ShadowLocalNotificationCallback
{
	@Implementation
	protected void notificationTapped(String id, String message, String params, int applicationState)
	{
		Engine.record("LocalNotificationCallback.notificationTapped", id, message, params, applicationState);
	}

	@Implementation
	protected void beforeAppExit()
	{
		Engine.record("LocalNotificationCallback.beforeAppExit");
	}
}
