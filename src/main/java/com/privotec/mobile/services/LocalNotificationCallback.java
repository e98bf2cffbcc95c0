/*
 * Both methods are implemented in native code and need its library loaded before the first call.
 */
package com.privotec.mobile.services;

/**
 * Tells the native game engine (JNI) about tapped notifications and the app's exit.
 */
public class LocalNotificationCallback
{
	public native void notificationTapped(String id, String message, String params, int applicationState);

	public native void beforeAppExit();
}
