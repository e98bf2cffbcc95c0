/*
 * Plays one background track at a time with a single MediaPlayer, loaded from the app's assets or
 * from an absolute file path. The player, its path and the paused flag change together:
 * playBackgroundMusic reuses or replaces the player, stopBackgroundMusic releases it and clears
 * both, and resume only acts on a track this class paused itself.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

public class Cocos2dxMusic {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "Cocos2dxMusic";

    // ===========================================================
    // Fields
    // ===========================================================

    private final Context mContext;
    private MediaPlayer mBackgroundMediaPlayer = null;
    private String mCurrentPath = null;
    /**
     * True only after pauseBackgroundMusic stopped a playing track, so resume never restarts one
     * that finished or was stopped.
     */
    private boolean mPaused = false;

    public Cocos2dxMusic(final Context pContext) {
        this.mContext = pContext;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * The same path again restarts the loaded player; forceReplaceFile loads the file anew.
     * A path starting with "/" is a file on disk (recorded .3gp files), anything else an asset.
     */
    public void playBackgroundMusic(final String pPath, final boolean isLoop, final boolean forceReplaceFile, final float volume, final float startSeconds) {
        // The player is kept only for the same path with no force flag: with bg.mp3 loaded, asking
        // for bg.mp3 again restarts it from startSeconds without reloading.
        if (this.mBackgroundMediaPlayer == null || forceReplaceFile || !pPath.equals(this.mCurrentPath)) {
            this.stopBackgroundMusic();
            this.mBackgroundMediaPlayer = this.createMediaPlayer(pPath);
            // The path is recorded even when loading failed; the null player then makes the next
            // call try again.
            this.mCurrentPath = pPath;
        }

        if (this.mBackgroundMediaPlayer != null) {
            this.mBackgroundMediaPlayer.setLooping(isLoop);
            this.setBackgroundVolume(volume);
            // Seconds to milliseconds, truncated: 1.5 becomes 1500, 0.0004 becomes 0.
            this.mBackgroundMediaPlayer.seekTo((int) (startSeconds * 1000));
            this.mBackgroundMediaPlayer.start();
            this.mPaused = false;
        }
    }

    public boolean isBackgroundMusicPlaying() {
        return this.mBackgroundMediaPlayer != null && this.mBackgroundMediaPlayer.isPlaying();
    }

    public void setBackgroundVolume(final float pVolume) {
        // Clamped to 0..1, so 1.3 plays at 1.0 and -0.2 at 0; with no player nothing happens.
        final float volume = Math.max(0.0f, Math.min(1.0f, pVolume));
        if (this.mBackgroundMediaPlayer != null) {
            this.mBackgroundMediaPlayer.setVolume(volume, volume);
        }
    }

    public void stopBackgroundMusic() {
        if (this.mBackgroundMediaPlayer != null) {
            this.mBackgroundMediaPlayer.release();
            this.mBackgroundMediaPlayer = null;
            this.mCurrentPath = null;
        }
        this.mPaused = false;
    }

    public void pauseBackgroundMusic() {
        // Only a playing track counts, so pausing a stopped or finished one leaves mPaused false.
        if (this.isBackgroundMusicPlaying()) {
            this.mBackgroundMediaPlayer.pause();
            this.mPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        if (this.mBackgroundMediaPlayer != null && this.mPaused) {
            this.mBackgroundMediaPlayer.start();
            this.mPaused = false;
        }
    }

    private MediaPlayer createMediaPlayer(final String pPath) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            if (pPath.startsWith("/")) {
                mediaPlayer.setDataSource(pPath);
            } else {
                final AssetFileDescriptor assetFileDescritor = this.mContext.getAssets().openFd(pPath);
                mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
                // MediaPlayer does not need the descriptor after setDataSource returns, so it is
                // closed at once.
                assetFileDescritor.close();
            }
            // prepare blocks the calling thread until the player is ready to start.
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (Exception e) {
            // Any failure, such as a missing asset, is logged and reported as a null player
            // instead of thrown.
            Log.e(TAG, "createMediaPlayer: " + pPath + ": " + e.getMessage());
        }
        return null;
    }
}
