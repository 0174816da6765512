/*
 * Decodes the bounds first, then the pixels at a power-of-two sample size, then rescales exactly
 * if the result is still too large.
 */
package com.os12.lockscreen.passwordd.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file scaled down so that its larger side is at most a given size.
 */
public class BitmapLoader {
    private final Activity activity;

    public BitmapLoader(Activity activity) {
        this.activity = activity;
    }

    /** Null when the file can't be decoded. */
    public Bitmap load(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds stay unset when the file is not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int largest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the next halving would still leave the larger side at or
        // above maxSize; for 900 by 300 and maxSize 200 it stops at 4, giving 225 by 75, which the
        // rescale below turns into 200 by 67.
        while (largest / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
