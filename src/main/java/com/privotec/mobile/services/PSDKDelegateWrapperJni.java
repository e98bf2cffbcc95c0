/*
 * Native callbacks with no arguments; calling one before its library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.privotec.mobile.services;

/**
 * Tells the native game engine (JNI) what the publishing SDK's appshelf did.
 */
public class PSDKDelegateWrapperJni
{
	public native void appshelfLocationLoaded();

	public native void appshelfWillShow();

	public native void appshelfDidClose();
}
