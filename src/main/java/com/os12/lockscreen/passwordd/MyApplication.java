package com.os12.lockscreen.passwordd;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.d.a.a.a.b.c_2;
import com.d.a.a.b.a.h;
import com.d.a.b.a.g;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.os12.lockscreen.passwordd.controller.LockScreenService;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.sound.SoundManager;
import com.os12.lockscreen.passwordd.util.AppUtils;

import java.io.File;

/**
 * Starts the lock service if the lock is enabled, clears stored key images once when flagged, and
 * sets up sound.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader();

        // From Android O a background startService call throws, so a foreground start is used
        // there.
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
            // The flag is cleared only after deletion, so a crash during deletion retries it on
            // the next launch.
            PassCodePrefs.setDeleteOldImages(false, this);
        }

        SoundManager.init(this);
    }

    private void deleteOldImages() {
        // Slots p0..p9 match the files PictureFragment writes for keys 0 to 9.
        for(int i = 0; i < 10; i++){
            File file = new File(getFilesDir(), "p"+i+".jpg");
            if(file.exists() && file.isFile()){
                file.delete();
            }
        }
    }

    private void initImageLoader() {
        e_2.a_2 config = new e_2.a_2(this);
        config.b(3)
                .a()
                .a(new h())
                .b(new c_2())
                .a(6)
                .f(50 * 1024 * 1024)
                .a(g.LIFO)
                .a(AppUtils.getDefaultImageOptions())
                .b();
        d_2.a().a(config.c());
    }
}
