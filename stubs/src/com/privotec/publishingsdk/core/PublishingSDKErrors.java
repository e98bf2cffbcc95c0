package com.privotec.publishingsdk.core;

/**
 * Part of the publishing SDK stand-in.
 */
public enum PublishingSDKErrors
{
	LOCATION_NOT_FOUND
}
