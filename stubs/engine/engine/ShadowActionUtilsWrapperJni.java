package engine;

import com.privotec.mobile.services.ActionUtilsWrapperJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine's side of ActionUtilsWrapperJni.
 */
@Implements(ActionUtilsWrapperJni.class)
public class ShadowActionUtilsWrapperJni
{
	@Implementation
	protected void setVar(String name, float value)
	{
		// Only setVar keeps state: the last value per name stays in Engine.VARS for tests to read
		// back.
		Engine.VARS.put(name, value);
		Engine.record("ActionUtilsWrapperJni.setVar", name, value);
	}

	@Implementation
	protected void reloadServices(int resumeState)
	{
		Engine.record("ActionUtilsWrapperJni.reloadServices", resumeState);
	}

	/**
	 * The stand-in's parental gate is passed.
	 */
	@Implementation
	protected boolean displayGateBeforeRateUs(String url)
	{
		Engine.record("ActionUtilsWrapperJni.displayGateBeforeRateUs", url);
		return true;
	}

	@Implementation
	protected void applicationWillTerminate()
	{
		Engine.record("ActionUtilsWrapperJni.applicationWillTerminate");
	}

	@Implementation
	protected void onBackPressed()
	{
		Engine.record("ActionUtilsWrapperJni.onBackPressed");
	}

	@Implementation
	protected void scaleScene()
	{
		Engine.record("ActionUtilsWrapperJni.scaleScene");
	}

	@Implementation
	protected void scaleSceneToFullScreen()
	{
		Engine.record("ActionUtilsWrapperJni.scaleSceneToFullScreen");
	}
}
