package engine;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine's side of Cocos2dxHandler.
 */
@Implements(Cocos2dxHandler.class)
public class ShadowCocos2dxHandler
{
	@Implementation
	protected static void nativeSetEditTextDialogResult(String text)
	{
		Engine.record("Cocos2dxHandler.nativeSetEditTextDialogResult", text);
	}
}
