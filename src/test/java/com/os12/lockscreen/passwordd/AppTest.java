/*
 * Robolectric tests of app start-up and of the settings and bitmap helpers, each run against the
 * application returned by Helpers.app(), with preferences written by one step and read back by the
 * next.
 */
package com.os12.lockscreen.passwordd;

import android.app.Activity;
import android.graphics.Bitmap;

import com.os12.lockscreen.passwordd.controller.LockScreenService;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.util.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.os12.lockscreen.passwordd.Helpers.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appStartStartsTheServiceOnlyWhenTheLockIsEnabled() {
        MyApplication app = (MyApplication) app();
        // The first onCreate runs with the lock off, so no service may start; after enableLock the
        // second onCreate must start LockScreenService.
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
        PassCodePrefs.enableLock(app);
        app.onCreate();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void keyPicturesAreDeletedAtOneStartOnly() throws Exception {
        MyApplication app = (MyApplication) app();
        // A file named like a key picture in the files folder; it must survive a start until
        // setDeleteOldImages(true) is stored, and that start must delete it and clear the flag
        // again.
        File key = new File(app.getFilesDir(), "p7.jpg");
        key.createNewFile();
        app.onCreate();
        assertTrue(key.exists());
        PassCodePrefs.setDeleteOldImages(true, app);
        app.onCreate();
        assertFalse(key.exists());
        assertFalse(PassCodePrefs.shouldDeleteOldImages(app));
    }

    @Test
    public void namesOfOneSettingShareItsValue() {
        assertNull(PassCodePrefs.getPasscode(app()));
        assertEquals("assets://wallpaper/s1.jpg", PassCodePrefs.getBackgroundPath(app()));
        // Each setter is read back through the other name of its setting, which checks that both
        // names use one key.
        PassCodePrefs.setStyle(2, app());
        assertEquals(2, PassCodePrefs.getLockStyle(app()));
        PassCodePrefs.setSlideUnlockEnabled(true, app());
        assertTrue(PassCodePrefs.isSlideEnabled(app()));
        PassCodePrefs.setKeyShape(3, app());
        assertEquals(3, PassCodePrefs.getKeyPadTheme(app()));
        PassCodePrefs.setBlurPath("file:///blur.jpg", app());
        // Stored after the blur path, the new wallpaper must clear it.
        PassCodePrefs.setWallpaper("assets://wallpaper/s5.jpg", app());
        assertEquals("assets://wallpaper/s5.jpg", PassCodePrefs.getBackgroundPath(app()));
        assertNull(PassCodePrefs.getBlurPath(app()));
    }

    @Test
    public void bitmapLoaderBoundsTheSizeAndRefusesNonImages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File image = new File(app().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 900 by 300 image loaded at 200 samples down to 225 by 75, then rescales to 200 by
            // 200*75/225, about 66.7, rounded to 67.
            Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap loaded = new BitmapLoader(activity).load(image.getPath(), 200);
        assertEquals(200, loaded.getWidth());
        assertEquals(67, loaded.getHeight());
        File text = new File(app().getCacheDir(), "text.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // Bytes that are not an image give no bounds, so load returns null.
            out.write("no image".getBytes());
        }
        assertNull(new BitmapLoader(activity).load(text.getPath(), 200));
    }
}
