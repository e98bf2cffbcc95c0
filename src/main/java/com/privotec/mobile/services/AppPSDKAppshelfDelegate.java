/*
 * Connects the publishing SDK's app-shelf callbacks to the game. A stored user-data flag
 * "psdkMoreAppsReady" tracks whether the shelf location loaded: the constructor sets it to "no", a
 * successful load sets "yes" and a failure sets "no" again, and each change is saved at once.
 * Load, show and close events are passed to native code through PSDKDelegateWrapperJni.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Inject;
import com.privotec.mobile.services.di.DI;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppPSDKAppshelfDelegate extends AppshelfDelegate implements
		LocationMgrDelegate
{
	/**
	 * Guice field injection can only happen after construction, so the constructor resolves this
	 * itself from the root injector when it is still null.
	 */
	@Inject protected UserDataService userDataService 	= null;
	
	public AppPSDKAppshelfDelegate(final Activity context, final boolean isLandscape)
	{
		if (this.userDataService == null)
			this.userDataService = DI.getRootInjector().getInstance(
					UserDataService.class);
	
		this.userDataService.put("psdkMoreAppsReady", "no");
		this.userDataService.save();
				
	}

	@Override
	public void onPlaySound(final String soundFilePath)
	{
		Cocos2dxHelper.playEffectWithPitch(soundFilePath, 1, 0, 1, 1);
		System.out.println("please play me: " + soundFilePath); 
	}

	@Override
	public void onLocationLoaded(final String location)
	{
		// The flag is saved before the native notification, so it is already stored when that call
		// runs.
		this.userDataService.put("psdkMoreAppsReady", "yes");
		this.userDataService.save();
		
		new PSDKDelegateWrapperJni().appshelfLocationLoaded();
	}

	@Override
	public void onConfigurationLoaded()
	{
		
	}

	@Override
	public void onLocationFailed(final String location,
			final PublishingSDKErrors error)
	{
		// A failure only resets the flag; native code receives no call here.
		this.userDataService.put("psdkMoreAppsReady", "no");
		this.userDataService.save();
	}
	
	@Override
	public void onShown(String location) 
	{
		new PSDKDelegateWrapperJni().appshelfWillShow();
	}

	@Override
	public void onClosed(String location) 
	{
		new PSDKDelegateWrapperJni().appshelfDidClose();
	}
}
