/*
 * Checks the server for a newer version code, offers it in a dialog, downloads the APK on a
 * background thread while hashing it, and on success sends a local broadcast. The singleton's one
 * receiver handles that broadcast by opening the system installer. registerReceiver must have been
 * called before a download finishes, or the broadcast reaches no listener and nothing opens;
 * unregisterReceiver removes the same receiver. The two check entry points share one path and
 * differ in the no-update toast and in what runs after the check.
 */
package com.cyrotec.god.app.appUpdate;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.CacheDir;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.ChannelUtil;
import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.PackageManagerUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.model.httpResult.UpdateInfoResult;
import com.cyrotec.god.view.popups.ConfirmDialog;
import com.cyrotec.god.view.popups.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 应用更新：检查新版本，提示用户，下载安装包并校验md5，下载完成后(广播)打开安装界面
 */
public class AppUpdateMananger {

    /**
     * The action of the local broadcast that download sends and that registerReceiver's filter
     * matches.
     */
    public static final String ACTION_DOWNLOAD_FINISHED = "com.cyrotec.app_update.download_finished";
    private static final String EXTRA_APK_PATH = "apk_path";

    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static AppUpdateMananger instance;

    private AppUpdateMananger() {
    }

    public static synchronized AppUpdateMananger getInstance() {
        if (instance == null) {
            instance = new AppUpdateMananger();
        }
        return instance;
    }

    /**
     * One receiver object, so unregisterReceiver removes exactly what registerReceiver added. It
     * reads the APK path from the extra and starts a view intent with the package-archive MIME
     * type. NEW_TASK lets startActivity work from a non-Activity context.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            File apk = new File(intent.getStringExtra(EXTRA_APK_PATH));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    };

    public void registerReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver,
                new IntentFilter(ACTION_DOWNLOAD_FINISHED));
    }

    public void unregisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
    }

    /**
     * 检查更新，有新版本时提示
     *
     * @param onChecked 检查结束后执行(无论结果)，可为null
     */
    public void checkOutUpdate(Context context, Runnable onChecked) {
        // Passing false keeps the check silent when no newer version exists.
        check(context, false, onChecked);
    }

    /**
     * 用户主动检查：结束后关闭loading，没有新版本时提示
     */
    public void checkOutUpdateWithNoUpdateCallback(final Context context) {
        // Runs after the check ends, on success or failure, and closes the loading indicator only
        // when the context is a BaseActivity.
        check(context, true, new Runnable() {
            @Override
            public void run() {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissLoading();
                }
            }
        });
    }

    private void check(final Context context, final boolean tellNoUpdate, final Runnable onChecked) {
        // The installed version code is both sent to the server and compared with the version it
        // returns.
        final int versionCode = PackageManagerUtil.getVersionCode(context);
        ServerApi.fetchAppUpdateData(context, String.valueOf(versionCode), Build.VERSION.RELEASE,
                ChannelUtil.getChannel(), new OnNetworkCompleteListener<UpdateInfoResult>() {
                    @Override
                    public void onNetworkCompleteSuccess(IRequest<UpdateInfoResult> request, String result) {
                        // onChecked runs before any dialog decision, so a loading indicator closes
                        // before the update dialog appears.
                        if (onChecked != null) {
                            onChecked.run();
                        }
                        UpdateInfoResult info = request.getResponseObject();
                        // An update is offered only for a parsed result with a strictly higher
                        // version and a non-empty URL. For example, installed 12 against server 13
                        // with a URL gives the dialog; server 12 gives the toast, and only for a
                        // user-started check.
                        if (info != null && info.result != null && info.result.version > versionCode
                                && !TextUtils.isEmpty(info.result.url)) {
                            offerUpdate(context, info.result);
                        } else if (tellNoUpdate) {
                            ToastUtils.getInstance().showToast(context, "已是最新版本");
                        }
                    }

                    @Override
                    public void onNetworkCompleteFailed(IRequest<UpdateInfoResult> request, String result) {
                        // A failed request runs only onChecked, with no toast even when
                        // tellNoUpdate is set.
                        if (onChecked != null) {
                            onChecked.run();
                        }
                    }
                });
    }

    private void offerUpdate(final Context context, final UpdateInfoResult.UpdateInfoItem item) {
        // With no release notes the message ends in a question asking whether to update; otherwise
        // the notes follow on a new line.
        String msg = "发现新版本" + (TextUtils.isEmpty(item.info) ? "，是否更新？" : "\n" + item.info);
        // forcibly equal to 1 shows a single-button dialog that back cannot dismiss. Any other
        // value shows a confirm dialog whose cancel just closes it.
        if (item.forcibly == 1) {
            // 强制更新：只能确认
            Dialog dialog = DialogUtil.getInstance().alter(context, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(context, item);
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            DialogUtil.getInstance().confirm(context, msg, new ConfirmDialog.OnClickOkListener() {
                @Override
                public void onClick() {
                    download(context, item);
                }
            }).show();
        }
    }

    private void download(Context context, final UpdateInfoResult.UpdateInfoItem item) {
        // The application context is used so the worker thread and toasts do not hold the
        // Activity.
        final Context app = context.getApplicationContext();
        ToastUtils.getInstance().showToast(app, "正在下载新版本...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name comes from the version, so version 13 becomes god_13.apk in the APK
                // cache directory, and downloading the same version again overwrites it.
                File apk = new File(CacheDir.DIR_APK, "god_" + item.version + ".apk");
                String md5 = save(item.url, apk);
                // Accepted when the download succeeded and the server's md5 is either empty or
                // equal ignoring case, since save returns lowercase hex. Otherwise the file is
                // deleted and a failure toast is shown.
                if (md5 != null && (TextUtils.isEmpty(item.md5) || item.md5.equalsIgnoreCase(md5))) {
                    // LocalBroadcastManager hands the intent to the registered receiver on the
                    // main thread, where the installer is started.
                    LocalBroadcastManager.getInstance(app).sendBroadcast(
                            new Intent(ACTION_DOWNLOAD_FINISHED).putExtra(EXTRA_APK_PATH, apk.getAbsolutePath()));
                } else {
                    apk.delete();
                    ToastUtils.getInstance().showToast(app, "新版本下载失败，请稍后再试");
                }
            }
        }).start();
    }

    /**
     * 下载到文件
     *
     * @return 文件的md5，失败时为null
     */
    private static String save(String url, File dest) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and thirty seconds of silence per read before the attempt
            // fails.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Any status outside 2xx (for example 404 gives 4) returns null before the destination
            // file is opened.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            // The digest is updated in the same loop as the write, so the hash covers exactly the
            // bytes on disk in one pass.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                }
            } finally {
                // The streams close even if a read or write throws; that exception then reaches
                // the catch below and yields null.
                out.close();
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, giving 32 characters for MD5;
            // masking with 0xff turns -1 into ff rather than a sign-extended value.
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.v("download " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on every path, including the early non-2xx return.
                conn.disconnect();
            }
        }
    }
}
