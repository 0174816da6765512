// Stand-in for the ad services' native ads: it loads no ad.
package com.ads.helper;

import android.app.Activity;

public class NativeAdLoader {
    public NativeAdLoader(Activity activity, String adUnitId, boolean preload, Runnable onClose) {
    }
}
