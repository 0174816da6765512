package com.os12.lockscreen.passwordd.sound;

import android.content.Context;
import android.media.AudioManager;

import com.os12.lockscreen.passwordd.controller.PassCodePrefs;

/**
 * The key click of the settings rows and the keypads. soundEnabled follows the stored setting.
 */
public class SoundManager {
    public static boolean soundEnabled = true;
    private static SoundManager instance;
    private final AudioManager audioManager;

    private SoundManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void init(Context context) {
        soundEnabled = PassCodePrefs.isSoundEnabled(context);
        getInstance(context);
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    public void playClickSound() {
        if (soundEnabled) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    /** The keypads' name for the same click. */
    public void play() {
        playClickSound();
    }
}
