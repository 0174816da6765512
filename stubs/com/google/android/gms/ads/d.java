// Stand-in for the ad services' banner sizes that the screens name.
package com.google.android.gms.ads;

public final class d {
    public static final d c = new d();
    public static final d g = new d();
    public static final d i = new d();
}
