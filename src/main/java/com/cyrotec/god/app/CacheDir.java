/*
 * Builds the app's storage paths once, when the class is first used. The root is the external app
 * files directory, or the internal files directory when external storage is unavailable, and each
 * named subfolder is created under it. ErmuApplication.getInstance() must already be set when the
 * class loads.
 */
package com.cyrotec.god.app;

import android.content.Context;

import java.io.File;

/**
 * 应用的存储目录：外部存储的应用目录，不可用时用内部files目录
 */
public class CacheDir {

    /**
     * Static fields are initialised top to bottom, so this must stay first. The dir() calls below
     * read DIR_ROOT and would see it still null if it came later.
     */
    public static final String DIR_ROOT = root();
    /** 云信SDK的存储目录 */
    public static final String DIR_YX = dir("yunxin");
    /** 保存到本地的图片 */
    public static final String DIR_IMAGE = dir("images");
    /** 压缩、分享用的临时图片 */
    public static final String DIR_CACHE = dir("cache");
    /** 下载的新版本安装包 */
    public static final String DIR_APK = dir("apk");

    private static String root() {
        Context context = ErmuApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath();
    }

    private static String dir(String name) {
        File dir = new File(DIR_ROOT, name);
        // The absolute path is returned whether or not mkdirs succeeds or the folder already
        // exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
