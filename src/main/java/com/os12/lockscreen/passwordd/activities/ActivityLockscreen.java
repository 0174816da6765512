/*
 * Shows the passcode lock as a full-screen overlay added through the window manager, not as the
 * activity's own content, so it stays on top of other apps. onCreate picks a lock controller from
 * the stored style, builds the overlay view, adds it, then starts the status indicator and
 * registers two receivers. The controller reports a correct passcode, and a local broadcast
 * carrying COMMAND_LOCK also arrives; both paths reach dismiss, which removes the overlay and
 * finishes the activity. onDestroy releases everything in turn. The static locked flag is true
 * from onCreate until onDestroy.
 */
package com.os12.lockscreen.passwordd.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.controller.StatusBarController;
import com.os12.lockscreen.passwordd.controller.keypad.KeyPadController;
import com.os12.lockscreen.passwordd.controller.passcode.BlurPassCodeController;
import com.os12.lockscreen.passwordd.controller.passcode.ImagePassCodeController;
import com.os12.lockscreen.passwordd.util.AppUtils;

public class ActivityLockscreen extends AppCompatActivity {
    private LockController controller;
    private static final String TAG = "thuckechsu";
    View passcodeView = null;
    public static final String LOCK_SCREEN_ACTION = "com.ios.lock_screen.filter";
    public static final String COMMAND_EXTRA = "command";
    public static final int COMMAND_LOCK = 0;
    public static final int COMMAND_SHOW = 1;
    public StatusBarController statusIndicator;
    ScreenStateReceiver screenReceiver = null;
    private View lockView;
    private BroadcastReceiver receiver = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    public static boolean locked;
    /**
     * Listens on the local broadcast action LOCK_SCREEN_ACTION. An intent without the command
     * extra reads as -1 and is ignored, and any value other than COMMAND_LOCK falls through the
     * switch with no effect.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(COMMAND_EXTRA, -1);
            if (type == -1) return;
            switch (type) {
                case COMMAND_LOCK:
                    dismiss();
                    break;
            }
        }
    };
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowsFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestore Instance state");
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locked = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // These first params go to the activity's own window. The same object is then changed for
        // the overlay below, so the values set after this line decide how lockView is added.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int flag = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, type, flag, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        getWindow().setAttributes(layoutParams);

        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.OPAQUE;
        // From Android O on, apps may only add overlays of type TYPE_APPLICATION_OVERLAY. Older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Replaces the flags given to the constructor, so the overlay's behaviour comes only from
        // AppUtils.
        layoutParams.flags = AppUtils.getWindowFlags(this);
        // Must run before addView, because it assigns lockView and passcodeView. The status
        // indicator lookup on the next lines also needs passcodeView, through the findViewById
        // override.
        setupPasscodeView();
        windowManager.addView(lockView, layoutParams);
        statusIndicator = new StatusBarController(findViewById(R.id.status_indicator));
        statusIndicator.start();
        registerScreenReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter(LOCK_SCREEN_ACTION));
    }
            
    /**
     * Each call returns a new params object, because one LayoutParams instance is set on each
     * view.
     */
    private ViewGroup.LayoutParams createFullScreenParams() {
        ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return params;
    }
    
