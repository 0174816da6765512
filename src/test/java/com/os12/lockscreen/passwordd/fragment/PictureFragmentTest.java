/*
 * Checks PictureFragment, where each keypad key, found by its digit tag, can carry a picture.
 * Tapping a key opens a chooser; the picked image goes to uCrop through a second for-result start,
 * and the crop is saved as p plus the digit plus .jpg in the files directory and shown on the key.
 * Other tests check the reset menu, the shape picker and how a key's drawable fits its bounds.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.activities.MainActivity;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.os12.lockscreen.passwordd.Helpers.app;
import static com.os12.lockscreen.passwordd.Helpers.idle;
import static com.os12.lockscreen.passwordd.Helpers.main;
import static com.os12.lockscreen.passwordd.Helpers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureFragmentTest {
    /**
     * Style 1 is stored and Home's onResume is called directly, so Home resumes with that style
     * before its picture button is tapped.
     */
    private static PictureFragment open(MainActivity activity) {
        PassCodePrefs.setStyle(1, app());
        activity.getSupportFragmentManager().findFragmentById(R.id.root).onResume();
        return (PictureFragment) tap(activity, R.id.picture_btn);
    }

    @Test
    public void aPickedPictureBecomesTheKeysCroppedImage() throws Exception {
        MainActivity activity = main();
        PictureFragment screen = open(activity);
        // The keys are tagged with Integer digits, so tag 3 is the key for 3.
        ImageView key3 = (ImageView) screen.getView().findViewWithTag(3);
        Drawable before = key3.getDrawable();
        key3.performClick();
        ShadowActivity host = shadowOf(activity);
        ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        // A 300 by 200 red PNG written to the cache directory is returned as the chooser's result.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked picture makes the host start the crop screen for a result.
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        // The crop screen loads and crops on background threads; its crop button is tapped once
        // the picture shows.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ImageView cropped = ((UCropView) cropper.findViewById(com.yalantis.ucrop.R.id.ucrop)).getCropImageView();
        // Each round advances looper and real time by 50 ms, for up to 100 rounds, until the crop
        // view shows the picture.
        for (int i = 0; i < 100 && cropped.getDrawable() == null; i++) {
            idle(50);
            Thread.sleep(50);
        }
        shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // Cropping ends by finishing the activity, so the same bounded wait runs until it does.
        for (int i = 0; i < 100 && !cropper.isFinishing(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        // The crop's result code and data are handed back to the host as Android would.
        host.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle(0);

        Bitmap saved = BitmapFactory.decodeFile(new File(app().getFilesDir(), "p3.jpg").getPath());
        // The saved picture must be square and at most 200 px wide, the shorter side of the 300 by
        // 200 source.
        assertEquals(saved.getWidth(), saved.getHeight());
        assertTrue(saved.getWidth() <= 200);
        assertNotSame(before, key3.getDrawable());
    }

    @Test
    public void anUnreadableCropLetsTheKeysPickAgain() {
        MainActivity activity = main();
        View key3 = open(activity).getView().findViewWithTag(3);
        key3.performClick();
        ShadowActivity host = shadowOf(activity);
        ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();
        // The picked URI points to a file that does not exist.
        host.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///none.png")));
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        // The crop's output file was never written.
        host.receiveResult(crop.intent, Activity.RESULT_OK, crop.intent);
        // The failure shows error_image, and the next tap on the key still opens the chooser.
        assertEquals(app().getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
        key3.performClick();
        assertEquals(Intent.ACTION_CHOOSER, host.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aKeysShapeFollowsItsBoundsEachTime() {
        Drawable key = ((ImageView) open(main()).getView().findViewWithTag(5)).getDrawable();
        // Bounds are set twice and the second set must win: the drawn 200 by 200 bitmap is covered
        // at (50, 50), inside the last bounds, and transparent at (150, 150), inside the first.
        key.setBounds(100, 100, 200, 200);
        key.setBounds(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(50, 50)) > 0);
        assertEquals(0, Color.alpha(drawn.getPixel(150, 150)));
    }

    @Test
    public void resetDeletesTheKeyPictures() throws Exception {
        MainActivity activity = main();
        PictureFragment screen = open(activity);
        // p0.jpg to p9.jpg are created empty, one per digit key.
        for (int i = 0; i < 10; i++) {
            new File(app().getFilesDir(), "p" + i + ".jpg").createNewFile();
        }
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reset asks first; the files must be gone once its positive button is tapped.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        for (int i = 0; i < 10; i++) {
            assertFalse(new File(app().getFilesDir(), "p" + i + ".jpg").exists());
        }
    }

    @Test
    public void aChosenShapeIsStoredAndRedrawsTheKeys() {
        MainActivity activity = main();
        PictureFragment screen = open(activity);
        ImageView key5 = (ImageView) screen.getView().findViewWithTag(5);
        Drawable before = key5.getDrawable();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_shape));
        idle(0);
        // The picker is the last fragment added to the manager.
        PictureFragment.ShapePickerDialog picker = (PictureFragment.ShapePickerDialog)
                activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        android.support.v7.widget.RecyclerView shapes = (android.support.v7.widget.RecyclerView) picker.getView().findViewById(R.id.recycler_view);
        // The list is measured and laid out by hand at 480 px so its item views exist; six shapes
        // are expected.
        shapes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
        shapes.layout(0, 0, 480, 480);
        assertEquals(6, shapes.getChildCount());
        // Tapping the fifth shape stores key pad theme 4, counting from 0, and gives the key a new
        // drawable.
        shapes.getChildAt(4).performClick();
        assertEquals(4, PassCodePrefs.getKeyPadTheme(app()));
        assertNotSame(before, key5.getDrawable());
    }
}
