package com.os12.lockscreen.passwordd.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers shared by the screens: image-loader options, screen size, the lock window's flags,
 * saving bitmaps, messages, error feedback and the store page.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final long ERROR_VIBRATION_MS = 200;

    /** The loader's default: app icons and other images that do not change, cached. */
    public static DisplayImageOptions getDefaultImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Keys and backgrounds: never cached, since a new key picture or blur is written under the
     * same file name as the old one.
     */
    public static DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
    }

    /** A picked wallpaper, decoded to the asked size with its orientation applied. */
    public static DisplayImageOptions wallpaperOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /** The bundled wallpapers' thumbnails, kept in memory while the grid scrolls. */
    public static DisplayImageOptions thumbnailOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** The lock window: full screen, shown over the keyguard, laid out in screen. */
    public static int getWindowFlags(Context context) {
        return WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Writes the bitmap as a JPEG; false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + path, e);
            return false;
        }
    }

    /** Writes the bitmap, then runs done on the main thread. */
    public static void saveBitmap(Bitmap bitmap, int quality, String path, Runnable done) {
        saveBitmap(bitmap, quality, path);
        new Handler(Looper.getMainLooper()).post(done);
    }

    /** Deletes the files in the folder. */
    public static void cleanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }

    public static void showToast(Activity activity, int message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, int message) {
        showToast(activity, message);
    }

    public static void playErrorFeedback(Activity activity) {
        notifyWrongPasscode(activity);
    }

    /** A short vibration, where the device has a vibrator. */
    public static void notifyWrongPasscode(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(ERROR_VIBRATION_MS);
        }
    }

    /** The store app's page of the package, or the web store page when no store app is there. */
    public static void openStorePage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
