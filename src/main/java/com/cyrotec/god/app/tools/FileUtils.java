/*
 * Storage paths for images, all built on the directories from CacheDir.
 */
package com.cyrotec.god.app.tools;

import com.cyrotec.god.app.CacheDir;

import java.io.File;

/**
 * 文件路径
 */
public class FileUtils {

    /** 保存图片的文件夹 */
    public static final String File_IMG_SAVE_PATH = CacheDir.DIR_IMAGE;

    /**
     * 新的临时图片文件路径(分享用)
     */
    public static String getSaveFile() {
        // The name comes from the current time in milliseconds, so two calls within the same
        // millisecond return the same path. Only the path is made and the file is not created.
        return new File(CacheDir.DIR_CACHE, "share_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
