/*
 * Runs the app's main settings screen. On view creation it asks for the draw-over-apps permission
 * when needed, wires the toolbar, menu and setting rows, starts loading a list of apps into a
 * horizontal grid and loads a banner ad. onResume then syncs the style subtitle, the picture row
 * and both switches from PassCodePrefs. Row taps play a click sound and then either toggle a row's
 * switch, whose own listener writes the preference and starts or stops LockScreenService, or swap
 * a settings fragment into R.id.root on the back stack. Turning the lock on with no stored
 * passcode first routes through a passcode setup fragment.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.banner.BannerAdHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.activities.MainActivity;
import com.os12.lockscreen.passwordd.controller.LockScreenService;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.sound.SoundManager;
import com.os12.lockscreen.passwordd.util.AppLoader;
import com.os12.lockscreen.passwordd.util.AppUtils;

import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "h";
    private static final int DEFAULT_CODE = 0x1999;
    /**
     * Request code that ties the overlay settings screen's result back to onActivityResult.
     */
    private static final int REQUEST_OVERLAY = 321;
    /**
     * Set in setupViews and rewritten on every onResume with the current lock style's name.
     */
    TextView subTitle;
    /**
     * Taken from SoundManager.getInstance in setupViews; onClick plays through it, so it must be
     * set before any row can be tapped.
     */
    private SoundManager soundManager = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_layout, container, false);
    }

    /**
     * Runs after onCreateView, so every findChildView call in the helpers below finds the inflated
     * layout; setupViews must come before any code that reads subTitle or soundManager.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This only launches the system settings screen; the calls after it still run at once, so
        // the home layout is fully wired behind that screen.
        requestOverlayPermission();
        setupViews();
        loadBannerAd(view);
        // Opens the linked page in whatever app handles ACTION_VIEW for that URI.
        findChildView(R.id.new_app_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://promo.example/new-app"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("xxx", "onActivityResult");
        Log.d("xxx", "onActivityResult requestCode = " + requestCode);
        Log.d("xxx", "onActivityResult resultCode = " + resultCode);
        // Any result but RESULT_OK asks again; requestOverlayPermission does nothing once
        // canDrawOverlays returns true, so the prompt repeats only while the permission is still
        // missing.
        if (requestCode == REQUEST_OVERLAY) {
            if (resultCode != Activity.RESULT_OK) {
                requestOverlayPermission();
            }
        }
    }

    private void requestOverlayPermission() {
        // Before API 23 the permission is granted at install time and canDrawOverlays does not
        // exist, so the check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            Intent myIntent = new Intent(Settings.
                    ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            // The package: URI opens the settings page for this app directly rather than the full
            // list of apps.
            startActivityForResult(myIntent, REQUEST_OVERLAY);
        }
    }

    private void setupViews() {
        setHasOptionsMenu(true);
        subTitle = (TextView) findChildView(R.id.sub_title);
        setupToolbar();
        setupClickListeners();
        soundManager = SoundManager.getInstance(getActivity());
        // The load's callback ends in populateAppList, which returns early if the view is gone by
        // then.
        registerAppListener();
    }

    /**
     * Assumes the row is a ViewGroup whose second child is its label TextView; a disabled row
     * stops taking clicks and greys its label rather than hiding.
     */
    private void setRowEnabled(int id, boolean enabled) {
        ViewGroup view = (ViewGroup) findChildView(id);
        view.setClickable(enabled);
        TextView tv = (TextView) view.getChildAt(1);
        if (enabled) {
            tv.setTextColor(getResources().getColor(R.color.black));
        } else {
            tv.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Styles map 0 to Classic, 1 to Modern and 2 to the third style, and only Modern enables
        // the picture row. Any other value leaves the subtitle and the row as they were.
        switch (PassCodePrefs.getLockStyle(getActivity())) {
            case 0:
                subTitle.setText("Classic");
                setRowEnabled(R.id.picture_btn, false);
                break;
            case 1:
                subTitle.setText("Modern");
                setRowEnabled(R.id.picture_btn, true);
                break;
            case 2:
                subTitle.setText("iPhone");
                setRowEnabled(R.id.picture_btn, false);
                break;
        }
        Log.d(TAG, "onResume lock:" + PassCodePrefs.isLockEnabled(getActivity()));
        // Both switches are re-read here so they reflect preferences changed elsewhere, such as
        // the lock being enabled by the passcode listener while this fragment sat on the back
        // stack.
        CheckBox checkBox = findChildView(R.id.enable_btn).findViewById(R.id.switch_btn);
        checkBox.setChecked(PassCodePrefs.isLockEnabled(getActivity()));
        CheckBox slideToUnlock = findChildView(R.id.slide_unlock_btn).findViewById(R.id.switch_btn);
        slideToUnlock.setChecked(PassCodePrefs.isSlideUnlockEnabled(getActivity()));
    }

    private void registerAppListener() {
        AppLoader.loadApps(getActivity(), new AppLoader.AppLoadListener() {
            @Override
            public void onAppsLoaded(List<AppLoader.AppInfo> appInfoList) {
                populateAppList(appInfoList);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_menu, menu);
        boolean sound = PassCodePrefs.isSoundEnabled(getActivity());
        if (sound) {
            menu.findItem(R.id.action_sound).setIcon(R.drawable.ic_notifications_active_black_24dp);
        } else {
            menu.findItem(R.id.action_sound).setIcon(R.drawable.ic_notifications_off_black_24dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sound: {
                // Reads the current flag, shows the icon for its opposite, then stores the
                // opposite both in PassCodePrefs and in the static SoundManager.soundEnabled
                // field. Example: with sound on, the off icon is shown and both values become
                // false.
                boolean sound = PassCodePrefs.isSoundEnabled(getActivity());
                if (sound) {
                    item.setIcon(R.drawable.ic_notifications_off_black_24dp);
                } else {
                    item.setIcon(R.drawable.ic_notifications_active_black_24dp);
                }
                PassCodePrefs.setSoundEnabled(!sound, getActivity());
                SoundManager.soundEnabled = !sound;
                break;
            }

            case R.id.action_cart:{
                // showAd is a MainActivity method, so the call is skipped when the host is another
                // activity.
                if(getActivity() instanceof MainActivity){
                    ((MainActivity)getActivity()).showAd(true);
                }
                break;
            }

            case R.id.action_rate:
                AppUtils.openStorePage(getActivity(), getActivity().getPackageName());
                break;

        }
        // Returns true for every id, reporting the selection as consumed even when no case
        // matched.
        return true;
    }

    /**
     * Binds the loaded apps to the horizontal grid; it returns early when the fragment no longer
     * has a view, since findChildView would then fail.
     */
    private void populateAppList(final List<AppLoader.AppInfo> apps) {
        if (getView() == null) {
            return;
        }
        final RecyclerView recyclerView = (RecyclerView) findChildView(R.id.recycler_view);
        // The adapter and layout manager are set inside post, so the work runs on the UI thread
        // through the RecyclerView's message queue even if the loader calls back on another
        // thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // With a horizontal GridLayoutManager the span count sets the rows, so apps fill
                // two rows and scroll sideways; six apps, for example, take three columns.
                int columnCount = 2;
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(new RecyclerView.Adapter() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        // Inflated with a null parent, so the layout_width and layout_height on
                        // item_app's root are not applied as layout params.
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, null, false);
                        return new AppViewHolder(view);
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                        AppViewHolder viewHolder = (AppViewHolder) holder;
                        ImageLoader.getInstance().displayImage(apps.get(position).getIconUri(), viewHolder.icon);
                        viewHolder.title.setText(apps.get(position).getTitle());
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.openStorePage(getActivity(), apps.get(position).getPackageName());
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return apps.size();
                    }
                });
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount, RecyclerView.HORIZONTAL, false));
            }
        });

    }

    private void loadBannerAd(View view) {
        // A MEDIUM_RECTANGLE ad goes into the bannerhome placeholder, with its unit id read from
        // the bnnad string resource.
        FrameLayout adPlaceholder = view.findViewById(R.id.bannerhome);
        new BannerAdHelper(getContext(), adPlaceholder)
                .setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE)
                .setAdUnitId(getString(R.string.bnnad))
                .load();
    }

    /**
     * Looks ids up in getView(), so it works only while the fragment has a view; before
     * onCreateView returns or after the view is destroyed it throws a NullPointerException.
     */
    private View findChildView(@IdRes int resId) {
        return getView().findViewById(resId);
    }

    private void setupClickListeners() {
        findChildView(R.id.enable_btn).setOnClickListener(this);
        findChildView(R.id.slide_unlock_btn).setOnClickListener(this);
        findChildView(R.id.passcode_btn).setOnClickListener(this);
        findChildView(R.id.picture_btn).setOnClickListener(this);
        findChildView(R.id.wallpaper_btn).setOnClickListener(this);
        findChildView(R.id.style_btn).setOnClickListener(this);
        // Both rows contain a child with the same id, switch_btn, so each lookup is scoped to its
        // own row first.
        final CheckBox checkBox = findChildView(R.id.enable_btn).findViewById(R.id.switch_btn);
        final CheckBox slideUnlock = findChildView(R.id.slide_unlock_btn).findViewById(R.id.switch_btn);
        slideUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassCodePrefs.setSlideUnlockEnabled(slideUnlock.isChecked(), getActivity());
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state here, because a click toggles the CheckBox
                // before its listener runs.
                if (checkBox.isChecked()) {
                    String passcode = PassCodePrefs.getPasscode(getActivity());
                    // With no passcode stored, the lock is not enabled yet; the setup fragment for
                    // the current style is shown, and enabling waits for its listener.
                    if (passcode == null) {
                        int lockStyle = PassCodePrefs.getLockStyle(getActivity());
                        PasscodeFragment passcodeFragment;
                        // Style 0 picks the standard fragment, 2 the slide fragment, and 1 or any
                        // other value the modern one.
                        if (lockStyle == 0) {
                            passcodeFragment = new StandardPasscodeFragment();
                        } else if (lockStyle == 2) {
                            passcodeFragment = new SlidePasscodeFragment();
                        } else {
                            passcodeFragment = new ModernPasscodeFragment();
                        }
                        passcodeFragment.setPasscodeListener(new PasscodeFragment.PasscodeListener() {
                            @Override
                            public void onPasscodeSet(String passcodePreference) {
                                // A null result leaves the lock preference unchanged; any non-null
                                // passcode enables the lock preference and then starts
                                // LockScreenService.
                                if (passcodePreference != null) {
                                    System.out.println("new PasscodePreference != null");
                                    PassCodePrefs.enableLock(getActivity());
                                    Intent intent = new Intent(getActivity(), LockScreenService.class);
                                    getActivity().startService(intent);
                                }
                            }
                        });
                        // The setup screen replaces the whole root container and is pushed on the
                        // back stack under its class's simple name, so Back returns here and
                        // onResume re-syncs the switch.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                                .replace(R.id.root, passcodeFragment, null)
                                .addToBackStack(passcodeFragment.getClass().getSimpleName())
                                .commit();
                    } else {
                        // A passcode already exists, so the lock is enabled and the service
                        // started straight away.
                        PassCodePrefs.enableLock(getActivity());
                        Intent intent = new Intent(getActivity(), LockScreenService.class);
                        getActivity().startService(intent);
                    }
                } else {
                    // Unchecking disables the lock preference and stops LockScreenService whether
                    // or not a passcode is stored.
                    PassCodePrefs.disableLock(getActivity());
                    Intent intent = new Intent(getActivity(), LockScreenService.class);
                    getActivity().stopService(intent);
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findChildView(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every row tap, before the row's action.
        soundManager.playClickSound();
        switch (v.getId()) {
            case R.id.slide_unlock_btn:
            case R.id.enable_btn: {
                CheckBox checkBox = v.findViewById(R.id.switch_btn);
                // performClick toggles the CheckBox and runs its own listener, so tapping anywhere
                // on the row has the same effect as tapping the switch.
                checkBox.performClick();
                // Only the slide row shows an ad here; the enable row does not.
                if (v.getId() == R.id.slide_unlock_btn) {
                    ((MainActivity)getActivity()).showAd(true);
                }
                break;
            }
            case R.id.passcode_btn: {
                ((MainActivity)getActivity()).showAd(true);
                PasscodeFragment passcodeFragment = null;
                // Picks the setup screen by lock style: 0 standard, 1 modern, 2 slide.
                switch (PassCodePrefs.getLockStyle(getActivity())) {
                    case 0:
                        passcodeFragment = new StandardPasscodeFragment();
                        break;
                    case 1:
                        passcodeFragment = new ModernPasscodeFragment();
                        break;
                    case 2:
                        passcodeFragment = new SlidePasscodeFragment();
                        break;
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, passcodeFragment, null)
                        .addToBackStack(passcodeFragment.getClass().getSimpleName())
                        .commit();
                break;

            }
            // The picture, style and wallpaper rows each show an ad, then replace R.id.root with
            // their screen on the back stack, like the passcode row.
            case R.id.picture_btn:
                ((MainActivity)getActivity()).showAd(true);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, new PictureFragment(), null)
                        .addToBackStack(PictureFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.style_btn:
                ((MainActivity)getActivity()).showAd(true);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, new StyleModeFragment(), null)
                        .addToBackStack(StyleModeFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.wallpaper_btn:
                ((MainActivity)getActivity()).showAd(true);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, new WallpaperFragment(), null)
                        .addToBackStack(WallpaperFragment.class.getSimpleName())
                        .commit();
                break;
        }
    }

    /**
     * Caches the icon and title views of one item_app row so that binding does not repeat
     * findViewById.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
