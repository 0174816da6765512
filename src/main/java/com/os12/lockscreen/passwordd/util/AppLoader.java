/*
 * Each loadApps call starts a new background thread that parses the bundled apps list into AppInfo
 * records, then hands the finished list to the listener through the activity's UI thread. The list
 * is filled only on the worker thread and is passed over once reading ends, so the listener never
 * sees it half filled.
 */
package com.os12.lockscreen.passwordd.util;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the apps list shipped in assets/apps.txt (a line an app: title, package name and icon URI,
 * separated by tabs) off the main thread.
 */
public class AppLoader {
    private static final String APPS_LIST = "apps.txt";

    public interface AppLoadListener {
        void onAppsLoaded(List<AppInfo> appInfoList);
    }

    /** Calls the listener on the main thread; a missing or unreadable list gives an empty one. */
    public static void loadApps(final Activity activity, final AppLoadListener listener) {
        // Assets are read through the application context; the activity itself is kept only to
        // post the result back.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> apps = new ArrayList<>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(APPS_LIST), "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // split drops trailing empty fields, so a line such as Title, tab, pkg,
                        // tab yields two fields and is skipped, as is any line with fewer or more
                        // than three.
                        String[] fields = line.split("\t");
                        if (fields.length == 3) {
                            apps.add(new AppInfo(fields[0], fields[1], fields[2]));
                        }
                    }
                } catch (IOException e) {
                    // Lines read before the failure are dropped as well, so the listener gets
                    // either the whole list or nothing.
                    apps.clear();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAppsLoaded(apps);
                    }
                });
            }
        }).start();
    }

    public static class AppInfo {
        private final String title;
        private final String packageName;
        private final String iconUri;

        AppInfo(String title, String packageName, String iconUri) {
            this.title = title;
            this.packageName = packageName;
            this.iconUri = iconUri;
        }

        public String getTitle() {
            return title;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIconUri() {
            return iconUri;
        }
    }
}
