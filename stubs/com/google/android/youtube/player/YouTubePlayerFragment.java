// Stand-in for the YouTube Android Player API's YouTubePlayerFragment, which plays through the device's YouTube
// app and cannot run here. initialize() answers with a player that shows no picture and plays no sound: loading a
// well-formed video id (11 characters of letters, digits, '-' or '_') reports it loaded, started and playing;
// any other id reports ErrorReason.NOT_PLAYABLE. Callbacks arrive on the main thread after the call has returned,
// and a released player reports none, as the real player does.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener mStateListener;
        private PlaybackEventListener mPlaybackListener;
        private boolean mPlaying;
        private boolean mReleased;
        private int mPositionMillis;
        private long mPlayingSince;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(final String videoId, final int timeMillis) {
            if (mReleased) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mReleased) {
                        return;
                    }
                    if (mStateListener != null) {
                        mStateListener.onLoading();
                    }
                    if (videoId == null || !videoId.matches("[A-Za-z0-9_-]{11}")) {
                        if (mStateListener != null) {
                            mStateListener.onError(ErrorReason.NOT_PLAYABLE);
                        }
                        return;
                    }
                    mPositionMillis = timeMillis;
                    if (mStateListener != null) {
                        mStateListener.onLoaded(videoId);
                        mStateListener.onVideoStarted();
                    }
                    startPlaying();
                }
            });
        }

        private void startPlaying() {
            mPlaying = true;
            mPlayingSince = SystemClock.uptimeMillis();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mReleased && mPlaybackListener != null) {
                        mPlaybackListener.onPlaying();
                    }
                }
            });
        }

        @Override
        public void play() {
            if (!mReleased && !mPlaying) {
                startPlaying();
            }
        }

        @Override
        public void pause() {
            if (!mReleased && mPlaying) {
                mPositionMillis = getCurrentTimeMillis();
                mPlaying = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mReleased && mPlaybackListener != null) {
                            mPlaybackListener.onPaused();
                        }
                    }
                });
            }
        }

        @Override
        public void release() {
            mReleased = true;
            mPlaying = false;
        }

        @Override
        public boolean isPlaying() {
            return mPlaying;
        }

        @Override
        public int getCurrentTimeMillis() {
            return mPlaying ? mPositionMillis + (int) (SystemClock.uptimeMillis() - mPlayingSince) : mPositionMillis;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlaybackListener = listener;
        }
    }
}
