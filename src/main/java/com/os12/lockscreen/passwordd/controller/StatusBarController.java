/*
 * Drives three status icons (Wi-Fi, cellular, battery) inside a container view, but only below
 * Lollipop or with a null view; otherwise start, stop and initIcons return at once. start
 * registers a telephony listener for signal strength and posts the controller as a Runnable on the
 * view. run then redraws the Wi-Fi and battery icons and reposts itself every UPDATE_INTERVAL_MS,
 * so polling continues until stop removes the callbacks and unregisters the listener. Cellular
 * strength arrives only through that listener, not the polling loop. Each icon is picked by
 * turning a raw reading into an index into a fixed drawable array.
 */
package com.os12.lockscreen.passwordd.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.os12.lockscreen.R;

public class StatusBarController implements Runnable{
    private static final String TAG = "d";
    /**
     * Index 0 is the off icon and 1 to 5 rise with strength; getWifiLevel also passes this array's
     * length to calculateSignalLevel, so adding or removing an icon changes the number of levels.
     */
    private static int[] WIFI_ICONS = new int[]{
            R.drawable.ic_signal_wifi_off_black_24dp,
            R.drawable.ic_signal_wifi_0_bar_24dp,
            R.drawable.ic_signal_wifi_1_bar_24dp,
            R.drawable.ic_signal_wifi_2_bar_24dp,
            R.drawable.ic_signal_wifi_3_bar_24dp,
            R.drawable.ic_signal_wifi_4_bar_24dp,
    };
    /**
     * Five entries, matching the 0 to 4 range that getCellLevel returns.
     */
    private static int[] CELLULAR_ICONS = new int[]{
            R.drawable.ic_signal_cellular_0_bar_black_24dp,
            R.drawable.ic_signal_cellular_1_bar_black_24dp,
            R.drawable.ic_signal_cellular_2_bar_black_24dp,
            R.drawable.ic_signal_cellular_3_bar_black_24dp,
            R.drawable.ic_signal_cellular_4_bar_black_24dp,
    };
    /**
     * Seven entries from lowest charge to full; getBatteryStatus scales the charge fraction by
     * length minus one to index both this array and CHARGING_ICONS, so the two must keep the same
     * length.
     */
    private static int[] BATTERY_ICONS = new int[]{
            R.drawable.ic_battery_20_black_24dp,
            R.drawable.ic_battery_30_black_24dp,
            R.drawable.ic_battery_50_black_24dp,
            R.drawable.ic_battery_60_black_24dp,
            R.drawable.ic_battery_80_black_24dp,
            R.drawable.ic_battery_90_black_24dp,
            R.drawable.ic_battery_full_black_24dp
    };
    private static int[] CHARGING_ICONS = new int[]{
            R.drawable.ic_battery_charging_20_black_24dp,
            R.drawable.ic_battery_charging_30_black_24dp,
            R.drawable.ic_battery_charging_50_black_24dp,
            R.drawable.ic_battery_charging_60_black_24dp,
            R.drawable.ic_battery_charging_80_black_24dp,
            R.drawable.ic_battery_charging_90_black_24dp,
            R.drawable.ic_battery_charging_full_black_24dp
    };
    private static int UPDATE_INTERVAL_MS = 300;
    private Context context;
    private View view;
    private ImageView wifiIcon,cellularIcon, batteryIcon;
    NetworkInfo networkInfo;
    /**
     * Replaced on each getWifiLevel call.
     */
    WifiInfo wifiInfo = null;


    public StatusBarController(View view) {
        this.view = view;
        context = view.getContext();
        initIcons();
    }

    // Icons are only managed below Lollipop.
    private boolean usesCustomIcons() {
        // A null view also counts as using custom icons here.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || view==null;
    }

    private void initIcons() {
        if(!usesCustomIcons())
            return;
        // The container's first three children must be ImageViews in the order Wi-Fi, cellular,
        // battery, or these casts fail.
        ViewGroup container = (ViewGroup)view;
        wifiIcon = (ImageView) container.getChildAt(0);
        cellularIcon = (ImageView) container.getChildAt(1);
        batteryIcon = (ImageView)container.getChildAt(2);
    }

