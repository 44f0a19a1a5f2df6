/*
 * Values stay in memory here; Bugly sends them with crash reports.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 替身：腾讯 Bugly 崩溃上报 com.tencent.bugly.crashreport.CrashReport（不上报，只记下用户数据） */
public class CrashReport {
    private static final Map<String, String> userData = new ConcurrentHashMap<String, String>();

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static String getUserData(Context context, String key) {
        return userData.get(key);
    }
}
