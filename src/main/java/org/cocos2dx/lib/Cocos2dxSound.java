/*
 * Plays sound effects from app assets through two routes, chosen on each call by playEffect.
 * Assets under 100 KB whose path lacks "3gp" get a new MediaPlayer on every call, stored in
 * mEffectPlayerMap under ids counted up from 10001. Other assets reuse one Cocos2dxMusic per path,
 * kept in mActiveSoundFilesMap under ids counted up from 2. Every per-id method routes on that
 * split: ids above FIRST_EFFECT_ID go to MediaPlayers and the rest go to Cocos2dxMusic. A Timer
 * releases finished effect players, and the monitor of mEffectPlayerMap guards that map and the
 * preparing and paused sets, which prepare callbacks and timer tasks also touch.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Cocos2dxSound {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "Cocos2dxSound";
    /**
     * Returned when the path is null or empty, or when no player could be set up, for example when
     * all 15 long-file slots are busy playing.
     */
    private static final int INVALID_SOUND_ID = -1;

    /**
     * Upper bound on Cocos2dxMusic entries in mActiveSoundFilesMap; at this size
     * addActiveSoundFile must evict an idle entry before it adds one.
     */
    private static final int MAX_SIMULTANEOUS_LONG_STREAMS_DEFAULT = 15;
    /**
     * 102400 bytes; only assets strictly smaller than this take the per-call MediaPlayer route.
     */
    private static final int MAX_SOUND_POOL_FILE_SIZE = 100 * 1024;

    // ===========================================================
    // Constructors
    // ===========================================================
    private final Context mContext;
    /**
     * Single background thread that runs every ReleaseMediaPlayerTask; end() cancels it and
     * initData builds a replacement.
     */
    private Timer releaseMediaPlayerTimer;

    public Cocos2dxSound(final Context pContext) {
        this.mContext = pContext;
        initData();
    }

    /**
     * Also sets both volume channels to 0.5, so getEffectsVolume reports 0.5 before any call to
     * setEffectsVolume.
     */
    private void initData() {
        releaseMediaPlayerTimer = new Timer("release MediaPlayer");

        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();
    private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();
    private final ArrayList<SoundInfoForLoadedCompleted> mEffecToPlayWhenLoadedArray = new ArrayList<Cocos2dxSound.SoundInfoForLoadedCompleted>();


    /*
        background music
    */
    private int mNextSoundId = FIRST_SOUND_ID;
    /**
     * createLongFilePlayer increments this counter before use, so the first long-file id handed
     * out is 2; neither end() nor stopAllEffects() resets the counter.
     */
    private static final int FIRST_SOUND_ID = 1;
    /**
     * Path to long-file id; an entry stays even when no player is active for that id, so a
     * repeated path keeps its id.
     */
    private Map<String, Integer> mSoundIdsMap = new HashMap<String, Integer>();
    /**
     * Id to path for ids returned by playEffect on both routes; stopEffects uses it to find which
     * paths to unload and then empties it.
     */
    private Map<Integer, String> mIdsSoundMap = new HashMap<Integer, String>();
    /**
     * Insertion order matters here: addActiveSoundFile evicts the earliest-inserted entry that is
     * not playing.
     */
    private Map<Integer, Cocos2dxMusic> mActiveSoundFilesMap = new LinkedHashMap<Integer, Cocos2dxMusic>();

    /**
     * Returns the id for a path and creates one the first time the path is seen; for a known id
     * whose player was evicted, it tries to add a new player under the same id. Example: a new
     * path with the counter at 1 gets id 2; if all 15 slots are playing, the path stays mapped to
     * 2 but -1 is returned, and a later call retries under id 2.
     */
    private int createLongFilePlayer(String path) {
        int soundIdToReturn = INVALID_SOUND_ID;
        final Integer soundId = this.mSoundIdsMap.get(path);

        if (soundId == null) {
            // create Cocos2dxMusic for this file first time
            this.mNextSoundId++;
            this.mSoundIdsMap.put(path, this.mNextSoundId);
            if (addActiveSoundFile(this.mNextSoundId)) {
                soundIdToReturn = this.mNextSoundId;
            }
        } else {
            Cocos2dxMusic music = this.mActiveSoundFilesMap.get(soundId);
            if ((music != null) || addActiveSoundFile(soundId)) {
                soundIdToReturn = soundId;
            }
        }

        return soundIdToReturn;
    }

    /**
     * Adds a new Cocos2dxMusic under soundId and reports success. At 15 entries it scans in
     * insertion order for the first one that is not playing, removes it and adds the new one; if
     * all 15 are playing, nothing changes and false is returned.
     */
    private Boolean addActiveSoundFile(final Integer soundId) {
        if (this.mActiveSoundFilesMap.size() >= MAX_SIMULTANEOUS_LONG_STREAMS_DEFAULT) {
            Integer oldSoundId = null;
            for (Map.Entry<Integer, Cocos2dxMusic> entry : this.mActiveSoundFilesMap.entrySet()) {
                Cocos2dxMusic music = entry.getValue();
                if (!music.isBackgroundMusicPlaying()) {
                    oldSoundId = entry.getKey();
                    break;
                }
            }

            if (oldSoundId != null) {
                /* delete one old sound file */
                this.mActiveSoundFilesMap.remove(oldSoundId);
                this.mActiveSoundFilesMap.put(soundId, new Cocos2dxMusic(this.mContext));
                return true;
            } else {
                return false;
            }
        } else {
            this.mActiveSoundFilesMap.put(soundId, new Cocos2dxMusic(this.mContext));
            return true;
        }
    }

    /**
     * Caches the result of createSoundIDFromAsset per path, so later calls for the same path
     * return the stored value without calling it again.
     */
    public int preloadEffect(final String pPath) {
        Integer soundID = this.mPathSoundIDMap.get(pPath);
        if (soundID == null) {
            soundID = this.createSoundIDFromAsset(pPath);
            this.mPathSoundIDMap.put(pPath, soundID);
        }

        return soundID;
    }

    /**
     * Forgets the path's cached id from preloadEffect; players already created for that path are
     * not touched here.
     */
    public void unloadEffect(final String pPath) {
        this.mPathStreamIDsMap.remove(pPath);
        final Integer soundID = this.mPathSoundIDMap.get(pPath);
        if (soundID != null) {
            this.mPathSoundIDMap.remove(pPath);
        }
    }

    private boolean isFileSizeValid(String path) {

        try (final AssetFileDescriptor fileSound = this.mContext.getAssets().openFd(path)) {
            // Only assets that open as a file descriptor and are under 102400 bytes use a
            // MediaPlayer per call. Any exception while opening sends the path to the long-file
            // player instead. The descriptor is closed again either way.
            if (fileSound != null && fileSound.getLength() < MAX_SOUND_POOL_FILE_SIZE) {
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "error: " + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * A loopCount above 1 turns on looping for the Cocos2dxMusic, while 0 and 1 both play once; if
     * no slot can be had, -1 is returned and nothing plays.
     */
    private int playLongEffect(final String path, final int loopCount, final boolean forceReplaceFile, final float volume) {

        boolean looped = false;
        if (loopCount > 1) {
            looped = true;
        }

        int soundId = createLongFilePlayer(path);

        if (soundId != INVALID_SOUND_ID) {
            Cocos2dxMusic music = this.mActiveSoundFilesMap.get(soundId);

            if (music != null) {
                music.playBackgroundMusic(path, looped, forceReplaceFile, volume, 0.0f);
            }
        }

        return soundId;
    }

    public int playEffect(final String pPath, final boolean pLoop) {

        return INVALID_SOUND_ID;
    }

    private final static int FIRST_EFFECT_ID = 10000;
    private int mNextEffectId = FIRST_EFFECT_ID;
    private SparseArray<MediaPlayer> mEffectPlayerMap = new SparseArray<MediaPlayer>();
    private SparseBooleanArray preparingMediaPlayers = new SparseBooleanArray();
    private SparseBooleanArray pausedMediaPlayers = new SparseBooleanArray();

    /**
     * Picks the route on each call: a short asset whose path lacks "3gp" gets its own MediaPlayer
     * and a new id. Anything else goes to the shared long-file player for that path, including
     * assets that fail to open as a descriptor.
     */
    public int playEffect(final String pPath,
                          final float pitch, final float pan, final float gain,
                          final int loopCount) {

        int soundIDToReturn = INVALID_SOUND_ID;

        if (pPath != null && !pPath.isEmpty()) {
            boolean fileSizeIsValid = isFileSizeValid(pPath);
            // Plain substring test, so "voice.3gp" and any path containing "3gp" elsewhere both
            // match; such files go to the long route with forceReplaceFile set.
            boolean isRecordedFile = pPath.contains("3gp");

            if (fileSizeIsValid && !isRecordedFile) {

                // Pre-increment makes the first effect id 10001, which keeps every effect id above
                // FIRST_EFFECT_ID so the per-id methods can tell the two routes apart.
                Integer soundId = ++this.mNextEffectId;
                MediaPlayer mediaPlayer = playEffectSound(pPath, loopCount, soundId, gain);
                if (mediaPlayer != null) {
                    synchronized (this.mEffectPlayerMap) {
                        if (loopCount > 1) {
                            MediaPlayer mp = this.mEffectPlayerMap.get(soundId);
                            if (mp != null)
                                mp.release();
                        }
                        // The player is stored only after playEffectSound returns; a release task
                        // that finds no matching entry leaves the player alone.
                        this.mEffectPlayerMap.put(soundId, mediaPlayer);
                    }
                    soundIDToReturn = soundId;
                    this.mIdsSoundMap.put(soundId, pPath);
                }

            } else {
                Integer soundId = playLongEffect(pPath, loopCount, isRecordedFile, gain);
                this.mIdsSoundMap.put(soundId, pPath);
                soundIDToReturn = soundId;
            }
        }

        return soundIDToReturn;
    }

    /**
     * Creates and configures a player for one asset and starts async preparation, returning null
     * if any step throws. Playback starts in onPrepared, not here, so the caller gets the player
     * back before it is playing.
     */
    public MediaPlayer playEffectSound(final String pPath, int loopCount, Integer soundId, float volume) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();

            final AssetFileDescriptor assetFileDescritor = this.mContext.getAssets().openFd(pPath);
            mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
            // MediaPlayer lets the caller close the descriptor as soon as setDataSource has
            // returned.
            assetFileDescritor.close();

            mediaPlayer.setVolume(volume, volume);
            // A loopCount of 0 or 1 plays once; anything above 1 loops until the timer releases
            // the player.
            mediaPlayer.setLooping(loopCount > 1);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    try {
                        synchronized (mEffectPlayerMap) {
                            // If stopEffect ran during preparation, it set this flag to true; in
                            // that case the player is handed to a release task after 1 ms instead
                            // of being started.
                            Boolean isStoped = preparingMediaPlayers.get(soundId);
                            if (isStoped != null) {
                                preparingMediaPlayers.delete(soundId);
                                if (isStoped) {
                                    releaseMediaPlayerTimer.schedule(new ReleaseMediaPlayerTask(player, soundId), 1);
                                    return;
                                } else
                                    player.start();
                            }
                        }
                        // A looping effect is released after its duration times loopCount
                        // milliseconds, for example 1500 ms × 3 = 4500 ms. The release task always
                        // releases it then, because isLooping() is true.
                        if (loopCount > 1)
                            releaseMediaPlayerTimer.schedule(new ReleaseMediaPlayerTask(player, soundId), (long) (player.getDuration() * loopCount));
                    } catch (Exception err) {
                        Log.e(TAG, "onPrepared: exception: " + err.getMessage());
                    }
                }
            });

            // A one-shot effect gets a release check 2000 ms out, scheduled before preparation;
            // the task reschedules itself every 2000 ms while the player is playing or paused.
            if (loopCount <= 1)
                releaseMediaPlayerTimer.schedule(new ReleaseMediaPlayerTask(mediaPlayer, soundId), 2000);

            synchronized (mEffectPlayerMap) {
                // Marking the id as preparing before prepareAsync ensures the entry exists when
                // onPrepared runs, and lets stopEffect defer a stop until then.
                preparingMediaPlayers.put(soundId, false);
            }

            mediaPlayer.prepareAsync();
            return mediaPlayer;
        } catch (Exception err) {
            Log.e(TAG, "playEffectSound: exception: " + err.getMessage());
        }

        return null;
    }

    /**
     * Only a player that is currently playing gets the new volume; a paused or preparing effect
     * keeps the volume it was given.
     */
    public void setEffectVolume(final int pStreamID, final float pVolume) {

        if (pStreamID > FIRST_EFFECT_ID) {
            synchronized (this.mEffectPlayerMap) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.get(pStreamID);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(pVolume, pVolume);
                }
            }
        } else {
            Cocos2dxMusic music = this.mActiveSoundFilesMap.get(pStreamID);
            if (music != null) {
                music.setBackgroundVolume(pVolume);
            }
        }
    }

    public void setEffectPitch(final int pStreamID, final float pPitch) {
        if (pStreamID > FIRST_EFFECT_ID) {
            synchronized (this.mEffectPlayerMap) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.get(pStreamID);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                }
            }
        } else {
            Cocos2dxMusic music = this.mActiveSoundFilesMap.get(pStreamID);
            if (music != null) {
            }
        }
    }

    /**
     * For effect ids, a player that is no longer in the preparing set is released at once, while
     * one still preparing is only flagged and onPrepared releases it. Long-file ids stop their
     * Cocos2dxMusic but keep its slot.
     */
    public void stopEffect(final int pStreamID) {

        if (pStreamID > FIRST_EFFECT_ID) {
            synchronized (this.mEffectPlayerMap) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.get(pStreamID);
                if (mediaPlayer != null) {
                    try {
                        // A playing, paused or finished player is released and removed here.
                        if (mediaPlayer.isPlaying() || this.preparingMediaPlayers.indexOfKey(pStreamID) < 0) {
                            mediaPlayer.release();
                            this.mEffectPlayerMap.remove(pStreamID);
                        } else {
                            Boolean mediaPlayerIspreparing = this.preparingMediaPlayers.get(pStreamID);
                            if (mediaPlayerIspreparing != null) {
                                this.preparingMediaPlayers.put(pStreamID, true);
                            }
                        }
                    } catch (Exception err) {
                        Log.e(TAG, "stopEffect: exception: " + err.getMessage());
                    }
                }
            }
        } else {
            Cocos2dxMusic music = this.mActiveSoundFilesMap.get(pStreamID);
            if (music != null) {
                music.stopBackgroundMusic();
            }
        }
    }

    /**
     * Stops the first size ids of the array and unloads each one's path, then clears the whole
     * id-to-path map, including ids not in the array. A size larger than ids.length throws
     * ArrayIndexOutOfBoundsException partway through.
     */
    public void stopEffects(int ids[], int size) {
        System.out.println("number of ids: " + size);
        for (int i = 0; i < size; i++) {
            stopEffect(ids[i]);

            String soundPath = mIdsSoundMap.get(ids[i]);
            if (soundPath != null && soundPath.length() > 0) {
                System.out.println(i + ". Unload effect: " + soundPath);
                unloadEffect(soundPath);
            }
        }
        mIdsSoundMap.clear();
    }

    /**
     * Records the id in pausedMediaPlayers, so resumeEffect, resumeAllEffects and the release task
     * treat the player as paused; a player that is not playing is not recorded.
     */
    public void pauseEffect(final int pStreamID) {

        if (pStreamID > FIRST_EFFECT_ID) {
            synchronized (this.mEffectPlayerMap) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.get(pStreamID);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    this.pausedMediaPlayers.put(pStreamID, true);
                }
            }
        } else {
            Cocos2dxMusic music = this.mActiveSoundFilesMap.get(pStreamID);
            if (music != null) {
                music.pauseBackgroundMusic();
            }
        }
    }

    public void resumeEffect(final int pStreamID) {
        if (pStreamID > FIRST_EFFECT_ID) {
            synchronized (this.mEffectPlayerMap) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.get(pStreamID);
                // Only a paused player is started; a finished or preparing one is left alone.
                if (mediaPlayer != null && this.pausedMediaPlayers.get(pStreamID)) {
                    this.pausedMediaPlayers.delete(pStreamID);
                    mediaPlayer.start();
                }
            }
        } else {
            Cocos2dxMusic music = this.mActiveSoundFilesMap.get(pStreamID);
            if (music != null) {
                music.resumeBackgroundMusic();
            }
        }
    }

    /**
     * Pauses every long-file player, then every effect player that is playing, and records each
     * paused effect id for resumeAllEffects.
     */
    public void pauseAllEffects() {
        for (Map.Entry<Integer, Cocos2dxMusic> entry : this.mActiveSoundFilesMap.entrySet()) {
            Cocos2dxMusic music = entry.getValue();
            music.pauseBackgroundMusic();
        }

        synchronized (this.mEffectPlayerMap) {
            for (int i = 0; i < this.mEffectPlayerMap.size(); ++i) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.valueAt(i);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    this.pausedMediaPlayers.put(this.mEffectPlayerMap.keyAt(i), true);
                }
            }
        }
    }

    /**
     * Restarts only effect players recorded as paused, because a missing key reads as false from
     * SparseBooleanArray; the paused set is emptied afterwards.
     */
    public void resumeAllEffects() {
        System.out.println("Test  Cocos2dxSound.resumeAllEffects");
        for (Map.Entry<Integer, Cocos2dxMusic> entry : this.mActiveSoundFilesMap.entrySet()) {
            System.out.println("Test  Cocos2dxSound.resumeAllEffects in loop.");
            Cocos2dxMusic music = entry.getValue();
            music.resumeBackgroundMusic();
        }

        synchronized (this.mEffectPlayerMap) {
            for (int i = 0; i < this.mEffectPlayerMap.size(); ++i) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.valueAt(i);
                if (this.pausedMediaPlayers.get(this.mEffectPlayerMap.keyAt(i)))
                    mediaPlayer.start();
            }
            this.pausedMediaPlayers.clear();
        }
    }

    /**
     * Besides stopping playback, drops every long-file slot and path-to-id mapping, so the next
     * long effect for any path gets a fresh id from the counter. Every effect player is released,
     * and release tasks still queued for them find no map entry and do nothing.
     */
    public void stopAllEffects() {

        this.mPathStreamIDsMap.clear();

        for (Map.Entry<Integer, Cocos2dxMusic> entry : this.mActiveSoundFilesMap.entrySet()) {
            Cocos2dxMusic music = entry.getValue();
            music.stopBackgroundMusic();
        }
        this.mSoundIdsMap.clear();
        this.mActiveSoundFilesMap.clear();

        synchronized (this.mEffectPlayerMap) {
            for (int i = 0; i < this.mEffectPlayerMap.size(); ++i) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.valueAt(i);
                mediaPlayer.release();
            }
            this.mEffectPlayerMap.clear();
        }
    }

    private float mLeftVolume;
    private float mRightVolume;

    /**
     * Both channels always hold the same value, so this returns the last clamped volume, which is
     * 0.5 by default.
     */
    public float getEffectsVolume() {
        return (this.mLeftVolume + this.mRightVolume) / 2;
    }

    /**
     * Clamps the volume to the range 0 to 1 (1.3 becomes 1.0, -0.2 becomes 0.0), then applies it
     * to every long-file player and every effect player, whatever their state.
     */
    public void setEffectsVolume(final float pVolume) {

        float volume = pVolume;
        if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        this.mRightVolume = this.mLeftVolume = volume;

        for (Map.Entry<Integer, Cocos2dxMusic> entry : this.mActiveSoundFilesMap.entrySet()) {
            Cocos2dxMusic music = entry.getValue();
            music.setBackgroundVolume(volume);
        }

        synchronized (this.mEffectPlayerMap) {
            for (int i = 0; i < this.mEffectPlayerMap.size(); ++i) {
                MediaPlayer mediaPlayer = this.mEffectPlayerMap.valueAt(i);
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    public void end() {

        this.mPathStreamIDsMap.clear();
        this.mPathSoundIDMap.clear();
        this.mEffecToPlayWhenLoadedArray.clear();

        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
        // Players are released and the old release Timer is cancelled before a new one is
        // created; both channel volumes are reset to 0.5.
        stopAllEffects();
        // Timer.cancel drops queued release tasks and a cancelled Timer rejects new schedules, so
        // initData must build a fresh Timer for later effects.
        this.releaseMediaPlayerTimer.cancel();
        initData();
    }

    public int createSoundIDFromAsset(final String pPath) {

        return INVALID_SOUND_ID;
    }

    /**
     * Releases an effect player once it has finished, but acts only if mEffectPlayerMap still maps
     * the id to this same player, so stale tasks for stopped or replaced players do nothing.
     */
    class ReleaseMediaPlayerTask extends TimerTask {
        private MediaPlayer player;
        private Integer playerId;

        ReleaseMediaPlayerTask(MediaPlayer player, Integer playerId) {
            this.player = player;
            this.playerId = playerId;
        }

        @Override
        public void run() {
            try {
                synchronized (mEffectPlayerMap) {
                    if (mEffectPlayerMap.get(playerId) == player) {
                        // A one-shot player that is still playing or paused is checked again in
                        // 2000 ms; a looping player, or one that has stopped, is removed and
                        // released now. Example: a 5000 ms clip is checked at 2000 and 4000 ms and
                        // released at 6000 ms.
                        if ((player.isPlaying() || pausedMediaPlayers.get(playerId)) && !player.isLooping()) {
                            releaseMediaPlayerTimer.schedule(new ReleaseMediaPlayerTask(player, playerId), 2000);
                        } else {
                            mEffectPlayerMap.remove(playerId);
                            player.release();
                        }
                    }
                }
            } catch (Exception err) {
                Log.e(TAG, "ReleaseMediaPlayerTask.run: exception: " + err.getMessage());
            }
        }
    }

    /**
     * Plain holder for a path, an id and a loop count; instances live in
     * mEffecToPlayWhenLoadedArray, which end() clears.
     */
    public class SoundInfoForLoadedCompleted {

        public SoundInfoForLoadedCompleted(String path, int soundID, int loopCount) {
            this.path = path;
            this.soundID = soundID;
            this.loopCount = loopCount;
        }

        public String path;
        public int soundID;
        public int loopCount;
    }
}
