/*
 * Reads the UMENG_CHANNEL meta-data value from the app's own manifest once and caches it. It
 * returns "official" when the value is absent or the package lookup fails.
 */
package com.cyrotec.god.app.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyrotec.god.app.ErmuApplication;

/**
 * 渠道号：manifest中meta-data UMENG_CHANNEL，没有时为official
 */
public class ChannelUtil {

    private static final String DEFAULT_CHANNEL = "official";
    private static String sChannel;

    public static synchronized String getChannel() {
        if (sChannel == null) {
            // The default is stored first, so a failed lookup still leaves a cached answer and is
            // not retried.
            sChannel = DEFAULT_CHANNEL;
            Context context = ErmuApplication.getInstance();
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                    // Android may parse numeric meta-data as a number, so String.valueOf is used.
                    // A channel of 360 stored as an integer still comes back as "360".
                    sChannel = String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return sChannel;
    }
}
