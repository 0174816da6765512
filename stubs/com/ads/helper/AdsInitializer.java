// Stand-in for the ad services' start-up: there is no ad service to start.
package com.ads.helper;

import android.content.Context;

public class AdsInitializer {
    public static void initialize(Context context) {
    }
}
