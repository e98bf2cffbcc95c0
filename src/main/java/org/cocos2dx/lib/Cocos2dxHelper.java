/*
 * Static entry point the engine uses for sound: init builds the effect and music players from an
 * activity, and every later call goes to them, so init must run before any other method here.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    // ===========================================================
    // Fields
    // ===========================================================

    static Cocos2dxSound sCocos2dxSound;
    static Cocos2dxMusic sCocos2dxMusic;
    private static Cocos2dxHelperListener sCocos2dxHelperListener;

    // ===========================================================
    // Methods
    // ===========================================================

    public static void init(final Activity pActivity, final Cocos2dxHelperListener pListener) {
        sCocos2dxHelperListener = pListener;
        sCocos2dxSound = new Cocos2dxSound(pActivity);
        sCocos2dxMusic = new Cocos2dxMusic(pActivity);
    }

    public static int playEffectWithPitch(final String pPath, final float pitch, final float pan, final float gain, final int loopCount) {
        // Returns whatever Cocos2dxSound.playEffect gives back for this play, passed straight to
        // the caller.
        return sCocos2dxSound.playEffect(pPath, pitch, pan, gain, loopCount);
    }

    /**
     * Pause and resume are forwarded as they are; the music side only resumes a track its own
     * pause stopped.
     */
    public static void pauseAllEffects() {
        sCocos2dxSound.pauseAllEffects();
    }

    public static void resumeAllEffects() {
        sCocos2dxSound.resumeAllEffects();
    }

    public static void pauseBackgroundMusic() {
        sCocos2dxMusic.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        sCocos2dxMusic.resumeBackgroundMusic();
    }

    public static void end() {
        // Effects end first, then stopBackgroundMusic releases the music player and clears its
        // path, so a later play loads the file anew.
        sCocos2dxSound.end();
        sCocos2dxMusic.stopBackgroundMusic();
    }

    // Tell the native game engine (JNI) that the app pauses or resumes.
    public static native void onPause();

    public static native void onResume();

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public interface Cocos2dxHelperListener {
        void showDialog(final String pTitle, final String pMessage);

        void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength);

        void runOnGLThread(final Runnable pRunnable);
    }
}
