/*
 * Exposes the Context that Guice injects, for singletons that read assets and preferences.
 */
package com.privotec.mobile.services;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ApplicationService
{
	@Inject Context mContext;

	public Context getContext()
	{
		return mContext;
	}
}
