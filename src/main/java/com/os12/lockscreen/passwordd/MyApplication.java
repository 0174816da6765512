/*
 * Prepares app-wide services each time the process starts. It configures the global image loader
 * and, if the stored lock setting is on, starts the lock service. When a preference flag asks for
 * it, it also deletes the stored key images once. Last, it initialises the sound manager.
 */
package com.os12.lockscreen.passwordd;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.os12.lockscreen.passwordd.controller.LockScreenService;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.sound.SoundManager;
import com.os12.lockscreen.passwordd.util.AppUtils;

import java.io.File;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader();

        if(PassCodePrefs.isLockEnabled(this)){
            // make sure lock service is started if the lock is enabled
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(new Intent(this, LockScreenService.class));
            } else {
                startService(new Intent(this, LockScreenService.class));
            }
        }

        // clear the stored key images once when flagged
        if (PassCodePrefs.shouldDeleteOldImages(this)) {
            deleteOldImages();
            // The flag is cleared only after the files are deleted, so the cleanup runs once. If
            // the process dies between the two calls, the cleanup runs again on the next start and
            // simply skips files that are already gone.
            PassCodePrefs.setDeleteOldImages(false, this);
        }

        SoundManager.init(this);
    }

    /**
     * Deletes p0.jpg through p9.jpg from internal storage, the same names PictureFragment writes
     * for keys 0 to 9. Names that are missing or are directories are skipped.
     */
    private void deleteOldImages() {
        for(int i = 0; i < 10; i++){
            File file = new File(getFilesDir(), "p"+i+".jpg");
            if(file.exists() && file.isFile()){
                file.delete();
            }
        }
    }

    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // A priority of 3 is below the normal thread priority of 5. LIFO loads the most recently
        // requested images first. The disk cache is 50*1024*1024 = 52,428,800 bytes, with
        // MD5-hashed file names. Weak references let cached bitmaps be reclaimed under memory
        // pressure.
        config.threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(6)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(AppUtils.getDefaultImageOptions())
                .writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
