package engine;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine's side of Cocos2dxHelper.
 */
@Implements(Cocos2dxHelper.class)
public class ShadowCocos2dxHelper
{
	@Implementation
	protected static void onPause()
	{
		Engine.record("Cocos2dxHelper.onPause");
	}

	@Implementation
	protected static void onResume()
	{
		Engine.record("Cocos2dxHelper.onResume");
	}
}
