package com.privotec.publishingsdk.core;

import android.os.SystemClock;

/**
 * Part of the publishing SDK stand-in: tells how a resume follows the last pause.
 */
public class AppLifeCycleMgr
{
	private long mSessionSeconds;
	private long mRestartSeconds;
	private long mPausedAt = -1;

	public void setConfigParams(long sessionSeconds, long restartSeconds)
	{
		mSessionSeconds = sessionSeconds;
		mRestartSeconds = restartSeconds;
	}

	public void onPaused()
	{
		mPausedAt = SystemClock.elapsedRealtime();
	}

	/**
	 * RESTART after a pause of restartSeconds or more, NEW_SESSION after sessionSeconds or more,
	 * else (also when never paused) RESUME.
	 */
	public AppLifeCycleResumeState onResume()
	{
		if (mPausedAt < 0)
			return AppLifeCycleResumeState.RESUME;
		long pausedSeconds = (SystemClock.elapsedRealtime() - mPausedAt) / 1000;
		mPausedAt = -1;
		if (pausedSeconds >= mRestartSeconds)
			return AppLifeCycleResumeState.RESTART;
		if (pausedSeconds >= mSessionSeconds)
			return AppLifeCycleResumeState.NEW_SESSION;
		return AppLifeCycleResumeState.RESUME;
	}
}
