/*
 * Queries the system for whether the active network is a given type, and for the Wi-Fi MAC
 * address. Missing services or permissions give false or null instead of an exception.
 */
package com.cyrotec.god.app.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cyrotec.god.app.ErmuApplication;

/**
 * 设备与网络状态
 */
public class DeviceUtil {

    public static boolean isWIFIConnectivity(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnectivity(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both connectivity checks return false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Only the active network counts. When Wi-Fi is associated but mobile data is the active
        // network, isWIFIConnectivity returns false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * Wi-Fi网卡的MAC地址，取不到时为null
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            // A null context falls back to the application instance, so ErmuApplication must
            // already be created.
            context = ErmuApplication.getInstance();
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
