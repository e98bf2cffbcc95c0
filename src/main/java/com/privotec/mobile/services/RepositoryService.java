/*
 * Checks whether a name is an asset by trying to open it. The stream is closed at once and the
 * name is returned unchanged.
 */
package com.privotec.mobile.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;

@Singleton
public class RepositoryService
{
	@Inject ApplicationService applicationService;

	/**
	 * Returns the asset path of the file, or null when the app's assets don't hold it.
	 */
	public String resolveFilename(String name)
	{
		try (InputStream inputStream = applicationService.getContext().getAssets().open(name))
		{
			return name;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
