/*
 * Plays short audio clips through one MediaPlayer owned by a lazily created singleton. play(File)
 * prepares synchronously, while play(String) prepares asynchronously and starts in the prepared
 * callback; both stop any current playback first. isPlaying and isPaused decide what pauseOrPlay
 * does, and the completion and error listeners clear them when playback ends on its own.
 */
package com.calsalia.ecloud.ec.brower;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

/**
 * @desc 封装的语音播放类
 */
public class H5VoiceHelper {
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set before playback actually begins and cleared on stop, completion or error. pauseOrPlay
     * decides from this flag and isPaused.
     */
    private boolean isPlaying = false;
    /**
     * True only from a pause in pauseOrPlay until the next resume, play or error.
     */
    private boolean isPaused = false;

    private H5VoiceHelper() {
        initMediaPlayer(false);
    }

    private void initMediaPlayer(boolean isLoop) {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
        mMediaPlayer.setOnErrorListener(audioPlayError);
        mMediaPlayer.setLooping(isLoop);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the player is created at that
     * point and only once.
     */
    private static class VoicePlayerHolder {
        private static final H5VoiceHelper INSTANCE = new H5VoiceHelper();
    }

    public static synchronized H5VoiceHelper getInstance() {
        return VoicePlayerHolder.INSTANCE;
    }

    /**
     * 设置是否循环播放
     */
    public void setMediaLoop(boolean isLoop) {
        mMediaPlayer.setLooping(isLoop);
    }


    /**
     * @param file 传入文件进行播放
     */
    public void play(File file) {
        if (isPlaying) {
            stop();
        }
        FileInputStream fis = null;
        try {
            isPlaying = true;
            isPaused = false;
            // reset puts the player back in the idle state, so setDataSource is allowed even after
            // an earlier clip.
            mMediaPlayer.reset();
            fis = new FileInputStream(file);
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // MediaPlayer does not need the caller's descriptor once setDataSource has returned,
            // so the stream is closed after playback starts.
            fis.close();
        } catch (Exception e) {
            mMediaPlayer.reset();
            isPlaying = false;
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * @param sourceUrl 传入路径进行播放
     */
    public void play(String sourceUrl) {
        if (isPlaying) {
            stop();
        }

        try {
            isPlaying = true;
            isPaused = false;
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(sourceUrl);
            // isPlaying is already true here, although sound only begins in onPrepared.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            mMediaPlayer.reset();
            isPlaying = false;
        }
    }

    public void pauseOrPlay() {
        // Pauses only from the playing state and resumes only from the paused state; when neither
        // flag is set, e.g. after completion, the call does nothing.
        if (isPlaying) {
            mMediaPlayer.pause();
            isPlaying = false;
            isPaused = true;
        } else if (isPaused) {
            mMediaPlayer.start();
            isPlaying = true;
            isPaused = false;
        }
    }


    public void stop() {
        if (isPlaying) {
            try {
                isPlaying = false;
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 语音文件播放完毕回调
     */
    private final MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPlaying = false;
        }
    };

    private final MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mMediaPlayer.reset();
            isPlaying = false;
            isPaused = false;
            // Returning false makes MediaPlayer call the completion listener as well.
            return false;
        }
    };

    public boolean isPlaying() {
        return isPlaying;
    }


}
