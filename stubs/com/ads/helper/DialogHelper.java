// Stand-in for the ad services' dialogs: the permission dialog is shown, the start and rate
// dialogs show nothing.
package com.ads.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

public class DialogHelper {
    public static void showStartDialog(Activity activity, Runnable onClose) {
    }

    public static void showRateDialog(FragmentManager fragmentManager) {
    }

    /** Says the app needs the storage and phone permissions; its button calls the listener. */
    public static void showPermissionDialog(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("This app needs the storage and phone permissions to work.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
