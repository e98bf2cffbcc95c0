/*
 * Each method here only records its call, with arrays written out by Arrays.toString; unlike
 * Cocos2d-x, nativeInit starts no engine and nativeRender draws no frame.
 */
package engine;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine's side of Cocos2dxRenderer: start, drawing, touches and
 * gestures.
 */
@Implements(Cocos2dxRenderer.class)
public class ShadowCocos2dxRenderer
{
	@Implementation
	protected static void nativeInit(int width, int height)
	{
		Engine.record("Cocos2dxRenderer.nativeInit", width, height);
	}

	@Implementation
	protected static void nativeRender()
	{
		Engine.record("Cocos2dxRenderer.nativeRender");
	}

	@Implementation
	protected static void nativeTouchesBegin(int id, float x, float y)
	{
		Engine.record("Cocos2dxRenderer.nativeTouchesBegin", id, x, y);
	}

	@Implementation
	protected static void nativeTouchesMove(int[] ids, float[] xs, float[] ys)
	{
		Engine.record("Cocos2dxRenderer.nativeTouchesMove", Arrays.toString(ids), Arrays.toString(xs), Arrays.toString(ys));
	}

	@Implementation
	protected static void nativeTouchesEnd(int id, float x, float y)
	{
		Engine.record("Cocos2dxRenderer.nativeTouchesEnd", id, x, y);
	}

	@Implementation
	protected static void nativeTap(float x, float y)
	{
		Engine.record("Cocos2dxRenderer.nativeTap", x, y);
	}

	@Implementation
	protected static void nativePan(float distanceX, float distanceY)
	{
		Engine.record("Cocos2dxRenderer.nativePan", distanceX, distanceY);
	}

	@Implementation
	protected static void nativePinch(float scale)
	{
		Engine.record("Cocos2dxRenderer.nativePinch", scale);
	}

	@Implementation
	protected static void nativeRotation(float degrees)
	{
		Engine.record("Cocos2dxRenderer.nativeRotation", degrees);
	}
}
