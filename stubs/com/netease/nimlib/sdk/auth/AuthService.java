package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

/** 替身：云信 IM SDK 的登录服务 com.netease.nimlib.sdk.auth.AuthService */
public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
