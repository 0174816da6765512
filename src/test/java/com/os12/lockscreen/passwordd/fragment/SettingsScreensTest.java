/*
 * Robolectric tests that open settings screens from MainActivity through the Helpers calls and
 * check what each choice leaves in PassCodePrefs, which toast appears and which screen is shown
 * next. Each test starts from main(); the cast on tap's result assumes it returns the fragment
 * that the tapped button opened. The test that calls pick needs the wallpaper screen open first,
 * since pick presses the fab on that screen and answers the picker intent it starts.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.activities.MainActivity;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.os12.lockscreen.passwordd.Helpers.app;
import static com.os12.lockscreen.passwordd.Helpers.idle;
import static com.os12.lockscreen.passwordd.Helpers.main;
import static com.os12.lockscreen.passwordd.Helpers.screen;
import static com.os12.lockscreen.passwordd.Helpers.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner lets ShadowToast record the latest toast and lets shadowOf capture and
 * answer started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Test
    public void aPickedStyleIsStoredMarkedAndShownOnHome() {
        MainActivity activity = main();
        StyleModeFragment screen = (StyleModeFragment) tap(activity, R.id.style_btn);
        idle(100);
        GridView grid = (GridView) screen.getView().findViewById(R.id.grid_view);
        // Clicks position 2, the third cell, and passes 2 as its id too; the stored style is
        // expected to equal that position.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(2, PassCodePrefs.getStyle(app()));
        assertEquals(app().getString(R.string.text_17), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            // In each cell the ImageView at child index 1 holds the check mark, and only the
            // picked cell should carry a drawable of positive width, so i == 2 is the one true
            // case.
            Drawable check = ((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getDrawable();
            assertEquals(i == 2, check != null && check.getIntrinsicWidth() > 0);
        }
        // Back returns to Home, which is expected to show the stored style 2 as the subtitle
        // "iPhone" and to make the picture button unclickable.
        activity.onBackPressed();
        idle(0);
        assertEquals("iPhone", ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());
        assertTrue(!activity.findViewById(R.id.picture_btn).isClickable());
    }

    @Test
    public void aBundledWallpaperIsStoredAndPreviewed() {
        MainActivity activity = main();
        // Style 1 is set before opening the screen, so the preview after picking is expected to be
        // KeyPadPasscodeFragment.
        PassCodePrefs.setStyle(1, app());
        WallpaperFragment screen = (WallpaperFragment) tap(activity, R.id.wallpaper_btn);
        idle(100);
        RecyclerView grid = (RecyclerView) screen.getView().findViewById(R.id.recycler_view);
        assertEquals(12, grid.getAdapter().getItemCount());
        // Child index 2 is expected to map to s3.jpg, so file numbers run one above the index.
        grid.getChildAt(2).performClick();
        idle(0);
        assertEquals("assets://wallpaper/s3.jpg", PassCodePrefs.getBackgroundPath(app()));
        assertEquals(app().getString(R.string.text_11), ShadowToast.getTextOfLatestToast());
        assertEquals(KeyPadPasscodeFragment.class, screen(activity).getClass());
    }

    /**
     * Presses the fab, takes the intent it started for a result, and answers it with RESULT_OK and
     * a file URI; idle lets the screen handle that result before the test checks anything.
     */
    private static void pick(MainActivity activity, File picture) {
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle(0);
    }

    @Test
    public void aPickedWallpaperIsSavedAloneStoredAndPreviewed() throws Exception {
        MainActivity activity = main();
        // Style 0 makes the expected preview ClassicPasscodeFragment.
        PassCodePrefs.setStyle(0, app());
        tap(activity, R.id.wallpaper_btn);
        // An older wallpaper1.jpg is placed in files/backup, and only one file may be there
        // afterwards, so saving a new picture must not leave the old one beside it.
        File backup = new File(app().getFilesDir(), "backup");
        backup.mkdirs();
        new File(backup, "wallpaper1.jpg").createNewFile();
        // A 400 by 700 blue PNG in the cache directory gives the picker a file that decodes.
        Bitmap bitmap = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File picture = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(activity, picture);
        File[] saved = backup.listFiles();
        assertEquals(1, saved.length);
        // The stored path is the URI of the copy in backup, not of the picked file in the cache
        // directory.
        assertEquals(Uri.fromFile(saved[0]).toString(), PassCodePrefs.getBackgroundPath(app()));
        assertEquals(ClassicPasscodeFragment.class, screen(activity).getClass());
    }

    @Test
    public void anUndecodablePictureIsRefused() throws Exception {
        MainActivity activity = main();
        WallpaperFragment screen = (WallpaperFragment) tap(activity, R.id.wallpaper_btn);
        // Plain text bytes, which cannot be decoded as an image.
        File notAPicture = new File(app().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes());
        }
        pick(activity, notAPicture);
        assertEquals(app().getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
        // With no background set earlier in this test, the path is expected to stay at s1.jpg
        // after the failed pick.
        assertEquals("assets://wallpaper/s1.jpg", PassCodePrefs.getBackgroundPath(app()));
        // The same fragment instance stays on screen, so a refused picture does not move on to a
        // preview.
        assertEquals(screen, screen(activity));
    }
}
