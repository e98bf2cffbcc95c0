/*
 * Builds a Guice injector binding Context to the instance given, and keeps it statically so code
 * without a reference to it can reach it later.
 */
package com.privotec.mobile.services.di;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Holds the root injector, the one MainActivity creates in onCreate.
 */
public class DI
{
	private static Injector mRootInjector = null;

	public static Injector createInjector(final Context context)
	{
		mRootInjector = Guice.createInjector(new AbstractModule()
		{
			@Override
			protected void configure()
			{
				bind(Context.class).toInstance(context);
			}
		});
		return mRootInjector;
	}

	/**
	 * Null until createInjector runs; a later createInjector call replaces what this returns.
	 */
	public static Injector getRootInjector()
	{
		return mRootInjector;
	}
}
