/*
 * Puts a local file to the server with an HTTP PUT at the base URL plus "oss/" plus the object
 * key, on a new thread per upload. The result is reported through IUploaded on that thread, with
 * the object key passed back on success. put returns true only when the body was fully sent and
 * the response code is 2xx.
 */
package com.cyrotec.god.app.tools;

import com.cyrotec.god.app.network.UrlSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传文件到对象存储(服务端的 oss/ 路径)，在后台线程执行，回调也在后台线程
 */
public class Uploader {

    /**
     * Each upload calls exactly one of these two methods, once.
     */
    public interface IUploaded {
        void uploadSuccess(String filename);

        void uploadFailed();
    }

    /**
     * 上传人脸照片
     *
     * @param objectKey 存储中的名字，如 face/天兵onlyId/文件名
     */
    public static void uploadFace(final String localPath, final String objectKey, final IUploaded callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback is invoked without a null check, so it must be supplied.
                if (put(localPath, objectKey)) {
                    callback.uploadSuccess(objectKey);
                } else {
                    callback.uploadFailed();
                }
            }
        }).start();
    }

    private static boolean put(String localPath, String objectKey) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            File file = new File(localPath);
            // The object key is appended as given, so face/X/a.jpg becomes a URL ending in
            // oss/face/X/a.jpg.
            conn = (HttpURLConnection) new URL(UrlSet.BASE_URL + "oss/" + objectKey).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/jpeg");
            // Fixed-length mode sends the file size as Content-Length and streams the body without
            // buffering it; the count written must equal that size.
            conn.setFixedLengthStreamingMode((int) file.length());
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Closing the output stream ends the request body before the response code is read.
            out.close();
            int code = conn.getResponseCode();
            Logger.v("upload " + objectKey + " -> " + code);
            return code >= 200 && code < 300;
        } catch (Exception e) {
            // Any failure, such as a missing file, a network error or a timeout, is logged and
            // counts as a failed upload.
            Logger.v("upload " + objectKey + " failed: " + e);
            return false;
        } finally {
            // The file stream and the connection are released on every path, and a close error is
            // ignored so it cannot change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
