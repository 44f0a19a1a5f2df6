package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

/** 替身：云信 IM SDK 的登录信息 com.netease.nimlib.sdk.auth.LoginInfo */
public class LoginInfo implements Serializable {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
