package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

/** 替身：云信 IM SDK 的登录状态观察服务 com.netease.nimlib.sdk.auth.AuthServiceObserver */
public interface AuthServiceObserver {
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
