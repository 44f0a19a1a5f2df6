/*
 * Sets up the IM SDK client and handles logging into it with the account and token kept on the
 * current user. init builds login info from those stored values so NIMClient.init can log in by
 * itself. Only in the app's main process does it also set up the UI kit, notifications, the
 * attachment parser, the global message observers and incoming-call handling. init must run first,
 * because the other methods read the context it stores. tryToLoginIMServer and forceLoginIM log in
 * directly when both values exist; otherwise requestIMInfo fetches them from the server and
 * retries with a doubling delay. loginIMImpl records the outcome through UserUtil.setImOn, sends a
 * local broadcast, and on success registers a one-time kick-out observer that opens ConflictUI.
 */
package com.cyrotec.god.app.im;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyrotec.god.app.CacheDir;
import com.cyrotec.god.app.ErmuApplication;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ScreenUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.global.ActivityStackManager;
import com.cyrotec.god.controller.login.ConflictUI;
import com.cyrotec.god.model.httpResult.IMUserResult;
import com.loopj.android.http.RequestParams;
import com.netease.nim.avchat.NeteaseCache;
import com.netease.nim.avchat.activity.AVChatActivity;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton; the instance and the static context are shared by every caller.
 */
public class IMManager {

    /**
     * Stored by init and later used for thumbnail sizing, the server request, the login broadcasts
     * and starting ConflictUI, so it stays null until init has run.
     */
    private static Context mContext;
    private static IMManager instance;

    /**
     * 自动登录IM，只登录一次
     */
    private boolean isAutoLogin = false;

    public static IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    /**
     * Must be called before login, because the SDK is initialised here with the login info and
     * options built from the stored context.
     */
    public void init(Context context, MsgAttachmentParser attachmentParser, String appKey) {
        mContext = context;
        // A non-null result means the SDK gets credentials and logs in by itself, so isAutoLogin
        // is set and tryToLoginIMServer later does nothing.
        LoginInfo info = getLoginInfo();
        if (info != null) {
            isAutoLogin = true;
        }
        NIMClient.init(context.getApplicationContext(), info, options(appKey));
        if (isAutoLogin) {//自动登录时也要监听被踢
            registerUserLoginStatus();
        }

        // In any other process only the core SDK init above runs; the UI, observers and call
        // handling are set up once, in the main process.
        if (inMainProcess()) {
            initUiKit(context);
            NIMClient.toggleNotification(true); // 开启通知栏

            registerCustomAttachmentParser(attachmentParser);
            // The global context has to be set on the observer manager before its observers are
            // started on the next line.
            MsgObserverManager.getInstance().setObserverGlobal(context.getApplicationContext());
            MsgObserverManager.getInstance().startObserverGlobal();

            enableAVChat();
        }
        // IMNotifier.viberateAndPlayTone calls IMSharePrefenceKeys.getInstance, which throws until
        // this init has run.
        IMSharePrefenceKeys.init(mContext);
    }

    private void initUiKit(Context context) {
        NimUIKit.init(context);
    }


    private void enableAVChat() {
        registerAVChatIncomingCallObserver(true);
    }

