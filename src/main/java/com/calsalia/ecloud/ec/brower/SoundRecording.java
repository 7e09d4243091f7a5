/*
 * Records audio into a fresh temporary .amr file under a given folder through VoiceRecorder, and
 * replays the latest recording through the shared H5VoiceHelper. startSoundRecording must run
 * first, or the path, stop and playback calls have nothing to act on.
 */
package com.calsalia.ecloud.ec.brower;

import com.calsalia.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;

/**
 * @desc 录音类
 */
public class SoundRecording {

    private final String path;
    private VoiceRecorder recorder = null;
    private File audioFile = null;
    private final H5VoiceHelper voicePlayer;

    public SoundRecording(String path) {
        this.path = path;
        voicePlayer = H5VoiceHelper.getInstance();
    }

    /**
     * @return 返回录音结果的绝对路径
     */
    public String getSoundRecordingPath() {
        if (audioFile != null) {
            return audioFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * 开始录音
     */
    public void startSoundRecording() {
        File recordDir = new File(path);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        try {
            // Each call makes a new name such as record123.amr; if creation fails, audioFile keeps
            // its previous value.
            audioFile = File.createTempFile("record", ".amr", recordDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (audioFile != null) {
            recorder = new VoiceRecorder(audioFile.getAbsolutePath());
            recorder.startRecording();
        }
    }

    public void stopSoundRecording() {
        if (recorder != null) {
            recorder.stopRecording();
        }
    }

    /**
     * 播放录音的语音
     */
    public void startPlayVoice() {
        if (audioFile != null) {
            voicePlayer.play(audioFile.getAbsoluteFile());
        }
    }

    /**
     * 停止播放录音的语音
     */
    public void stopPlayVoice() {
        // Stops whatever the shared player is playing, not only this recording.
        voicePlayer.stop();
    }
}
