/*
 * Keeps a track looping by chaining prepared MediaPlayers. On the first start a current player and
 * a next one are built, and createNextPlayer links them. The completion listener releases the
 * finished player, promotes the next one and prepares another, so the chain runs on for as long as
 * players can be prepared. start, stop, reset and release all update mIsActive, and stop reads it
 * to decide whether the players may be touched.
 */
package com.telnovio.alarmclock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Loops a raw track without a gap. Two MediaPlayers take turns: the current one hands over to
 * the next through setNextMediaPlayer, and on completion a fresh next player is prepared.
 * The players are built on start, so a stream type set after create applies to all of them.
 */
public class PerfectLoopMediaPlayer {

    private static final String TAG = "PerfectLoopMediaPlayer";

    private Context mContext;
    private int mResId;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private MediaPlayer mCurrentPlayer;
    private MediaPlayer mNextPlayer;
    // True while the players are prepared or playing; reset and stop clear it, so a later stop
    // is skipped instead of throwing on an idle player.
    private boolean mIsActive = false;

    private final MediaPlayer.OnCompletionListener mOnCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The next player has already started, so it becomes the current one.
                    mp.release();
                    // If no next player could be prepared, mCurrentPlayer becomes null and looping
                    // ends; a later start then builds a new chain.
                    mCurrentPlayer = mNextPlayer;
                    mNextPlayer = null;
                    if (mCurrentPlayer != null) {
                        createNextPlayer();
                    }
                }
            };

    private PerfectLoopMediaPlayer(Context context, int resId) {
        // Only the application context is kept, so the player does not hold on to an activity.
        mContext = context.getApplicationContext();
        mResId = resId;
    }

    public static PerfectLoopMediaPlayer create(Context context, int rawResId) {
        return new PerfectLoopMediaPlayer(context, rawResId);
    }

    public void setAudioStreamType(int streamType) {
        mStreamType = streamType;
    }

    public void start() {
        // Only the first call, or a call after release, builds players; other calls resume the
        // current one.
        if (mCurrentPlayer == null) {
            mCurrentPlayer = createPlayer();
            if (mCurrentPlayer == null) {
                // If the track cannot be prepared, start does nothing and mIsActive stays false.
                return;
            }
            mIsActive = true;
            createNextPlayer();
        }
        mCurrentPlayer.start();
    }

    public void reset() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.reset();
        }
        if (mNextPlayer != null) {
            mNextPlayer.reset();
        }
        mIsActive = false;
    }

    public void stop() {
        if (!mIsActive) {
            return;
        }
        try {
            if (mCurrentPlayer != null) {
                mCurrentPlayer.stop();
            }
            if (mNextPlayer != null) {
                mNextPlayer.stop();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "stop failed", e);
        }
        mIsActive = false;
    }

    /**
     * Clearing both references makes the next start begin a new chain.
     */
    public void release() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.release();
            mCurrentPlayer = null;
        }
        if (mNextPlayer != null) {
            mNextPlayer.release();
            mNextPlayer = null;
        }
        mIsActive = false;
    }

    private void createNextPlayer() {
        mNextPlayer = createPlayer();
        if (mNextPlayer != null) {
            // setNextMediaPlayer makes the platform start the next player as this one finishes,
            // which removes the gap. The completion listener is set even without a next player, so
            // the chain ends by clearing mCurrentPlayer.
            mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
        }
        mCurrentPlayer.setOnCompletionListener(mOnCompletionListener);
    }

    /**
     * Returns a prepared player of the track with the stored stream type, or null if the track
     * cannot be opened.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer mp = new MediaPlayer();
        try {
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(mResId);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed once the player has its data source.
            afd.close();
            mp.setAudioStreamType(mStreamType);
            mp.prepare();
            return mp;
        } catch (Exception e) {
            Log.w(TAG, "cannot prepare the track", e);
            mp.release();
            return null;
        }
    }
}
