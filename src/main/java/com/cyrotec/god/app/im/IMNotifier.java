/*
 * Turns incoming system notices into status-bar notifications, vibration or sound, and local
 * broadcasts. init stores the context and system services and must run before onNewNotice.
 * onNewNotice fills the shared MsgNotification from the notice and checks once whether the app is
 * in the foreground. It then posts the notification, plays the alert, and sends a broadcast chosen
 * by the notice type; a relationship-deleted notice also removes the unbound robot from the
 * current user. MsgNotification.getLaunchIntent decides which screen the notification opens,
 * depending on whether the app's task is still running.
 */
package com.cyrotec.god.app.im;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyrotec.god.R;
import com.cyrotec.god.app.im.model.SystemNotice;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.WelcomeUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.me.RequestCtrlUI;
import com.cyrotec.god.model.Robot;

import java.util.List;

/**
 * Lazily created singleton with a private constructor, so getInstance is the only way to obtain
 * it.
 */
public class IMNotifier {

    private static IMNotifier sInstance = null;

    private IMNotifier() {

    }

    public static IMNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new IMNotifier();
        }
        return sInstance;
    }

    protected Context mContext;
    protected NotificationManager mNotificationManager = null;
    protected String mPackageName;
    protected String[] tips;
    /**
     * Time of the last alert that passed the two-second throttle in viberateAndPlayTone; it starts
     * at 0, so the first alert always passes.
     */
    protected long mLastNotifiyTime;
    protected AudioManager mAudioManager;// 音频管理
    /**
     * Replaced on every notice and read by sendNotification and getLaunchIntent; onNewNotice is
     * synchronized, so two calls on this instance do not interleave on it.
     */
    protected MsgNotification mMsgNotification;
    protected Vibrator mVibrator;

    /**
     * 初始化IMNotifier
     */
    public IMNotifier init(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mPackageName = mContext.getApplicationInfo().packageName;

        tips = mContext.getResources().getStringArray(R.array.msg_ch);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        return this;
    }

    /**
     * The foreground check is taken once. A foreground notice is posted and cancelled straight
     * away, and it plays no sound because the alert is told it is not in the background.
     */
    public synchronized void onNewNotice(SystemNotice notice) {
        mMsgNotification = new MsgNotification();

        mMsgNotification.setNoticeType(notice.noticeType);
        mMsgNotification.setmTitle(notice.title);
        mMsgNotification.setmContent(notice.content);
        boolean isForegroud = isAppRunningForeground(mContext);
        //1.发送通知栏
        sendNotification(isForegroud);
        //2.震动和提示音
        viberateAndPlayTone(!isForegroud);
        //3.消息分发节点
        switch (NoticeTypeEnum.valueOf(notice.noticeType)) {
            // Each broadcast carries the whole notice under the "msg" extra, so receivers get the
            // same object the notification was built from.
            case CTRL_REQ:
                Intent i = new Intent();
                i.setAction("com.cyrotec.receive_request_ctrl");
                i.putExtra("msg", notice);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                break;
            case CTRL_REQ_AGREE:
                i = new Intent();
                i.setAction("com.cyrotec.receive_request_ctrl_agree");
                i.putExtra("msg", notice);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                break;
            case PHOTO_ADD:
                i = new Intent();
                i.setAction("com.cyrotec.receive_robot_photo_msg");
                i.putExtra("msg", notice);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                break;
            // Known-people notices get a notification and an alert but no broadcast.
            case KNOWN_PEOPLE_ADD:
                break;
            case KNOWN_PEOPLE_DEL:
                break;
            case RELATIONSHIP_DEL:
                // Needs a non-empty ext, which holds the robot id, and a current user; otherwise
                // nothing is changed and no broadcast is sent.
                if (!TextUtils.isEmpty(notice.ext) && UserUtil.getCurrentUser() != null) {
                    String unbindRobotId = notice.ext;//机器人id
                    Robot unbindRobot = null;
                    Robot curRobot = UserUtil.getCurrentUser().getCurrentRobot();
                    // The current robot is reset only when its id equals the unbound id.
                    if (curRobot != null && curRobot.getId().equals(unbindRobotId)) {
                        //重置robot
                        UserUtil.getCurrentUser().setCurrentRobot(null);
                    }
                    // The first robot with a matching id is removed from the user's list; if none
                    // matches, remove is called with null.
                    if (UserUtil.hasRobots()) {
                        for (Robot r : UserUtil.getCurrentUser().getRobots()) {
                            if (r.getId().equals(unbindRobotId)) {
                                unbindRobot = r;
                                break;
                            }
                        }
                        UserUtil.getCurrentUser().getRobots().remove(unbindRobot);
                    }
                    // The unbind broadcast is sent even when no matching robot was found in the
                    // list.
                    i = new Intent();//构造通知机器人已经解绑的提示
                    i.setAction("com.cyrotec.user.unbind_robot");
                    i.putExtra("unbindRobot", notice.ext);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                }
                break;
        }
    }

    /**
     * 当前应用是否处于前台
     */
    private boolean isAppRunningForeground(Context context) {
        // A screen that is off counts as background. Otherwise the app is in the foreground when
        // the base activity of the top running task belongs to this package, compared ignoring
        // case.
        boolean isForeGroud = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // 如果当前屏幕没开启 则看作是false
        if (powerManager.isScreenOn()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(1);
            isForeGroud = !runningTask.isEmpty() && context.getPackageName().equalsIgnoreCase(runningTask.get(0).baseActivity.getPackageName());
        }
        return isForeGroud;
    }

    /**
     * Fixed id used for foreground notices, which are posted and cancelled at once, so they never
     * stay in the bar.
     */
    private static int FOREGOUND_NOTICE_ID = -1000000;

    /**
     * 发送通知栏
     */
    private void sendNotification(boolean isRunningForeground) {
        try {
            NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(mContext).setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            // The notice type is the request code, and FLAG_UPDATE_CURRENT lets a newer notice of
            // the same type update the pending intent of an earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivities(mContext, mMsgNotification.getNoticeType(), new Intent[]{mMsgNotification.getLaunchIntent()}, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setSmallIcon(mMsgNotification.getSmallIcon());
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ermulogo));
            // Null title or content becomes an empty string so the builder always gets text.
            mBuilder.setContentTitle(mMsgNotification.getmTitle() != null ? mMsgNotification.getmTitle() : "");
            mBuilder.setTicker(mMsgNotification.getmTitle() != null ? mMsgNotification.getmTitle() : "");
            mBuilder.setContentText(mMsgNotification.getmContent() != null ? mMsgNotification.getmContent() : "");
            if (pendingIntent != null) {
                mBuilder.setContentIntent(pendingIntent);
            }
            // In the background the notice type is the notification id, so a newer notice of one
            // type replaces the older one in the bar.
            if (!isRunningForeground) {
                mNotificationManager.notify(mMsgNotification.getNoticeType(), mBuilder.build());
            } else {
                mNotificationManager.notify(FOREGOUND_NOTICE_ID, mBuilder.build());
                mNotificationManager.cancel(FOREGOUND_NOTICE_ID);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so onNewNotice still goes on to the alert
            // and the broadcast.
            e.printStackTrace();
        }
    }

    /**
     * Removes every notification this app posted; does nothing if init has not run.
     */
    public void clearNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * Scans up to 100 running tasks and returns true when one has both its top and base activity
     * in the app's own package literal.
     */
    public boolean isAppAlive() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.cyrotec.god")
                    && info.baseActivity.getPackageName().equals("com.cyrotec.god")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looked up once and reused; if the lookup gives null it is tried again on the next alert.
     */
    private Ringtone mRingtone = null;

    /**
     * 手机震动和声音提示
     */
    public void viberateAndPlayTone(boolean isBackground) {
        // Alerts only when the message notification setting is on (default true). Alerts closer
        // than 2000 ms apart are dropped: after one at 10000 ms, a call at 11500 ms returns, but
        // one at 12100 ms passes.
        IMSharePrefenceKeys chatSetting = IMSharePrefenceKeys.getInstance();
        if (chatSetting.getSettingMsgNotification()) {
            if (System.currentTimeMillis() - mLastNotifiyTime < 2000)
                // 避免频繁提醒
                return;
            try {
                // 这里直接判定了是否为静音模式
                mLastNotifiyTime = System.currentTimeMillis();
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    return;
                }
                // 判断是否震动
                if (chatSetting.getSettingMsgVibrate()) {
                    mVibrator.vibrate(100);
                }
                // Sound plays only in the background and only when the sound setting is on;
                // vibration above does not depend on the foreground state.
                if (isBackground) {
                    // 判断是否有提示音

                    if (chatSetting.getSettingMsgSound()) {
                        if (mRingtone == null) {
                            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            mRingtone = RingtoneManager.getRingtone(mContext,
                                    notificationUri);
                            if (mRingtone == null) {
                                return;
                            }
                        }
                        // A tone that is already playing is not restarted.
                        if (!mRingtone.isPlaying()) {
                            String vendor = Build.MANUFACTURER;
                            mRingtone.play();
                            if (vendor != null
                                    && vendor.toLowerCase().contains("samsung")) {
                                // The stop runs on its own thread, so the caller is not held up by
                                // the three-second wait.
                                Thread ctlThread = new Thread() {
                                    public void run() {
                                        try {
                                            Thread.sleep(3000);// 三星机型最多播放3秒
                                            if (mRingtone.isPlaying()) {
                                                mRingtone.stop();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                };
                                ctlThread.start();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Inner, non-static class, so it can use the outer mContext, mPackageName and isAppAlive.
     */
    public final class MsgNotification {

        private String mTitle;

        private String mContent;

        private int noticeType;

        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getmContent() {
            return mContent;
        }

        public void setmContent(String mContent) {
            this.mContent = mContent;
        }

        public int getNoticeType() {
            return noticeType;
        }

        public void setNoticeType(int noticeType) {
            this.noticeType = noticeType;
        }

        public int getSmallIcon() {
            return R.drawable.ermulogo;
        }

        /**
         * When the app's task is alive, it builds an explicit intent to a screen chosen by notice
         * type, with a TAB_NAME extra for MainUI; unknown types go to WelcomeUI. When the task is
         * not alive it uses the package's launch intent instead.
         */
        public Intent getLaunchIntent() {
            Intent intent;
            if (isAppAlive()) {
                intent = new Intent();
                switch (NoticeTypeEnum.valueOf(noticeType)) {
                    case CTRL_REQ:
                        intent.setComponent(new ComponentName(mContext, RequestCtrlUI.class));
                        break;
                    case CTRL_REQ_AGREE:
                        intent.setComponent(new ComponentName(mContext, MainUI.class));
                        intent.putExtra("TAB_NAME", "TAG_INDEX");
                        break;
                    case PHOTO_ADD:
                        intent.setComponent(new ComponentName(mContext, MainUI.class));
                        intent.putExtra("TAB_NAME", "TAG_PHOTOS");
                        break;
                    case KNOWN_PEOPLE_ADD:
                    case KNOWN_PEOPLE_DEL:
                        intent.setComponent(new ComponentName(mContext, MainUI.class));
                        intent.putExtra("TAB_NAME", "TAG_MINE");
                        break;
                    case RELATIONSHIP_DEL:
                        intent.setComponent(new ComponentName(mContext, MainUI.class));
                        intent.putExtra("TAB_NAME", "TAG_MINE");
                        break;
                    default:
                        intent.setComponent(new ComponentName(mContext, WelcomeUI.class));
                        break;
                }
            } else {
                intent = mContext
                        .getPackageManager()
                        .getLaunchIntentForPackage(
                                mPackageName);
            }
            return intent;
        }

    }
}
