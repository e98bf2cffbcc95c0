/*
 * Declares entry points into the native engine; each call runs native code, so calling one before
 * its library is loaded throws UnsatisfiedLinkError.
 */
package com.privotec.mobile.services;

/**
 * Calls into the native game engine (JNI).
 */
public class ActionUtilsWrapperJni
{
	public native void setVar(String name, float value);

	public native void reloadServices(int resumeState);

	public native boolean displayGateBeforeRateUs(String url);

	public native void applicationWillTerminate();

	public native void onBackPressed();

	public native void scaleScene();

	public native void scaleSceneToFullScreen();
}
