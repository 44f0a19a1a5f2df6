package com.netease.nimlib.sdk;

/** 替身：云信 IM SDK 的请求回调 com.netease.nimlib.sdk.RequestCallback */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
