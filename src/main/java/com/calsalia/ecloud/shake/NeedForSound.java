package com.calsalia.ecloud.shake;

import android.media.AudioManager;
import android.media.SoundPool;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.ecloud.R;

/**
 * The sounds of a shake's outcome: one when someone was found, another when nobody was. Both are
 * loaded with the app's context the first time the instance is asked for.
 */
public class NeedForSound {

    private static NeedForSound instance;

    private final SoundPool soundPool;
    private final int endSound;
    private final int nothingSound;

    private NeedForSound() {
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        endSound = soundPool.load(BaseApplication.getInstance(), R.raw.shake_match, 1);
        nothingSound = soundPool.load(BaseApplication.getInstance(), R.raw.shake_nomatch, 1);
    }

    public static synchronized NeedForSound getInstance() {
        if (instance == null) {
            instance = new NeedForSound();
        }
        return instance;
    }

    public void playEndSound() {
        soundPool.play(endSound, 1f, 1f, 0, 0, 1f);
    }

    public void playNothingSound() {
        soundPool.play(nothingSound, 1f, 1f, 0, 0, 1f);
    }
}
