/*
 * Each appshelf callback only records its name.
 */
package engine;

import com.privotec.mobile.services.PSDKDelegateWrapperJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine's side of PSDKDelegateWrapperJni.
 */
@Implements(PSDKDelegateWrapperJni.class)
public class ShadowPSDKDelegateWrapperJni
{
	@Implementation
	protected void appshelfLocationLoaded()
	{
		Engine.record("PSDKDelegateWrapperJni.appshelfLocationLoaded");
	}

	@Implementation
	protected void appshelfWillShow()
	{
		Engine.record("PSDKDelegateWrapperJni.appshelfWillShow");
	}

	@Implementation
	protected void appshelfDidClose()
	{
		Engine.record("PSDKDelegateWrapperJni.appshelfDidClose");
	}
}
