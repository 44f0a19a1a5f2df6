/*
 * Shows short toasts through one shared instance that keeps only the latest toast, cancelling the
 * previous one. Calls made off the main thread are posted to a main-looper Handler and rerun
 * there. All toasts use the application context. The bottom variant raises the toast 64dp above
 * the bottom edge.
 */
package com.cyrotec.god.app.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.cyrotec.god.app.ErmuApplication;

/**
 * 提示：新的提示替换上一个；消息为空时不提示；可在任意线程调用
 */
public class ToastUtils {

    private static ToastUtils instance;

    /**
     * Bound to the main looper, so its posted runnables always run on the UI thread whichever
     * thread created the instance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only on the main thread, because calls from other threads are reposted
     * before they reach it.
     */
    private Toast mToast;

    private ToastUtils() {
    }

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(Context context, String msg) {
        show(context, msg, false);
    }

    public void showToast(Context context, int resId) {
        // The string is resolved on the calling thread and then goes through the same path as text
        // messages.
        show(context, appContext(context).getString(resId), false);
    }

    public void showToast(String msg) {
        show(null, msg, false);
    }

    public void showToastToBottom(String msg) {
        show(null, msg, true);
    }

    private Context appContext(Context context) {
        return context != null ? context.getApplicationContext() : ErmuApplication.getInstance();
    }

    private void show(Context context, final String msg, final boolean bottom) {
        // A null or empty message is dropped before any thread hop.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used so the toast does not hold on to an activity.
        final Context app = appContext(context);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposting reruns show on the main thread, where the looper check passes and the
            // toast is built.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(app, msg, bottom);
                }
            });
            return;
        }
        if (mToast != null) {
            // Cancelling the previous toast lets the new one replace it at once instead of waiting
            // in the queue.
            mToast.cancel();
        }
        mToast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
        if (bottom) {
            // 64dp is converted to pixels. At density 2.0 the toast sits 128px above the bottom
            // edge.
            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (64 * app.getResources().getDisplayMetrics().density));
        }
        mToast.show();
    }
}
