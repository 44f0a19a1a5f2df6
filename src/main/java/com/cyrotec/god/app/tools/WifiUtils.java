/*
 * Joins a named Wi-Fi network. connectWifi first looks for the SSID in the scan results the system
 * already holds. It then adds a configuration for that network, enables it, and reports the
 * outcome as a ConnectResult. CONNECTING only means the request was accepted; the real connection
 * state arrives later.
 */
package com.cyrotec.god.app.tools;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 连接指定的Wi-Fi(天兵的热点)
 */
public class WifiUtils {

    public enum ConnectResult {
        /** 已发起连接，等待网络状态广播 */
        CONNECTING,
        /** 附近没有这个Wi-Fi */
        NO_TARGET_WIFI,
        /** 系统不允许添加这个Wi-Fi */
        CANNOT_ADD_WIFI
    }

    public enum WifiEncType {
        NONE, WPA
    }

    @SuppressWarnings("deprecation")
    public static ConnectResult connectWifi(String ssid, String pwd, WifiEncType type, WifiManager wifiManager) {
        boolean found = false;
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                // Exact, case-sensitive match on the bare SSID; a null ssid throws here.
                if (ssid.equals(r.SSID)) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return ConnectResult.NO_TARGET_WIFI;
        }

        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes SSID and key text wrapped in double quotes, so abc is stored as
        // "abc".
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiEncType.WPA) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork gives -1 when the system refuses the configuration.
        if (networkId == -1) {
            return ConnectResult.CANNOT_ADD_WIFI;
        }
        // true asks the system to disable other saved networks so this one is tried.
        wifiManager.enableNetwork(networkId, true);
        return ConnectResult.CONNECTING;
    }
}
