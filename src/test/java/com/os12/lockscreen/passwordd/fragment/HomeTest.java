/*
 * Drives MainActivity's Home screen through the shared helpers, which grant permissions, tap views
 * and idle the main looper. Tests check the dialog shown when permissions are denied, the lock and
 * slide toggles stored in PassCodePrefs and the service they start and stop, the sound menu, the
 * store pages opened from the menu, a button and the apps list, the repeated overlay-permission
 * request, back handling and ProgressDialogFragment's window.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.activities.MainActivity;
import com.os12.lockscreen.passwordd.controller.LockScreenService;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

import static com.os12.lockscreen.passwordd.Helpers.app;
import static com.os12.lockscreen.passwordd.Helpers.idle;
import static com.os12.lockscreen.passwordd.Helpers.main;
import static com.os12.lockscreen.passwordd.Helpers.screen;
import static com.os12.lockscreen.passwordd.Helpers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Class name of the component that a recorded service start or stop targets.
     */
    private static String service(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void deniedPermissionsShowTheDialogWhoseButtonFinishes() {
        // Built without grantPermissions, so Dexter must ask and starts its own activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are skipped until Dexter's explicit one comes up.
        while (dexter.getComponent() == null) {
            dexter = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        Activity request = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        idle(0);
        // The request DexterActivity made is read from its shadow and answered with every
        // permission denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idle(0);
        // Denial alone must not finish the activity; the dialog's positive button does.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockToggleWithAPasscodeEnablesAndDisables() {
        PassCodePrefs.savePasscode("1234", app());
        MainActivity activity = main();
        // With a code saved, the first tap enables the lock and starts LockScreenService; the
        // second disables it and stops the service.
        tap(activity, R.id.enable_btn);
        assertTrue(PassCodePrefs.isLockEnabled(app()));
        assertEquals(LockScreenService.class.getName(), service(shadowOf(app()).getNextStartedService()));
        tap(activity, R.id.enable_btn);
        assertFalse(PassCodePrefs.isLockEnabled(app()));
        assertEquals(LockScreenService.class.getName(), service(shadowOf(app()).getNextStoppedService()));
    }

    @Test
    public void slideToggleIsStored() {
        MainActivity activity = main();
        // The stored flag starts off, so the first tap turns it on.
        tap(activity, R.id.slide_unlock_btn);
        assertTrue(PassCodePrefs.isSlideUnlockEnabled(app()));
        tap(activity, R.id.slide_unlock_btn);
        assertFalse(PassCodePrefs.isSlideUnlockEnabled(app()));
    }

    @Test
    public void soundMenuFlipsIconSettingAndClick() {
        MainActivity activity = main();
        RoboMenuItem sound = new RoboMenuItem(R.id.action_sound);
        // Sound starts on: the first selection stores it off in both PassCodePrefs and
        // SoundManager's static flag and swaps the icon; the second turns all three back.
        screen(activity).onOptionsItemSelected(sound);
        assertFalse(PassCodePrefs.isSoundEnabled(app()));
        assertFalse(SoundManager.soundEnabled);
        // Drawables are compared by constant state, since each getDrawable call returns a new
        // object.
        assertEquals(app().getDrawable(R.drawable.ic_notifications_off_black_24dp).getConstantState(), sound.getIcon().getConstantState());
        screen(activity).onOptionsItemSelected(sound);
        assertTrue(PassCodePrefs.isSoundEnabled(app()));
        assertTrue(SoundManager.soundEnabled);
        assertEquals(app().getDrawable(R.drawable.ic_notifications_active_black_24dp).getConstantState(), sound.getIcon().getConstantState());
    }

    @Test
    public void rateAndNewAppOpenTheirPages() {
        MainActivity activity = main();
        // Drops the intents queued while Home started, so the next one read is the menu's.
        shadowOf(activity).clearNextStartedActivities();
        screen(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        // Rate opens the store's details page for the app's own package.
        assertEquals("market://details?id=com.os12.lockscreen", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.new_app_btn).performClick();
        assertEquals("https://promo.example/new-app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void overlayPermissionIsAskedUntilGranted() {
        MainActivity activity = main();
        // Home asks for the overlay permission at start, and asks again after each result while
        // the platform still reports it missing.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // Once the overlay permission reads as granted, a returned result starts no further
        // request.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backOnHomeStays() {
        MainActivity activity = main();
        // Back on Home neither finishes the activity nor changes the screen.
        activity.onBackPressed();
        idle(0);
        assertFalse(activity.isFinishing());
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void appsListShowsTheShippedAppsAndOpensTheirPages() throws Exception {
        MainActivity activity = main();
        RecyclerView apps = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The list is filled off the main thread, so real time and looper time pass together, 20
        // ms each, for up to 100 rounds until rows appear.
        for (int i = 0; i < 100 && apps.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle(20);
        }
        // Three apps are expected; tapping the first opens the store page of its package.
        assertEquals(3, apps.getAdapter().getItemCount());
        assertEquals("Weather", ((TextView) apps.getChildAt(0).findViewById(R.id.title)).getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        apps.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.weather", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void progressDialogIsFullScreenDimmedAndStays() {
        MainActivity activity = main();
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), null);
        idle(0);
        // The dialog's window must fill the screen, dim what is behind it by 0.9, ignore cancel
        // and show the processing text.
        WindowManager.LayoutParams params = dialog.getDialog().getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(0.9f, params.dimAmount, 0);
        assertFalse(dialog.isCancelable());
        assertEquals(app().getString(R.string.processing), ((TextView) dialog.getView().findViewById(R.id.percent_tv)).getText().toString());
    }
}
