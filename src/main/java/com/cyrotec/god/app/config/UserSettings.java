/*
 * Per-user boolean settings, stored in a SharedPreferences file whose name includes the current
 * user's id. There is a current user only after one has been set through UserUtil.
 */
package com.cyrotec.god.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotec.god.app.ErmuApplication;
import com.cyrotec.god.app.tools.UserUtil;

/**
 * 当前用户的设置，每个用户一份
 */
public class UserSettings {

    private static SharedPreferences sp() {
        // For example, a user with id 42 reads and writes "user_settings_42". getCurrentUser() is
        // dereferenced, so a current user must exist.
        String name = "user_settings_" + UserUtil.getCurrentUser().getId();
        return ErmuApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        // A key never saved for this user reads as false.
        return sp().getBoolean(key, false);
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
