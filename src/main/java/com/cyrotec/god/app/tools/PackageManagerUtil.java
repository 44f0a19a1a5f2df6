/*
 * Reads this package's PackageInfo to report its version name and code. A missing package gives ""
 * and 0 instead of an exception, and a null context uses the application instance.
 */
package com.cyrotec.god.app.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyrotec.god.app.ErmuApplication;

/**
 * 本应用的版本信息
 */
public class PackageManagerUtil {

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Falls back to "" when the package is not found or has no version name.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Falls back to 0 when the package is not found.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            // A null context uses the application instance, so ErmuApplication must already be
            // created.
            context = ErmuApplication.getInstance();
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
