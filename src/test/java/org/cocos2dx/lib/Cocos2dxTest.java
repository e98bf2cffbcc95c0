/*
 * Exercises the engine-facing side of the Cocos2dx activity on a launched app: sound and music
 * players, engine dialogs, touch on the GL surface view, surface creation, and the exit and back
 * paths. Results are read from CALLS, Flurry events, Robolectric media player states and private
 * fields read by reflection. Touches are handled on the GL thread, so tests queue a latch there
 * and wait for it before reading CALLS.
 */
package org.cocos2dx.lib;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS;
import static android.view.MotionEvent.*;
import static engine.Engine.CALLS;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.flurry.android.FlurryAgent;
import com.privotec.mobile.services.billing.google.GoogleInAppPurchaseService;
import com.privotec.mpandroid.AppTestBase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

public class Cocos2dxTest extends AppTestBase
{
	/**
	 * Every source gets a 1000 ms clip. Flurry is emptied so the Screen Resolution count below
	 * starts at zero.
	 */
	@Before
	public void media()
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		FlurryAgent.RECEIVED.clear();
	}

	/**
	 * Reflective read of a private field, cast unchecked to whatever type the caller assigns it
	 * to.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T get(Object owner, Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private static int play(String path)
	{
		return Cocos2dxHelper.playEffectWithPitch(path, 1, 0, 1, 1);
	}

	@Test
	public void shortAssetsPlayAsEffectsLongAndRecordedFilesAsMusic() throws Exception
	{
		launch();
		Cocos2dxSound sound = Cocos2dxHelper.sCocos2dxSound;
		File recorded = new File(activity.getFilesDir(), "voice.3gp");
		recorded.createNewFile();
		// Ids tell the kinds apart: effects get ids above 10000. Longer assets and the recorded
		// file outside the assets play as music, with ids from 1 to 9999.
		int effect = play("click.ogg"), theme = play("theme.ogg"), voice = play(recorded.getPath());
		idle();
		assertTrue(effect > 10000);
		assertTrue(theme > 0 && theme < 10000 && voice > 0 && voice < 10000 && voice != theme);
		SparseArray<MediaPlayer> effects = get(sound, Cocos2dxSound.class, "mEffectPlayerMap");
		Map<Integer, Cocos2dxMusic> longs = get(sound, Cocos2dxSound.class, "mActiveSoundFilesMap");
		MediaPlayer player = effects.get(effect);
		Cocos2dxMusic music = longs.get(theme);
		assertEquals(STARTED, shadowOf(player).getState());
		assertTrue(music.isBackgroundMusicPlaying() && longs.get(voice).isBackgroundMusicPlaying());
		// Pausing the activity pauses both the effect player and the music, and resume restarts
		// both.
		controller.pause();
		assertEquals(PAUSED, shadowOf(player).getState());
		assertFalse(music.isBackgroundMusicPlaying());
		controller.resume();
		assertEquals(STARTED, shadowOf(player).getState());
		assertTrue(music.isBackgroundMusicPlaying());
		// Effect volume is clamped to 0..1: 1.5 reads back as 1, and -1 reads back as 0.
		sound.setEffectsVolume(1.5f);
		assertEquals(1f, sound.getEffectsVolume(), 0);
		sound.setEffectsVolume(-1f);
		assertEquals(0f, sound.getEffectsVolume(), 0);
		// With count 2, both ids are stopped: the effect's player ends and the music stops.
		sound.stopEffects(new int[] { effect, theme }, 2);
		assertEquals(END, shadowOf(player).getState());
		assertFalse(music.isBackgroundMusicPlaying());
		// end() resets the effect volume to 0.5. Afterwards an empty path is refused with -1.
		Cocos2dxHelper.end();
		assertEquals(0.5f, sound.getEffectsVolume(), 0);
		assertEquals(-1, play(""));
	}

	@Test
	public void playingClosesAssetsAndOnlyPausedEffectsResume() throws Exception
	{
		launch();
		Cocos2dxSound sound = Cocos2dxHelper.sCocos2dxSound;
		SparseArray<MediaPlayer> effects = get(sound, Cocos2dxSound.class, "mEffectPlayerMap");
		// Reset so that only these plays are checked; no errors means the files opened for them
		// were closed.
		ShadowCloseGuard.reset();
		play("theme.ogg");
		int stopped = play("click.ogg"), finished = play("click.ogg");
		idle();
		assertTrue(ShadowCloseGuard.getErrors().isEmpty());
		MediaPlayer stoppedPlayer = effects.get(stopped), finishedPlayer = effects.get(finished);
		// Pause followed by stop ends the player instead of leaving it paused.
		sound.pauseEffect(stopped);
		sound.stopEffect(stopped);
		assertEquals(END, shadowOf(stoppedPlayer).getState());
		// One second of looper time lets the second effect's 1000 ms clip run to completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(PLAYBACK_COMPLETED, shadowOf(finishedPlayer).getState());
		MediaPlayer preparing = effects.get(play("click.ogg"));
		// ASSERT makes any call that is illegal in the current state fail. resumeAllEffects must
		// therefore leave this still-preparing player alone, as it must the completed one.
		shadowOf(preparing).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		sound.resumeAllEffects();
		assertEquals(PLAYBACK_COMPLETED, shadowOf(finishedPlayer).getState());
		idle();
		assertEquals(STARTED, shadowOf(preparing).getState());
	}

	@Test
	public void musicRestartsTheSamePathReloadsWhenForcedAndClampsVolume() throws Exception
	{
		launch();
		Cocos2dxMusic music = Cocos2dxHelper.sCocos2dxMusic;
		// Volume 2 is clamped to 1 on the player.
		music.playBackgroundMusic("theme.ogg", true, false, 2f, 0);
		MediaPlayer first = get(music, Cocos2dxMusic.class, "mBackgroundMediaPlayer");
		assertEquals(1f, shadowOf(first).getLeftVolume(), 0);
		// The same path with the second flag false keeps the player and only applies the volume,
		// clamped from -1 to 0. With that flag true, the old player is ended and a new one plays.
		music.playBackgroundMusic("theme.ogg", true, false, -1f, 0);
		assertSame(first, get(music, Cocos2dxMusic.class, "mBackgroundMediaPlayer"));
		assertEquals(0f, shadowOf(first).getLeftVolume(), 0);
		music.playBackgroundMusic("theme.ogg", true, true, 1f, 0);
		assertEquals(END, shadowOf(first).getState());
		assertTrue(music.isBackgroundMusicPlaying());
		Cocos2dxHelper.end();
		assertFalse(music.isBackgroundMusicPlaying());
		// A path that cannot be found leaves the music stopped.
		music.playBackgroundMusic("missing.ogg", true, false, 1f, 0);
		assertFalse(music.isBackgroundMusicPlaying());
	}

	@Test
	public void engineDialogsShowAndAnswer()
	{
		launch();
		activity.showDialog("Title", "Message");
		idle();
		assertEquals("Message", shadowOf(getLatestAlertDialog()).getMessage());
		Cocos2dxActivity.showMessageBox("Box", "Boxed");
		idle();
		assertEquals("Box", shadowOf(getLatestAlertDialog()).getTitle());
		// The info box's negative button opens its URL as a view intent.
		Cocos2dxActivity.showInfoMessage("Info", "More", "https://localhost/info");
		idle();
		getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://localhost/info", view.getDataString());
		// maxLength 5 cuts "typed text" to "typed". The second dialog is cancelled, so the engine
		// gets its original content abc, not "dropped".
		edit("Name", "abc", 5).setText("typed text");
		getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		edit("Name", "abc", 0).setText("dropped");
		getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(CALLS.contains("Cocos2dxHandler.nativeSetEditTextDialogResult typed"));
		assertTrue(CALLS.contains("Cocos2dxHandler.nativeSetEditTextDialogResult abc"));
	}

	/**
	 * Shows an edit dialog and checks its title, its text, and that both input flags are combined
	 * on the field.
	 */
	private EditText edit(String title, String content, int maxLength)
	{
		activity.showEditTextDialog(title, content, TYPE_CLASS_TEXT, TYPE_TEXT_FLAG_CAP_WORDS, 0, maxLength);
		idle();
		AlertDialog dialog = getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		EditText text = (EditText) shadowOf(dialog).getView();
		assertEquals(content, text.getText().toString());
		assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS, text.getInputType());
		return text;
	}

	private static boolean touch(int action, float x, float y, long time)
	{
		// Single-pointer event whose down time and event time are both the given time.
		return Cocos2dxActivity.mGLSurfaceView.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/**
	 * GLSurfaceView runs queued events in order, so once this latch counts down, every touch
	 * queued before it has reached the engine.
	 */
	private static void drainGLThread() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		Cocos2dxActivity.mGLSurfaceView.queueEvent(done::countDown);
		assertTrue(done.await(5, SECONDS));
	}

	@Test
	public void touchSettingsActiveRectAndTapGesture() throws Exception
	{
		launch();
		// Enabling twice still logs Screen Resolution only once.
		Cocos2dxActivity.setMultipleTouchEnabled(true);
		Cocos2dxActivity.setMultipleTouchEnabled(true);
		idle();
		assertTrue(Cocos2dxActivity.isMultipleTouchEnabled());
		assertEquals(1, FlurryAgent.RECEIVED.stream().filter(line -> line.startsWith("event Screen Resolution")).count());
		Cocos2dxActivity.setActiveRect(10, 20, 100, 50);
		float[] rect = new float[4];
		Cocos2dxActivity.getActiveRect(rect);
		assertArrayEquals(new float[] { 10, 20, 100, 50 }, rect, 0);
		Cocos2dxActivity.setTapGestureEnabled(true);
		CALLS.clear();
		// The non-short-circuit | sends both events. (5, 5) lies outside the active rect, so the
		// events are not consumed and no engine call follows.
		assertFalse(touch(ACTION_DOWN, 5, 5, 0) | touch(ACTION_UP, 5, 5, 10));
		drainGLThread();
		assertTrue(CALLS.isEmpty());
		// (50, 40) is inside the rect. A down and up 10 ms apart reach the engine as a touch and a
		// tap.
		touch(ACTION_DOWN, 50, 40, 1000);
		touch(ACTION_UP, 50, 40, 1010);
		drainGLThread();
		assertTrue(CALLS.contains("Cocos2dxRenderer.nativeTouchesBegin 0 50.0 40.0"));
		assertTrue(CALLS.contains("Cocos2dxRenderer.nativeTap 50.0 40.0"));
		Cocos2dxActivity.setTapGestureEnabled(false);
		CALLS.clear();
		touch(ACTION_DOWN, 50, 40, 5000);
		touch(ACTION_UP, 50, 40, 5010);
		drainGLThread();
		assertFalse(CALLS.contains("Cocos2dxRenderer.nativeTap 50.0 40.0"));
	}

	/**
	 * Two-pointer event with ids 0 and 1 at x 10 and 30 (y 0).
	 */
	private static void twoPointers(int action)
	{
		PointerProperties[] props = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		props[0].id = 0;
		props[1].id = 1;
		coords[0].x = 10;
		coords[1].x = 30;
		Cocos2dxActivity.mGLSurfaceView.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void secondPointerReachesTheEngineOnlyWithMultipleTouch() throws Exception
	{
		launch();
		CALLS.clear();
		// Pointer index 1 is packed into the action bits. Before multiple touch is on, this down
		// is dropped and the move reports pointer 0 only. After it is on, the down begins touch 1
		// and the move reports both pointers.
		twoPointers(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT);
		twoPointers(ACTION_MOVE);
		Cocos2dxActivity.setMultipleTouchEnabled(true);
		twoPointers(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT);
		twoPointers(ACTION_MOVE);
		drainGLThread();
		assertEquals(asList("Cocos2dxRenderer.nativeTouchesMove [0] [10.0] [0.0]", "Cocos2dxRenderer.nativeTouchesBegin 1 30.0 0.0",
				"Cocos2dxRenderer.nativeTouchesMove [0, 1] [10.0, 30.0] [0.0, 0.0]"), CALLS);
	}

	@Test
	public void waitForSurfaceCreationReturnsOnceTheRendererHasItsSurface() throws Exception
	{
		launch();
		Cocos2dxRenderer renderer = Cocos2dxActivity.mGLSurfaceView.getRenderer();
		// There is no GL until onSurfaceCreated runs, so the waiter must still be blocked after
		// 200 ms.
		assertNull(renderer.getGL());
		Thread waiter = new Thread(activity::waitForSurfaceCreation);
		waiter.start();
		waiter.join(200);
		assertTrue(waiter.isAlive());
		// A proxy answering every GL call with null lets onSurfaceCreated complete. It runs on its
		// own thread.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);
		Thread gles = new Thread(() -> renderer.onSurfaceCreated(gl, null));
		gles.start();
		waiter.join(2000);
		assertFalse(waiter.isAlive());
		assertSame(gl, renderer.getGL());
		// Creating the surface also sends the metrics' screen size to the engine.
		assertTrue(CALLS.contains("Cocos2dxRenderer.nativeInit " + Cocos2dxGLSurfaceView.metrics.widthPixels + " " + Cocos2dxGLSurfaceView.metrics.heightPixels));
	}

	@Test
	public void exitApplicationAndExitAfterCallbackEndSoundBillingAndProcess() throws Exception
	{
		launch();
		// Starts Google billing so its client can be checked after exit.
		Cocos2dxActivity.bookshelfInView(false);
		idle();
		BillingClient billing = get(get(activity, Cocos2dxActivity.class, "inAppPurchaseService"), GoogleInAppPurchaseService.class, "mBillingClient");
		assertTrue(billing.isReady());
		// exitApplication only tells the engine about the exit. exitAppAfterCallback ends sound,
		// disconnects billing, finishes the activity and kills the process.
		Cocos2dxActivity.exitApplication();
		idle();
		assertTrue(CALLS.contains("LocalNotificationCallback.beforeAppExit"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		Cocos2dxHelper.sCocos2dxSound.setEffectsVolume(1f);
		activity.exitAppAfterCallback();
		idle();
		assertEquals(0.5f, Cocos2dxHelper.sCocos2dxSound.getEffectsVolume(), 0);
		assertFalse(billing.isReady());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backInStateOneLogsTerminatesAndKillsOtherwiseGoesToTheEngine()
	{
		launch();
		// In the default state, back goes to the engine. In state 1 it logs, reports termination
		// and kills the process.
		activity.onBackPressed();
		assertTrue(CALLS.contains("ActionUtilsWrapperJni.onBackPressed"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		Cocos2dxActivity.setState(1);
		activity.onBackPressed();
		assertTrue(FlurryAgent.RECEIVED.contains("event Back Pressed {Operation Type=exit - user pressed back twice}"));
		assertTrue(CALLS.contains("ActionUtilsWrapperJni.applicationWillTerminate"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
