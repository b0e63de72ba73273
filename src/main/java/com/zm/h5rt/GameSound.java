/*
 * Sound effects on one SoundPool with at most five streams at once. mSoundIds maps each path to
 * the sound id SoundPool gave on load, so each path loads once; mStreamIds lists, per path, the
 * stream ids started by play, so stop, unload and volume changes can reach them. Pausing and
 * resuming leave the lists alone; stopEffect, stopAllEffects and unloadEffect prune them. end
 * releases the pool and builds a fresh one, so sound and stream ids from before end no longer
 * match anything.
 */
package com.zm.h5rt;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game's sound effects in a SoundPool, loaded from a file path (starting with "/") or a path
 * in the assets. Effects are known by their path; each play gives a stream id.
 */
public class GameSound {
    private static final String TAG = "h5rt";
    private static final int MAX_STREAMS = 5;

    private final Context mContext;
    private SoundPool mSoundPool;
    private final HashMap<String, Integer> mSoundIds = new HashMap<>();
    /**
     * A stream id stays in its list after the effect ends on its own; only the stop and unload
     * calls remove ids.
     */
    private final HashMap<String, ArrayList<Integer>> mStreamIds = new HashMap<>();
    /**
     * Starts at 0.5; clamped by setEffectsVolume and used for both channels of every later play.
     */
    private float mVolume = 0.5f;

    public GameSound(Context context) {
        this.mContext = context;
        this.mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * @return the sound id, or -1 when the effect cannot be loaded
     */
    public int preloadEffect(String path) {
        Integer soundId = mSoundIds.get(path);
        if (soundId == null) {
            try {
                // load returns at once while SoundPool decodes in the background, so a play right
                // after the first preload may give stream id 0.
                soundId = path.startsWith("/") ? mSoundPool.load(path, 1)
                        : mSoundPool.load(mContext.getAssets().openFd(path), 1);
            } catch (IOException e) {
                Log.e(TAG, "effect " + path + " cannot be loaded", e);
                return -1;
            }
            // Only a successful load is cached, so a path that failed is tried again on the next
            // call.
            mSoundIds.put(path, soundId);
        }
        return soundId;
    }

    /**
     * @return the stream id of this play, 0 when it did not start
     */
    public int playEffect(String path, boolean isLoop) {
        int soundId = preloadEffect(path);
        // -1 is preloadEffect's failure value; it is reported to the caller as stream 0, the same
        // value SoundPool gives for a play that did not start.
        if (soundId == -1) {
            return 0;
        }
        // Loop -1 repeats until stopped and 0 plays once; priority 1 and rate 1.0 are used for
        // every play.
        int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, isLoop ? -1 : 0, 1.0f);
        // SoundPool gives 0 when no stream started; such ids are not recorded.
        if (streamId != 0) {
            if (!mStreamIds.containsKey(path)) {
                mStreamIds.put(path, new ArrayList<Integer>());
            }
            mStreamIds.get(path).add(streamId);
        }
        return streamId;
    }

    public void pauseEffect(int streamId) {
        mSoundPool.pause(streamId);
    }

    public void resumeEffect(int streamId) {
        mSoundPool.resume(streamId);
    }

    public void stopEffect(int streamId) {
        mSoundPool.stop(streamId);
        // The id is dropped from whichever path list holds it; Integer.valueOf makes remove drop
        // the value and not the element at that index, e.g. stopping 3 in [7, 3] leaves [7].
        for (ArrayList<Integer> streams : mStreamIds.values()) {
            streams.remove(Integer.valueOf(streamId));
        }
    }

    public void pauseAllEffects() {
        // autoPause and autoResume act on all of the pool's streams and leave the recorded ids as
        // they are.
        mSoundPool.autoPause();
    }

    public void resumeAllEffects() {
        mSoundPool.autoResume();
    }

    public void stopAllEffects() {
        for (ArrayList<Integer> streams : mStreamIds.values()) {
            for (int streamId : streams) {
                mSoundPool.stop(streamId);
            }
        }
        // The stream lists are cleared once stopped, while loaded sounds in mSoundIds stay for the
        // next play.
        mStreamIds.clear();
    }

    public void unloadEffect(String path) {
        // Its streams are stopped first, then the sound is unloaded; for a path never loaded
        // neither step finds anything.
        ArrayList<Integer> streams = mStreamIds.remove(path);
        if (streams != null) {
            for (int streamId : streams) {
                mSoundPool.stop(streamId);
            }
        }
        Integer soundId = mSoundIds.remove(path);
        if (soundId != null) {
            mSoundPool.unload(soundId);
        }
    }

    public float getEffectsVolume() {
        return mVolume;
    }

    /** The volume is kept between 0 and 1 and applies to the effects playing now too. */
    public void setEffectsVolume(float volume) {
        mVolume = Math.max(0.0f, Math.min(1.0f, volume));
        // Only recorded streams are changed; later plays take mVolume directly.
        for (ArrayList<Integer> streams : mStreamIds.values()) {
            for (int streamId : streams) {
                mSoundPool.setVolume(streamId, mVolume, mVolume);
            }
        }
    }

    public void end() {
        mSoundPool.release();
        // A new pool replaces the released one so the object stays usable, and both maps are
        // emptied because their ids belonged to the old pool.
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mSoundIds.clear();
        mStreamIds.clear();
    }
}
