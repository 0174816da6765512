// Stand-in for the ad services' policy: no purchase removes the ads here.
package com.ads.helper;

public class AdPolicy {
    public static boolean isAdFree() {
        return false;
    }
}
