package com.netease.nimlib.sdk;

/** 替身：云信 IM SDK 的异步调用结果 com.netease.nimlib.sdk.InvocationFuture */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
