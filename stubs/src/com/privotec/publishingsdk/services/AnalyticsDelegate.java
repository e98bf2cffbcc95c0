package com.privotec.publishingsdk.services;

import java.util.Map;

/**
 * Part of the publishing SDK stand-in: where the SDK sends its analytics events.
 */
public interface AnalyticsDelegate
{
	void logEvent(String event, Map<String, String> params);
}
