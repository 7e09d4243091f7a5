/*
 * Keeps one shared SoundPool for the shake start sound behind getInstance; addSound has to run
 * before playStartSound, which does nothing while no pool exists.
 */
package com.calsalia.ecloud.shake.mvp;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calsalia.ecloud.R;

/**
 * The sound played when a shake is felt. addSound loads it once; playStartSound plays it when
 * loaded.
 */
public class NeedForSound {

    private static NeedForSound instance;

    private SoundPool soundPool;
    private int startSound;

    public static synchronized NeedForSound getInstance() {
        if (instance == null) {
            instance = new NeedForSound();
        }
        return instance;
    }

    public void addSound(Context context) {
        // A second call keeps the first pool and sound id, so the sound is loaded only once,
        // whatever context is passed later.
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            startSound = soundPool.load(context.getApplicationContext(), R.raw.shake_start, 1);
        }
    }

    public void playStartSound() {
        if (soundPool != null) {
            soundPool.play(startSound, 1f, 1f, 0, 0, 1f);
        }
    }
}
