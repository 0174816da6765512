// Stand-in for the outside helper that Back on Home shows: it shows nothing and leaves the
// activity as it is.
package com.lock.helper;

import android.app.Activity;

public class LockHelper {
    public static void register(Activity activity) {
    }

    public static void show(Activity activity) {
    }

    public static void setPosition(Position position) {
    }

    public static class Position {
        public Position(int x, int y) {
        }
    }
}
