package com.netease.nim.avchat;

import android.content.Context;

/**
 * 替身：云信 demo 音视频模块的缓存 com.netease.nim.avchat.NeteaseCache。
 * 帐号由 NIMClient 替身在登录/登出时设置；Context 由 NimUIKit.init 设置。
 */
public class NeteaseCache {
    private static Context context;
    private static String account;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        NeteaseCache.context = context.getApplicationContext();
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NeteaseCache.account = account;
    }
}
