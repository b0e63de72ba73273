/*
 * Keeps at most one MediaPlayer for background music, tied to mCurrentPath. preload makes and
 * prepares a player only when none exists or the path changes, releasing the old one through end.
 * play preloads and then restarts from the start; pause and resume use mPaused, so resume only
 * restarts music this class paused. Stop and end release the player, so later plays build it
 * again. A path that fails to load leaves no player, and pause, resume and rewind then do nothing.
 */
package com.zm.h5rt;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The game's background music: one MediaPlayer, for a file path (starting with "/") or a path in
 * the assets.
 */
public class GameMusic {
    private static final String TAG = "h5rt";

    private final Context mContext;
    private MediaPlayer mBackgroundMediaPlayer;
    private String mCurrentPath;
    /**
     * Starts at 0.5 and is applied to each new player in createMediaPlayer, so a volume set
     * earlier carries over to the next track.
     */
    private float mVolume = 0.5f;
    /**
     * true only after pauseBackgroundMusic paused a playing player; play, resume and end clear it.
     */
    private boolean mPaused;

    public GameMusic(Context context) {
        this.mContext = context;
    }

    public void preloadBackgroundMusic(String path) {
        // Same path with a live player: nothing is reloaded, so repeated preloads cost nothing.
        if (mBackgroundMediaPlayer == null || !path.equals(mCurrentPath)) {
            // end also clears mCurrentPath, which is set again just below even when
            // createMediaPlayer gave null, so the next call with that path tries to load it again.
            end();
            mBackgroundMediaPlayer = createMediaPlayer(path);
            mCurrentPath = path;
        }
    }

    public void playBackgroundMusic(String path, boolean isLoop) {
        preloadBackgroundMusic(path);
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setLooping(isLoop);
            // seekTo(0) makes play restart the track even when it is already playing or was paused
            // midway.
            mBackgroundMediaPlayer.seekTo(0);
            mBackgroundMediaPlayer.start();
            mPaused = false;
        }
    }

    public void pauseBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
            mPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        // Music that finished or was stopped elsewhere is not restarted, since only
        // pauseBackgroundMusic sets mPaused.
        if (mBackgroundMediaPlayer != null && mPaused) {
            mBackgroundMediaPlayer.start();
            mPaused = false;
        }
    }

    public void rewindBackgroundMusic() {
        if (mBackgroundMediaPlayer != null) {
            // Replays the current path from the start, keeping the current loop setting.
            playBackgroundMusic(mCurrentPath, mBackgroundMediaPlayer.isLooping());
        }
    }

    /** Stopping releases the player: the next play prepares the music again. */
    public void stopBackgroundMusic() {
        end();
    }

    public boolean isBackgroundMusicPlaying() {
        return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
    }

    public float getBackgroundVolume() {
        return mVolume;
    }

    /** The volume is kept between 0 and 1. */
    public void setBackgroundVolume(float volume) {
        // Example: 1.7 becomes 1.0 and -0.2 becomes 0.0.
        mVolume = Math.max(0.0f, Math.min(1.0f, volume));
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
        }
    }

    public void end() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.release();
            mBackgroundMediaPlayer = null;
        }
        mCurrentPath = null;
        mPaused = false;
    }

    private MediaPlayer createMediaPlayer(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            // Paths starting with "/" are opened as files; any other path is opened as an asset,
            // which gives a descriptor with an offset and length inside the package.
            if (path.startsWith("/")) {
                player.setDataSource(path);
            } else {
                AssetFileDescriptor fd = mContext.getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The player keeps its own hold on the data after setDataSource, so the descriptor
                // is closed here.
                fd.close();
            }
            // prepare is synchronous, so the calling thread waits until the track can play.
            player.prepare();
            player.setVolume(mVolume, mVolume);
            return player;
        } catch (Exception e) {
            Log.e(TAG, "music " + path + " cannot be played", e);
            // On failure the player is released and null is returned, so callers see no player
            // rather than a half-set one.
            player.release();
            return null;
        }
    }
}
