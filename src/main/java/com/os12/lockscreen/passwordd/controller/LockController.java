package com.os12.lockscreen.passwordd.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.sound.SoundManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the passcode controllers: the keys of rootView, the passcode they are checked against,
 * the wallpaper and the date and time. A primary controller is the whole lock screen and shows its
 * wallpaper and clock at once; the others show them when asked to (refresh, setup).
 */
public abstract class LockController {
    private static final long CLOCK_INTERVAL_MS = 1000;

    protected final Activity activity;
    protected final View rootView;
    protected final boolean isPrimary;
    protected final int passcodeLength;
    protected final SoundManager keyFeedback;
    protected final CodeWatcher codeWatcher = new CodeWatcher();
    protected ImageView background;
    /** What the keys report, passed on to the screen's listener; null until one is set. */
    protected Dispatcher listener;
    private View dateTimeView;
    private String passcode;
    private boolean editMode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            showDateTime();
            handler.postDelayed(this, CLOCK_INTERVAL_MS);
        }
    };

    public LockController(Activity activity, View rootView) {
        this(activity, rootView, false);
    }

    public LockController(Activity activity, View rootView, boolean isPrimary) {
        this.activity = activity;
        this.rootView = rootView;
        this.isPrimary = isPrimary;
        background = rootView.findViewById(R.id.background);
        dateTimeView = rootView.findViewById(R.id.datetime_layout);
        passcodeLength = activity.getResources().getInteger(R.integer.max_passcode_length);
        keyFeedback = SoundManager.getInstance(activity);
        setupViews();
        setupIndicator();
        if (isPrimary) {
            refresh();
        }
    }

    protected abstract void setupViews();

    protected abstract void setupIndicator();

    /** Clears the typed code. */
    public abstract void reset();

    public abstract void refreshBackground();

    /** Nothing happens while no passcode is set; a miss clears the entry. */
    public void checkPasscode(String code) {
        if (passcode == null) return;
        if (passcode.equals(code)) {
            if (listener != null) listener.target.onUnlock(code);
        } else {
            if (listener != null) listener.target.onWrongPasscode(code);
            reset();
        }
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public void setPasscodeListener(PasscodeListener passcodeListener) {
        listener = passcodeListener == null ? null : new Dispatcher(passcodeListener);
    }

    public void setWallpaperView(ImageView wallpaperView) {
        background = wallpaperView;
    }

    public void setDateTimeView(View dateTimeView) {
        this.dateTimeView = dateTimeView;
    }

    /** Shows the wallpaper and the date and time, which then keep current. */
    public void refresh() {
        if (background != null) {
            refreshBackground();
        }
        handler.removeCallbacks(clock);
        clock.run();
    }

    /** The preview screens show the wallpaper and the clock like the lock screen. */
    public void setSetupMode(boolean setupMode) {
        if (setupMode) {
            refresh();
        }
    }

    public void setup(boolean setupMode) {
        setSetupMode(setupMode);
    }

    /** In edit mode a key selects its picture slot instead of typing. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void release() {
        handler.removeCallbacks(clock);
    }

    public void destroy() {
        release();
    }

    private void showDateTime() {
        if (dateTimeView == null) return;
        Date now = new Date();
        TextView date = dateTimeView.findViewById(R.id.tv_date);
        TextView time = dateTimeView.findViewById(R.id.tv_time);
        date.setText(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now));
        time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
    }

    /** What the screens hear; each leaves out what it does not need. */
    public interface PasscodeListener {
        default void onUnlock(String passcode) {
        }

        default void onWrongPasscode(String passcode) {
        }

        default void onKeyPressed(int index) {
        }

        default void onPasscodeChanged(String passcode) {
        }

        default void onSlotSelected(int slot) {
        }

        default void onPasscodeChecked(String passcode) {
        }

        default void onPasscodeCompleted(String passcode) {
        }
    }

    /** Turns what the keys report into what the screen's listener hears. */
    protected class Dispatcher {
        private final PasscodeListener target;

        Dispatcher(PasscodeListener target) {
            this.target = target;
        }

        public void onKeyClicked(int key) {
            if (editMode) {
                target.onSlotSelected(key);
            } else {
                target.onKeyPressed(key);
            }
        }

        public void onPasscodeEntered(String passcode) {
            target.onPasscodeCompleted(passcode);
        }

        public void onCodeTriggered(String passcode) {
        }
    }

    /** Watches the typed keys for a code; no code is set, so it never fires. */
    protected static class CodeWatcher {
        public void add(char key) {
        }

        public boolean isTriggered() {
            return false;
        }
    }
}
