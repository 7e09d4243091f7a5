/*
 * Wraps one MediaRecorder at a time: startRecording creates and starts it writing to the fixed
 * path, and stopRecording stops and releases it. A failed start leaves mRecorder null, so a later
 * stop does nothing.
 */
package com.calsalia.ecloud.utils;

import android.media.MediaRecorder;

import com.calsalia.basiclib.utils.LogUtil;

import java.io.IOException;

/**
 * 录音: records the microphone into an AAC file at the given path.
 */
public class VoiceRecorder {

    private final String mPath;
    private MediaRecorder mRecorder;

    public VoiceRecorder(String path) {
        mPath = path;
    }

    public void startRecording() {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order (source, format, encoder, file, then prepare and start);
        // calls out of order throw IllegalStateException.
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mPath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtil.e("VoiceRecorder", "start failed: " + e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        // stop can throw when no usable data was recorded, e.g. right after start; the recorder is
        // released either way.
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            LogUtil.e("VoiceRecorder", "stop failed: " + e);
        }
        mRecorder.release();
        mRecorder = null;
    }
}
