/*
 * Changes the passcode through Home's passcode and switch buttons in each style, and checks the
 * style previews. A change is three entries on one screen whose title steps from text_07 (old
 * code) to text_05 (new code) to text_06 (confirmation); type() taps four keys and then waits 300
 * ms. The screen's class follows the stored style, and a finished change stores the code and
 * returns to Home.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.activities.MainActivity;
import com.os12.lockscreen.passwordd.controller.LockScreenService;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.os12.lockscreen.passwordd.Helpers.app;
import static com.os12.lockscreen.passwordd.Helpers.idle;
import static com.os12.lockscreen.passwordd.Helpers.main;
import static com.os12.lockscreen.passwordd.Helpers.screen;
import static com.os12.lockscreen.passwordd.Helpers.tap;
import static com.os12.lockscreen.passwordd.Helpers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasscodeScreensTest {
    /**
     * Reads the title view, which tells which step of the change the screen is on.
     */
    private static String title(Fragment screen) {
        return ((TextView) screen.getView().findViewById(R.id.title)).getText().toString();
    }

    /** Opens the passcode screen of the style with 1234 saved. */
    private static Fragment passcodeScreen(MainActivity activity, int style, Class<?> expected) {
        // Stored before the tap, so the button opens the fragment class of that style.
        PassCodePrefs.savePasscode("1234", app());
        PassCodePrefs.setStyle(style, app());
        Fragment screen = tap(activity, R.id.passcode_btn);
        assertEquals(expected, screen.getClass());
        assertEquals(app().getString(R.string.text_07), title(screen));
        return screen;
    }

    /**
     * Traces a full change: old 1234 leads to text_05, 5678 to text_06, and 5678 again stores it,
     * shows the success toast and returns to Home.
     */
    private static void changesTo5678(MainActivity activity, Fragment screen) {
        type(screen.getView(), "1234");
        assertEquals(app().getString(R.string.text_05), title(screen));
        type(screen.getView(), "5678");
        assertEquals(app().getString(R.string.text_06), title(screen));
        type(screen.getView(), "5678");
        assertEquals("5678", PassCodePrefs.getPasscode(app()));
        assertTrue(screen(activity) instanceof HomeFragment);
        assertEquals(app().getString(R.string.msg_change_password_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modernChangesPasscode() {
        MainActivity activity = main();
        Fragment screen = passcodeScreen(activity, 1, ModernPasscodeFragment.class);
        // A wrong old code shows error_old_password and stays on the old-code step.
        type(screen.getView(), "0000");
        assertEquals(app().getString(R.string.error_old_password), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.text_07), title(screen));

        type(screen.getView(), "1234");
        // A confirmation that differs from the new code shows the mismatch toast, goes back to
        // asking for a new code and keeps 1234 stored.
        type(screen.getView(), "5678");
        type(screen.getView(), "5679");
        assertEquals(app().getString(R.string.error_new_password_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.text_05), title(screen));
        assertEquals("1234", PassCodePrefs.getPasscode(app()));
        type(screen.getView(), "5678");
        type(screen.getView(), "5678");
        assertEquals("5678", PassCodePrefs.getPasscode(app()));
    }

    @Test
    public void iPhoneChangesPasscode() {
        MainActivity activity = main();
        changesTo5678(activity, passcodeScreen(activity, 2, SlidePasscodeFragment.class));
    }

    @Test
    public void classicChangesPasscode() {
        MainActivity activity = main();
        changesTo5678(activity, passcodeScreen(activity, 0, StandardPasscodeFragment.class));
    }

    @Test
    public void firstPasscodeEnablesTheLock() {
        MainActivity activity = main();
        PassCodePrefs.setStyle(1, app());
        // Nothing is saved in this test, so the switch button skips the old-code step and opens on
        // text_05 with the lock still off.
        Fragment screen = tap(activity, R.id.switch_btn);
        assertEquals(app().getString(R.string.text_05), title(screen));
        assertFalse(PassCodePrefs.isLockEnabled(app()));
        type(screen.getView(), "2580");
        type(screen.getView(), "2580");
        // Two matching entries store the code, enable the lock and start LockScreenService exactly
        // once.
        assertEquals("2580", PassCodePrefs.getPasscode(app()));
        assertTrue(PassCodePrefs.isLockEnabled(app()));
        assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void previewsShowTheWallpaperAndStopTheirClock() {
        MainActivity activity = main();
        Fragment[] previews = {new ClassicPasscodeFragment(), new KeyPadPasscodeFragment(), new IPhonePasscodeFragment()};
        for (Fragment preview : previews) {
            // Each preview replaces Home on the back stack, so onBackPressed pops it again.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.root, preview).addToBackStack(null).commit();
            idle(0);
            View view = preview.getView();
            assertNotNull(((ImageView) view.findViewById(R.id.background)).getDrawable());
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            assertFalse(time.getText().toString().isEmpty());
            activity.onBackPressed();
            idle(0);
            // After the preview is gone, the cleared time view is left for 2 s of looper time; an
            // empty text shows its clock stopped updating.
            time.setText("");
            idle(2000);
            assertEquals("", time.getText().toString());
        }
    }
}
