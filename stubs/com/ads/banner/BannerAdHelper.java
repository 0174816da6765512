// Stand-in for the ad services' banners: the container stays empty.
package com.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class BannerAdHelper {
    public BannerAdHelper(Context context, FrameLayout container) {
    }

    public BannerAdHelper setAdSize(AdSize adSize) {
        return this;
    }

    public BannerAdHelper setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
