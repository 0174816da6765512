package com.os12.lockscreen.passwordd;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's context, its permissions, key taps and time passing. */
public class Helpers {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what MainActivity asks for, so that Dexter's check ends at once. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts the app's launcher activity on Home, with its permissions granted. */
    public static MainActivity main() {
        grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    /** Taps a view of the current screen; returns the screen it leads to. */
    public static Fragment tap(MainActivity activity, int id) {
        screen(activity).getView().findViewById(id).performClick();
        idle(0);
        return screen(activity);
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /** Taps the keys of a keypad (Integer tags) or of a PassCodeView (Character tags). */
    public static void type(View root, String keys) {
        for (char key : keys.toCharArray()) {
            View view = root.findViewWithTag(key - '0');
            (view != null ? view : root.findViewWithTag(key)).performClick();
            idle(0);
        }
        idle(300);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
