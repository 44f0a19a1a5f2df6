package com.netease.nimlib.sdk;

/** 替身：云信 IM SDK 的在线状态 com.netease.nimlib.sdk.StatusCode */
public enum StatusCode {
    UNLOGIN, LOGINED, KICKOUT;

    /** 被踢下线后 SDK 不再自动登录 */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
