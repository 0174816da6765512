/*
 * Checks the lock screen under Robolectric: each test enables the lock with 1234 saved, builds
 * ActivityLockscreen in a chosen style, types on its passcode view and asks whether the window
 * holding that view is still attached. Other tests cover the service starting the lock screen on
 * screen-off, the local broadcast command that dismisses it, and StatusBarController's signal and
 * battery levels.
 */
package com.os12.lockscreen.passwordd.activities;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.LockScreenService;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.controller.StatusBarController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.os12.lockscreen.passwordd.Helpers.app;
import static com.os12.lockscreen.passwordd.Helpers.idle;
import static com.os12.lockscreen.passwordd.Helpers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Before
    public void setUp() {
        PassCodePrefs.enableLock(app());
        PassCodePrefs.savePasscode("1234", app());
    }

    /**
     * Style and slide flag are stored before the build so that setup reads them; the tests pass 0,
     * 1 and 2 under the names classic, modern and iPhone. idle(0) runs posted work so the window
     * exists before any check.
     */
    private ActivityLockscreen lock(int style, boolean slide) {
        PassCodePrefs.setStyle(style, app());
        PassCodePrefs.setSlideUnlockEnabled(slide, app());
        ActivityController<ActivityLockscreen> controller = Robolectric.buildActivity(ActivityLockscreen.class).setup();
        idle(0);
        return controller.get();
    }

    /**
     * False once unlocking, a command or destroy has removed the window that holds the passcode
     * view.
     */
    private static boolean shown(ActivityLockscreen activity) {
        return activity.passcodeView.getRootView().isAttachedToWindow();
    }

    @Test
    public void screenOffStartsTheLockScreen() {
        // locked is a static flag, so it is set to a known value before the broadcast rather than
        // left as earlier code set it.
        ActivityLockscreen.locked = false;
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityLockscreen.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK on Android.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        service.onDestroy();
    }

    @Test
    public void modernUnlocksWithTheRightCodeOnly() {
        ActivityLockscreen activity = lock(1, false);
        assertTrue(shown(activity));
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.idicator);

        // A wrong code keeps both the window and the activity; the first indicator dot shows
        // circle_shape and the vibrator runs.
        type(activity.passcodeView, "9999");
        assertTrue(shown(activity));
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.circle_shape, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(app().getSystemService(android.os.Vibrator.class)).isVibrating());

        // Only the saved code removes the window and finishes the activity.
        type(activity.passcodeView, "1234");
        assertFalse(shown(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void classicUnlocks() {
        ActivityLockscreen activity = lock(0, false);
        type(activity.passcodeView, "1234");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iPhoneUnlocks() {
        ActivityLockscreen activity = lock(2, false);
        type(activity.passcodeView, "1234");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slideOpensOnTheSlidePageWithDateTimeOverTheWallpaper() {
        ActivityLockscreen activity = lock(1, true);
        FrameLayout window = (FrameLayout) activity.passcodeView.getRootView();
        ImageView wallpaper = (ImageView) window.getChildAt(0);
        ViewPager pager = (ViewPager) window.getChildAt(1);
        // With slide unlock on, the window is a FrameLayout holding the wallpaper at child 0 and
        // the pager at child 1, and the pager opens on item 1.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(wallpaper.getDrawable());
        Date now = new Date();
        // The slide page is the pager child that is not the passcode view; its date and 24-hour
        // time follow the default locale.
        View slide = pager.getChildAt(0) == activity.passcodeView ? pager.getChildAt(1) : pager.getChildAt(0);
        assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now),
                ((TextView) slide.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now),
                ((TextView) slide.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void lockCommandDismissesAndOtherBroadcastsAreIgnored() {
        ActivityLockscreen activity = lock(1, false);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app());
        // Without COMMAND_EXTRA the broadcast changes nothing; with COMMAND_LOCK the window goes
        // and the activity finishes.
        broadcasts.sendBroadcast(new Intent(ActivityLockscreen.LOCK_SCREEN_ACTION));
        idle(0);
        assertTrue(shown(activity));
        broadcasts.sendBroadcast(new Intent(ActivityLockscreen.LOCK_SCREEN_ACTION)
                .putExtra(ActivityLockscreen.COMMAND_EXTRA, ActivityLockscreen.COMMAND_LOCK));
        idle(0);
        assertFalse(shown(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyingTheLockScreenRemovesItsWindow() {
        PassCodePrefs.setStyle(1, app());
        ActivityController<ActivityLockscreen> controller = Robolectric.buildActivity(ActivityLockscreen.class).setup();
        idle(0);
        assertTrue(shown(controller.get()));
        controller.destroy();
        idle(0);
        assertFalse(shown(controller.get()));
    }

    @Test
    public void statusBarLevels() {
        StatusBarController status = new StatusBarController(new FrameLayout(app()));
        // Pairs of GSM signal value and expected level: 0, 2 and 99 give 0, 3 and 4 give 1, 5 and
        // 7 give 2, 8 and 11 give 3, 12 and 31 give 4.
        int[][] bands = {{0, 0}, {2, 0}, {99, 0}, {3, 1}, {4, 1}, {5, 2}, {7, 2}, {8, 3}, {11, 3}, {12, 4}, {31, 4}};
        for (int[] band : bands) {
            assertEquals("gsm " + band[0], band[1], status.getCellLevel(band[0]));
        }
        // getBatteryStatus gives a level and a charging flag from the latest battery broadcast: 45
        // of 100 discharging gives 2 and false, full at 100 gives 6 and true, and -1 while
        // charging gives 3 and true.
        battery(45, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(2, status.getBatteryStatus()[0]);
        assertEquals(false, status.getBatteryStatus()[1]);
        battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(6, status.getBatteryStatus()[0]);
        assertEquals(true, status.getBatteryStatus()[1]);
        battery(-1, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(3, status.getBatteryStatus()[0]);
        assertEquals(true, status.getBatteryStatus()[1]);
    }

    /**
     * Sent sticky so the state stays available after delivery; each call replaces the last battery
     * state.
     */
    private static void battery(int level, int scale, int status) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status));
    }
}
