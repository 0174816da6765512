/*
 * Reads and writes each setting in the app's default SharedPreferences, one key per setting, with
 * a fixed default for any key not yet stored. Every setter commits with apply(), which updates the
 * in-memory values at once and writes to disk in the background, so a read right after a write
 * already sees the new value. Paired getters such as getStyle and getLockStyle, or isSlideEnabled
 * and isSlideUnlockEnabled, hand one to the other, and getKeyPadTheme and setKeyShape use the same
 * key.
 */
package com.os12.lockscreen.passwordd.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings. Where the screens read one value under two names, both names read the same
 * stored value.
 */
public class PassCodePrefs {
    private static final String LOCK_ENABLED = "lock_enabled";
    private static final String PASSCODE = "passcode";
    /** 0 Classic, 1 Modern, 2 iPhone. */
    private static final String STYLE = "style";
    private static final String SLIDE_UNLOCK = "slide_unlock";
    private static final String SOUND = "sound";
    /** Index into KeyPadThemes.THEMES. */
    private static final String KEY_SHAPE = "key_shape";
    private static final String WALLPAPER = "wallpaper";
    private static final String BLUR_PATH = "blur_path";
    private static final String DELETE_OLD_IMAGES = "delete_old_images";
    private static final String DEFAULT_WALLPAPER = "assets://wallpaper/s1.jpg";

    /**
     * Each call looks the preferences up again and no instance is held, so any Context of the app
     * reaches the same store.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isLockEnabled(Context context) {
        // False until enableLock is called, so a fresh install starts with the lock off.
        return prefs(context).getBoolean(LOCK_ENABLED, false);
    }

    public static void enableLock(Context context) {
        prefs(context).edit().putBoolean(LOCK_ENABLED, true).apply();
    }

    public static void disableLock(Context context) {
        prefs(context).edit().putBoolean(LOCK_ENABLED, false).apply();
    }

    /** Null until a passcode is saved. */
    public static String getPasscode(Context context) {
        return prefs(context).getString(PASSCODE, null);
    }

    public static void savePasscode(String passcode, Context context) {
        prefs(context).edit().putString(PASSCODE, passcode).apply();
    }

    public static int getStyle(Context context) {
        // Defaults to 0, the Classic style.
        return prefs(context).getInt(STYLE, 0);
    }

    public static int getLockStyle(Context context) {
        return getStyle(context);
    }

    public static void setStyle(int style, Context context) {
        prefs(context).edit().putInt(STYLE, style).apply();
    }

    public static boolean isSlideEnabled(Context context) {
        return prefs(context).getBoolean(SLIDE_UNLOCK, false);
    }

    public static boolean isSlideUnlockEnabled(Context context) {
        return isSlideEnabled(context);
    }

    public static void setSlideUnlockEnabled(boolean enabled, Context context) {
        prefs(context).edit().putBoolean(SLIDE_UNLOCK, enabled).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        // Sound is on until it is turned off; SoundManager.init copies this value into its static
        // flag.
        return prefs(context).getBoolean(SOUND, true);
    }

    public static void setSoundEnabled(boolean enabled, Context context) {
        prefs(context).edit().putBoolean(SOUND, enabled).apply();
    }

    public static int getKeyPadTheme(Context context) {
        // Shares KEY_SHAPE with setKeyShape, so a shape saved there comes back here; 0 until one
        // is saved.
        return prefs(context).getInt(KEY_SHAPE, 0);
    }

    public static void setKeyShape(int shape, Context context) {
        prefs(context).edit().putInt(KEY_SHAPE, shape).apply();
    }

    /** The wallpaper URI; the first bundled wallpaper until one is chosen. */
    public static String getBackgroundPath(Context context) {
        return prefs(context).getString(WALLPAPER, DEFAULT_WALLPAPER);
    }

    /** Forgets the blur of the old wallpaper, so the Classic style blurs the new one. */
    public static void setWallpaper(String uri, Context context) {
        // The new wallpaper and the removal of BLUR_PATH go into one edit, so no read sees the new
        // wallpaper together with the old blur path.
        prefs(context).edit().putString(WALLPAPER, uri).remove(BLUR_PATH).apply();
    }

    public static String getBlurPath(Context context) {
        return prefs(context).getString(BLUR_PATH, null);
    }

    public static void setBlurPath(String path, Context context) {
        prefs(context).edit().putString(BLUR_PATH, path).apply();
    }

    public static boolean shouldDeleteOldImages(Context context) {
        // Defaults to true when the value has never been stored.
        return prefs(context).getBoolean(DELETE_OLD_IMAGES, true);
    }

    public static void setDeleteOldImages(boolean delete, Context context) {
        prefs(context).edit().putBoolean(DELETE_OLD_IMAGES, delete).apply();
    }
}