    /**
     * Each incoming call starts AVChatActivity with the call data; the flag decides whether the
     * observer is added or removed.
     */
    private void registerAVChatIncomingCallObserver(boolean register) {
        AVChatManager.getInstance().observeIncomingCall(new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                AVChatActivity.launch(NeteaseCache.getContext(), data, 0);
            }
        }, register);
    }

    /**
     * Returns null unless both the app id and the IM password are non-empty. For example, account
     * "a" with token "" gives null, so the SDK gets no login info and isAutoLogin stays false.
     */
    private LoginInfo getLoginInfo() {
        String account = UserUtil.getCurrentUser().getAppId();
        String token = UserUtil.getCurrentUser().getImPwd();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            return new LoginInfo(account, token);
        }
        return null;
    }

    /**
     * The IM flag is cleared before the SDK call, so it is off even when logout throws
     * IllegalStateException, which is caught and printed.
     */
    public void logout() {
        UserUtil.setImOn(false);
        try {
            NIMClient.getService(AuthService.class).logout();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void registerCustomAttachmentParser(MsgAttachmentParser attachmentParser) {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(attachmentParser);
    }


    /**
     * Guard so the status observer is added only once, although both init and every successful
     * login call registerUserLoginStatus.
     */
    private boolean isLoginStatusObserved = false;

    /**
     * 注册用户登录状态(如被踢)，只注册一次
     */
    private void registerUserLoginStatus() {
        if (isLoginStatusObserved) {
            return;
        }
        isLoginStatusObserved = true;
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {

            public void onEvent(StatusCode status) {
                // Only a kick-out status that the SDK will not recover from by logging in again
                // opens the conflict screen; other statuses are ignored.
                if (status.wontAutoLogin() && status == StatusCode.KICKOUT) {
                    // With a tracked top activity the screen starts from it. Otherwise it starts
                    // from the stored context, which needs FLAG_ACTIVITY_NEW_TASK because that
                    // context is not an activity.
                    if (ActivityStackManager.getInstance().getTop() != null) {
                        Intent intent = new Intent(ActivityStackManager.getInstance().getTop(), ConflictUI.class);
                        ActivityStackManager.getInstance().getTop().startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ConflictUI.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mContext.startActivity(intent);
                    }
                }
            }
        }, true);
    }

    /**
     * Attachments are not preloaded, files go under CacheDir.DIR_YX, and the thumbnail edge comes
     * from the screen width.
     */
    private SDKOptions options(String appKey) {

        SDKOptions options = new SDKOptions();
        options.appKey = appKey;
        options.sdkStorageRootPath = CacheDir.DIR_YX;
        options.preloadAttach = false;
        options.thumbnailSize = getImageMaxEdge();
        return options;
    }

    // 缩略图最大边长，按屏幕宽度计算
    private int getImageMaxEdge() {
        // The cast truncates. A 1080 px wide screen gives 0.515625 × 1080 = 556.875, so the edge
        // is 556; a 720 px screen gives 371.
        return (int) (0.515625 * ScreenUtils.getScreenWidth(mContext.getApplicationContext()));
    }

    /**
     * 判断是否在主进程
     */
    private boolean inMainProcess() {
        // The main process is the one whose name equals the package name; processes the SDK starts
        // under other names give false.
        String packageName = ErmuApplication.applicationContext.getApplicationContext().getPackageName();
        String processName = getProcessName(ErmuApplication.applicationContext.getApplicationContext());
        return packageName.equals(processName);
    }

    /**
     * 获取当前进程的名字
     */
    private String getProcessName(Context cxt) {
        // Scans the running processes for this pid. While no name is found it sleeps 100 ms and
        // scans again, returning only once a non-empty name turns up; an interrupt is printed and
        // the loop goes on.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Retry delay in milliseconds, shared by all retries. It is doubled after each scheduled retry
     * (500, 1000, 2000, …) and reset to 500 only when the server returns both credentials.
     */
    private static int DEALY = 500;

    /**
     * Sends {"id": userId}, encrypted into request params, to the IM user info endpoint; the
     * callbacks either log in or schedule another attempt.
     */
    private void requestIMInfo(final String userId) {
        Map<String, Object> dataParent = new HashMap<>();
        dataParent.put("id", userId);
        RequestParams params = RequestEncryptUtil.encryptToRequestParams(dataParent);
        ServerApi.getIMUserInfo(mContext, params, new OnNetworkCompleteListener<IMUserResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<IMUserResult> iRequest, String s) {
                IMUserResult result = iRequest.getResponseObject();
                IMUserResult.IMUserInfo userInfo = result.result;
                // Both imId and imPwd must be non-empty before they are saved on the current user
                // and used to log in.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.imId) && !TextUtils.isEmpty(userInfo.imPwd)) {
                    DEALY = 500;
                    UserUtil.getCurrentUser().setAppId(userInfo.imId);
                    UserUtil.getCurrentUser().setImPwd(userInfo.imPwd);
                    loginIMImpl(UserUtil.getCurrentUser().getAppId(), UserUtil.getCurrentUser().getImPwd());
                }
                // Checks the stored values rather than the response, so a reply without usable
                // credentials schedules a retry. For example, the first retry comes after 500 ms
                // and the next after 1000 ms.
                if (TextUtils.isEmpty(UserUtil.getCurrentUser().getAppId()) || TextUtils.isEmpty(UserUtil.getCurrentUser().getImPwd())) {
                    Logger.v("no imId");
                    // new Handler() uses the looper of the thread running this callback, so the
                    // retry runs on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestIMInfo(userId);
                        }
                    }, DEALY);
                    DEALY = DEALY * 2;
                }
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<IMUserResult> iRequest, String s) {
                // A failure is retried only when a response object exists and its error code is
                // 2018; any other failure ends the attempts.
                if (iRequest != null && iRequest.getResponseObject() != null) {
                    Logger.v("解析数据失败 - > " + iRequest.getResponseObject().msg);
                    if (iRequest.getResponseObject().errorCode == 2018) {
                        // 错误码2018时延迟重试，每次间隔加倍
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestIMInfo(userId);
                            }
                        }, DEALY);
                        DEALY = DEALY * 2;
                    }
                }
            }
        });
    }

    /**
     * Does nothing after an automatic login at init, which stops the SDK from being asked to log
     * in twice.
     */
    public void tryToLoginIMServer() {
        if (!isAutoLogin) {//未自动登录时才登录
            if (!TextUtils.isEmpty(UserUtil.getCurrentUser().getAppId()) && !TextUtils.isEmpty(UserUtil.getCurrentUser().getImPwd())) {
                loginIMImpl(UserUtil.getCurrentUser().getAppId(), UserUtil.getCurrentUser().getImPwd());
            } else {
                requestIMInfo(UserUtil.getCurrentUser().getId() + "");
            }
        }
    }

    /**
     * Same path as tryToLoginIMServer but ignores isAutoLogin, so it always attempts a login or a
     * credential fetch.
     */
    public void forceLoginIM() {
        if (!TextUtils.isEmpty(UserUtil.getCurrentUser().getAppId()) && !TextUtils.isEmpty(UserUtil.getCurrentUser().getImPwd())) {
            Logger.v("直接登录");
            loginIMImpl(UserUtil.getCurrentUser().getAppId(), UserUtil.getCurrentUser().getImPwd());
        } else {
            Logger.v("forceLoginIM");
            requestIMInfo(UserUtil.getCurrentUser().getId() + "");
        }

    }

    /**
     * Asynchronous login. Receivers learn the outcome from the "com.cyrotec.im_login_success" or
     * "com.cyrotec.im_login_fail" local broadcast, and UserUtil.setImOn mirrors it.
     */
    private void loginIMImpl(String userName, String pwd) {
        LoginInfo loginInfo = new LoginInfo(userName, pwd);
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                UserUtil.setImOn(true);
                // Registering here as well covers logins that did not go through auto login at
                // init; the guard in registerUserLoginStatus prevents a second observer.
                registerUserLoginStatus();
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cyrotec.im_login_success"));
            }

            public void onFailed(int code) {
                UserUtil.setImOn(false);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cyrotec.im_login_fail"));
            }

            // An exception is handled exactly like a failed code: the flag is cleared and the fail
            // broadcast is sent.
            public void onException(Throwable exception) {
                UserUtil.setImOn(false);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cyrotec.im_login_fail"));
            }
        };

        NIMClient.getService(AuthService.class).login(loginInfo)
                .setCallback(callback);
    }
}
