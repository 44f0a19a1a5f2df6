/*
 * Static access to one app-wide SharedPreferences file that is not tied to any user. Getters
 * return "" or 0 for missing keys, and saves are written synchronously.
 */
package com.cyrotec.god.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotec.god.app.ErmuApplication;

/**
 * 全局设置(与用户无关)：上次登录的用户、登录凭据、版本号等
 */
public class GlobalSettings {

    private static final String NAME = "global_settings";

    /**
     * Fetched on every call, and Android hands back the same cached instance for the same name.
     */
    private static SharedPreferences sp() {
        return ErmuApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key and a stored empty string both read as "".
        return sp().getString(key, "");
    }

    public static void saveString(String key, String value) {
        // commit writes synchronously on the calling thread before returning.
        sp().edit().putString(key, value).commit();
    }

    public static int getInt(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return sp().getInt(key, 0);
    }

    public static void saveInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }
}
