/*
 * Keeps the account, observers and sent messages in static in-memory fields. Every service
 * interface is served by one shared object, and each callback and observer event is posted to the
 * main looper.
 */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nim.avchat.NeteaseCache;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 替身：云信 IM SDK 的入口 com.netease.nimlib.sdk.NIMClient。登录、发消息、观察者都在本机内存里，
 * 帐号和 token 非空即登录成功（否则 onFailed(302)）；服务器一侧的推送见 ImServerStandIn。回调都在主线程。
 */
public final class NIMClient {

    private static final int CODE_OK = 200;
    private static final int CODE_PWD_ERROR = 302;

    private static final Services services = new Services();
    private static boolean inited;
    private static String account;

    static MsgAttachmentParser parser;
    static final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<Observer<StatusCode>>();
    static final List<Observer<List<IMMessage>>> messageObservers = new CopyOnWriteArrayList<Observer<List<IMMessage>>>();
    static final List<IMMessage> sentMessages = new CopyOnWriteArrayList<IMMessage>();

    private NIMClient() {
    }

    /** info 不为空时自动登录 */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        inited = true;
        if (info != null) {
            services.login(info);
        }
    }

    /** 本替身不发通知栏消息 */
    public static void toggleNotification(boolean on) {
    }

    public static <T> T getService(Class<T> clazz) {
        if (!inited) {
            throw new IllegalStateException("NIMClient not inited");
        }
        // Casts the single Services object, so a service class it does not implement throws
        // ClassCastException; the real SDK serves its other services too.
        return clazz.cast(services);
    }

    public static String getCurrentAccount() {
        return account;
    }

    static void setStatus(StatusCode status) {
        dispatch(statusObservers, status);
    }

    /** 在主线程把事件交给每个观察者 */
    static <T> void dispatch(List<Observer<T>> observers, final T event) {
        for (final Observer<T> observer : observers) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(event);
                }
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <T> void keep(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static class Services implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve {

        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            if (isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
                return new Result<LoginInfo>(CODE_PWD_ERROR, null);
            }
            account = info.getAccount();
            NeteaseCache.setAccount(account);
            setStatus(StatusCode.LOGINED);
            return new Result<LoginInfo>(CODE_OK, info);
        }

        @Override
        public void logout() {
            account = null;
            NeteaseCache.setAccount(null);
            setStatus(StatusCode.UNLOGIN);
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            keep(statusObservers, observer, register);
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
            // Only records the message and reports success; unlike the real SDK, nothing reaches a
            // server or a recipient.
            sentMessages.add(msg);
            return new Result<Void>(CODE_OK, null);
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser attachmentParser) {
            parser = attachmentParser;
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            keep(messageObservers, observer, register);
        }
    }

    /** 已完成的调用：设回调时在主线程回调 */
    private static class Result<T> implements InvocationFuture<T> {
        private final int code;
        private final T value;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (code == CODE_OK) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                }
            });
        }
    }
}