    private void startSignalListening() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // stopSignalListening and releaseSignalListener later pass LISTEN_NONE with this same
        // listener object to unregister it.
        telephonyManager.listen(signalListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void stopSignalListening() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener,PhoneStateListener.LISTEN_NONE);
    }

    private PhoneStateListener signalListener = new PhoneStateListener(){
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Set visible on each reading.
            cellularIcon.setVisibility(View.VISIBLE);
            // The raw GSM value is mapped to 0..4 by getCellLevel; for example a reading of 10
            // gives level 3.
            int level = getCellLevel(signalStrength.getGsmSignalStrength());
            cellularIcon.setImageResource(CELLULAR_ICONS[level]);
        }
    };


    private void updateWifiIcon() {
        wifiIcon.setVisibility(View.VISIBLE);
        int level = getWifiLevel();
        // calculateSignalLevel with 6 levels returns 0 to 5, so the index always fits WIFI_ICONS.
        wifiIcon.setImageResource(WIFI_ICONS[level]);
    }

    private void updateTraffic() {

    }

    private void updateBatteryIcon() {
        Object[] batteryStatus = getBatteryStatus();
        // The Object array holds an Integer index at 0 and a Boolean charging flag at 1, unboxed
        // here.
        int level = (int) batteryStatus[0];
        boolean isCharging = (boolean) batteryStatus[1];
        if(isCharging) {
            batteryIcon.setImageResource(CHARGING_ICONS[level]);
        }else{
            batteryIcon.setImageResource(BATTERY_ICONS[level]);
        }
    }

    public void start() {
        if(!usesCustomIcons()) return;
        startSignalListening();
        // Removing any pending run first keeps a second start from running two update loops at
        // once.
        view.removeCallbacks(this);
        // post runs the first update on the view's UI thread; later passes are scheduled by run
        // itself.
        view.post(this);
    }

    public void stop() {
        if(!usesCustomIcons()) return;
        // Removing the callback ends the polling loop, since run continues only by reposting
        // itself.
        view.removeCallbacks(this);
        releaseSignalListener();
        stopSignalListening();
    }

    @Override
    public void run() {
        updateWifiIcon();
        updateTraffic();
        updateBatteryIcon();
        // Reposting at the end makes run repeat every 300 ms until stop removes it.
        view.postDelayed(this,UPDATE_INTERVAL_MS);
    }

    /**
     * The WifiInfo is a snapshot, so it is fetched anew on each call to read the current RSSI.
     */
    public int getWifiLevel() {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        int levels = WIFI_ICONS.length;
        // The strongest readings return 5 (full bars) and the weakest return 0, which shows the
        // off icon.
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(),levels);
    }

    private boolean isWifiConnected() {
        if(networkInfo==null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return networkInfo.isConnected();
    }

    public Object[] getBatteryStatus() {
        // Passing a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED broadcast, so this reads the current state without a listener.
        Intent intent = context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so it shows the charging full icon.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        if (level == -1 || scale == -1) {
            // Missing extras fall back to the middle icon, index 3 of 7.
            return new Object[]{BATTERY_ICONS.length / 2,isCharging};
        }
        // The fraction is scaled by 6 and truncated: level 50 of scale 100 gives 3 (the 60 icon),
        // 99 gives 5, and only 100 reaches 6 (full).
        return new Object[]{(int) (((float) level / scale) * (BATTERY_ICONS.length - 1)),isCharging};
    }

    public void releaseSignalListener() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener,PhoneStateListener.LISTEN_NONE);
    }

    public int getCellLevel(int input) {
        int level;
        // Readings of 2 or less and the value 99 give 0, 3 and 4 give 1, 5 to 7 give 2, 8 to 11
        // give 3, and 12 and up give 4.
        if (input <= 2 || input == 99) level = 0;
        else if (input >= 12) level = 4;
        else if (input >= 8) level = 3;
        else if (input >= 5) level = 2;
        else level = 1;
        return level;
    }

}
