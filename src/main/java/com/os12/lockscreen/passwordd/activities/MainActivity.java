/*
 * Hosts the app's settings screens, starting with HomeFragment in R.id.root. It asks for storage
 * and phone-state permissions through Dexter, and shows a start dialog. It prepares a native ad
 * when the app is not ad-free, and an interstitial that fragments can show through showAd.
 * Pressing back on the home screen shows the LockHelper screen instead of leaving.
 */
package com.os12.lockscreen.passwordd.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ads.helper.AdPolicy;
import com.ads.helper.AdsInitializer;
import com.ads.helper.DialogHelper;
import com.ads.helper.InterstitialAdHelper;
import com.ads.helper.NativeAdLoader;
import com.lock.helper.LockHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.fragment.HomeFragment;
import com.os12.lockscreen.passwordd.fragment.StyleModeFragment;
import com.os12.lockscreen.passwordd.fragment.WallpaperFragment;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * When an activity result with this code returns, onActivityResult runs the permission check
     * again.
     */
    private static final int REQUEST_PERMISSIONS = 222;
    /**
     * Passed to the permission-denied dialog as its request code.
     */
    private static final int REQUEST_CODE_CONFIRM = 112;

    private NativeAdLoader nativeAd;

    private InterstitialAdHelper interstitialAd;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestPermissions();
        // The start dialog gets finish as its callback, so that dialog can close the activity.
        DialogHelper.showStartDialog(this, this::finish);

        // Ad-free installs skip the native ad, and nativeAd stays null.
        if (!AdPolicy.isAdFree()) {
            nativeAd = new NativeAdLoader(this, getString(R.string.native_ad_unit_id), true, this::finishAfterAd);
        }
        AdsInitializer.initialize(this);
        // Auto-show is off, so the interstitial only loads here and appears only when showAd calls
        // show.
        interstitialAd = new InterstitialAdHelper(this).setAdUnitId(getString(R.string.fullads)).setAutoShow(false);
        interstitialAd.load();
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores the current fragment itself, so HomeFragment
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.root, new HomeFragment())
                    .commit();
        }
    }

    private void finishAfterAd() {
        finish();
    }

    private void requestPermissions() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Denying any one of the three permissions opens the dialog, and its
                        // button closes the activity.
                        if (!report.areAllPermissionsGranted()) {
                            showPermissionDenied();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request at once, without showing an explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void showPermissionDenied() {
        DialogHelper.showPermissionDialog(this, REQUEST_CODE_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
    }

    /**
     * With force set, the ad shows whenever the helper exists. Otherwise the clock decides: 1500
     * ms gives a remainder of 0 and shows, 1501 does not.
     */
    public void showAd(boolean force) {
        if (force) {
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        } else {
            // shown only on roughly one call in three
            if (System.currentTimeMillis() % 3 == 0) {
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }
        }
    }

    public void showRateDialog() {
        DialogHelper.showRateDialog(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSIONS) {
            requestPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPress");
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root);
        Log.d(TAG, "onBackPress: " + fragment);
        // On the home screen, back registers and shows LockHelper at position (0, 0) instead of
        // closing the activity. Every other fragment gets the default back handling.
        if (fragment != null && (fragment instanceof HomeFragment)) {
            LockHelper.register(this);
            LockHelper.show(this);
            LockHelper.setPosition(new LockHelper.Position(0, 0));
        } else {
            if (fragment != null && ((fragment instanceof StyleModeFragment)
                    || (fragment instanceof WallpaperFragment))) {
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }
}
