package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

/**
 * Part of the publishing SDK stand-in: what the location manager tells the app.
 */
public interface LocationMgrDelegate
{
	void onConfigurationLoaded();

	void onLocationLoaded(String location);

	void onLocationFailed(String location, PublishingSDKErrors error);
}
