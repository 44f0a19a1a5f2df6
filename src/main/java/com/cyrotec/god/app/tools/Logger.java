/*
 * Verbose logging under one fixed tag.
 */
package com.cyrotec.god.app.tools;

import android.util.Log;

/**
 * 调试日志
 */
public class Logger {

    private static final String TAG = "god";

    public static void v(String msg) {
        // Log.v does not accept a null message, so null is logged as the text "null".
        Log.v(TAG, msg == null ? "null" : msg);
    }
}
