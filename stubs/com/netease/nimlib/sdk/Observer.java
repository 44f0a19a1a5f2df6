package com.netease.nimlib.sdk;

/** 替身：云信 IM SDK 的观察者接口 com.netease.nimlib.sdk.Observer */
public interface Observer<T> {
    void onEvent(T t);
}
