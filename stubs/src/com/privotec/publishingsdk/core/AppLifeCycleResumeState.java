package com.privotec.publishingsdk.core;

/**
 * Part of the publishing SDK stand-in. The ordinal goes to the engine: keep this order.
 */
public enum AppLifeCycleResumeState
{
	RESUME, NEW_SESSION, RESTART
}