    /**
     * The stored style picks the layout and controller: 0 is the classic layout with
     * BlurPassCodeController, 1 the keypad, and 2 the image controller. These are the only handled
     * values, so the style must be one of them before controller is used below. With sliding
     * turned off, the bare passcode view becomes the overlay. With it on, the overlay is a
     * wallpaper with a two-page pager on top.
     */
    private void setupPasscodeView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        boolean hasSlide = PassCodePrefs.isSlideEnabled(this);
        switch (PassCodePrefs.getStyle(this)) {
            case 0:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout_classic, null);
                controller = new BlurPassCodeController(this, passcodeView, !hasSlide);
                break;
            case 1:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout, null);
                controller = new KeyPadController(this, passcodeView, !hasSlide);
                break;
            case 2:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout, null);
                controller = new ImagePassCodeController(this, passcodeView, !hasSlide);
                break;
        }

        controller.setPasscode(PassCodePrefs.getPasscode(this));
        controller.setPasscodeListener(new LockController.PasscodeListener() {
            @Override
            public void onUnlock(String passcode) {
                // Removes the overlay and finishes; dismiss skips its own finish when the activity
                // is already finishing.
                dismiss();
                finish();
            }

            @Override
            public void onPasscodeChanged(String passcode) {

            }

            @Override
            public void onWrongPasscode(String passcode) {
                AppUtils.notifyWrongPasscode(getApplicationContext());
            }

            @Override
            public void onKeyPressed(int index) {

            }
        });
        lockView = passcodeView;
        // Builds the slide layout: a wallpaper ImageView, then the ViewPager, stacked in a
        // FrameLayout so the pager draws over the wallpaper.
        if (hasSlide) {
            FrameLayout frameLayout = new FrameLayout(this);
            ViewPager viewPager = new ViewPager(this);
            frameLayout.setLayoutParams(createFullScreenParams());
            viewPager.setLayoutParams(createFullScreenParams());
            ImageView wallpaperView = new ImageView(this);
            wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            wallpaperView.setLayoutParams(createFullScreenParams());
            frameLayout.addView(wallpaperView);
            frameLayout.addView(viewPager);
            final View slideView = inflater.inflate(R.layout.slide_unlock_layout, null);
            View dateTimeView = slideView.findViewById(R.id.datetime_layout);
            TextView tvDate = dateTimeView.findViewById(R.id.tv_date);
            TextView tvTime = dateTimeView.findViewById(R.id.tv_time);
            // Doubles the size read in pixels; a 24 px date becomes 48 px.
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvDate.getTextSize() * 2);
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTime.getTextSize() * 2);

            // The controller fills the wallpaper and date/time views itself once refresh runs.
            controller.setWallpaperView(wallpaperView);
            controller.setDateTimeView(slideView.findViewById(R.id.datetime_layout));
            controller.refresh();
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Page 1 is the slide view, and every other position, here only 0, gives the
                    // passcode view on a grey background. The pager opens on page 1, so the user
                    // swipes to reach the passcode.
                    if (position == 1) {
                        container.addView(slideView);
                        return slideView;
                    } else {
                        passcodeView.setBackgroundColor(passcodeView.getResources().getColor(R.color.grey_300));
                        container.addView(passcodeView);
                        return passcodeView;
                    }
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
            viewPager.setCurrentItem(1);
            viewPager.requestDisallowInterceptTouchEvent(true);
            lockView = frameLayout;
        }
    }

    /**
     * Screen on and off broadcasts are delivered only to receivers registered at runtime, so this
     * one is registered in code and removed in onDestroy.
     */
    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);

        screenReceiver = new ScreenStateReceiver(this);
        registerReceiver(screenReceiver, screenFilter);
    }
    
    /**
     * There is no content view here, so every id lookup goes to the passcode view. The status
     * indicator id must therefore sit inside that layout.
     */
    @Override
    public View findViewById(@IdRes int id) {
        return passcodeView.findViewById(id);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy lock acitivity");
        locked = false;
        if (receiver != null) unregisterReceiver(receiver);
        // Frees the controller created in setupPasscodeView, then stops the indicator that
        // onCreate started.
        controller.destroy();
        statusIndicator.stop();
        if (screenReceiver != null) unregisterReceiver(screenReceiver);
        if (commandReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        }
        // The overlay lives in the application's window manager, so it outlives this activity
        // unless it is removed here. It is gone already when dismiss ran.
        try {
            windowManager.removeView(lockView);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * removeView throws when the overlay is not attached, and that exception is swallowed, so
     * calling this twice or after onDestroy is harmless. finish is skipped if it is already under
     * way.
     */
    public void dismiss() {
        try {
            windowManager.removeView(lockView);
        } catch (Exception e) {
        }
        if (!isFinishing()) {
            finish();
        }
        Log.d(TAG, "change locked = false");
    }

    /**
     * Adds the overlay again with the saved params. If it is still attached, addView throws and
     * the exception is caught, so the call has no further effect.
     */
    public void restoreLockView() {
        try {
            windowManager.addView(lockView, layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * Holds the activity it was created for and pauses the status indicator while the screen is
     * off, resuming it when the screen turns back on.
     */
    private static class ScreenStateReceiver extends BroadcastReceiver {
        private ActivityLockscreen activity;

        ScreenStateReceiver(ActivityLockscreen activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "screen OFF");
                activity.statusIndicator.stop();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "screen ON");
                activity.statusIndicator.start();
            }
        }
    }
}
