/*
 * Picture file helpers for the cache and the save folder. compressAndSaveAs reads only the image
 * size first, picks a power-of-two reduction that brings the longer edge to MAX_EDGE or below,
 * decodes at that size, and writes a quality-80 JPEG into the cache directory. saveFile copies a
 * file byte for byte into the picture save path. Both name their output by the current millisecond
 * and close streams through the quiet close helper.
 */
package com.cyrotec.god.app.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrotec.god.app.CacheDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片处理
 */
public class ImageUtil {

    private static final int MAX_EDGE = 1280;

    /**
     * 把图片缩放(最长边不超过1280)、压缩成jpeg，另存到缓存目录
     *
     * @return 新文件的路径，失败时为null
     */
    public static String compressAndSaveAs(String srcPath) {
        if (srcPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills in the width and height without allocating pixels, so the
        // sample size is known before the real decode.
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // The sample doubles until the longer edge divided by it fits. For example, 4000x3000
        // gives 4000 then 2000 (still above 1280), then 1000 at sample 4, for an output of about
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_EDGE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // An unreadable or non-image file decodes to null, which ends the method with null before
        // any file is created.
        if (bitmap == null) {
            return null;
        }
        File dest = new File(CacheDir.DIR_CACHE, "img_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(out);
            // The pixels are freed on every path once the bitmap exists, so the bitmap must not be
            // used after this.
            bitmap.recycle();
        }
    }

    /**
     * 把图片文件复制到 {@link FileUtils#File_IMG_SAVE_PATH}
     *
     * @return 成功为true；file为null或不存在时为false
     */
    public static boolean saveFile(File file) throws FileNotFoundException {
        // Null or missing input returns false before any stream opens. A FileNotFoundException
        // from opening the source is passed to the caller, while failures opening or writing the
        // destination return false.
        if (file == null || !file.exists()) {
            return false;
        }
        File dest = new File(FileUtils.File_IMG_SAVE_PATH, "IMG_" + System.currentTimeMillis() + ".jpg");
        InputStream in = new FileInputStream(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Errors on close are swallowed so cleanup in finally cannot replace the method's result or
     * exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
