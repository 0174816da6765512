// Stand-in for the ad services' full-screen ads: it shows no ad.
package com.ads.helper;

import android.app.Activity;
import android.util.Log;

public class InterstitialAdHelper {
    private static final String TAG = "InterstitialAdHelper";

    public InterstitialAdHelper(Activity activity) {
    }

    public InterstitialAdHelper setAdUnitId(String adUnitId) {
        return this;
    }

    public InterstitialAdHelper setAutoShow(boolean autoShow) {
        return this;
    }

    public void load() {
        Log.d(TAG, "load");
    }

    public void show() {
        Log.d(TAG, "show");
    }
}
