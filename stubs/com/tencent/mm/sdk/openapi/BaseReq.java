package com.tencent.mm.sdk.openapi;

/** 替身：微信 SDK（旧 libammsdk）的请求基类 com.tencent.mm.sdk.openapi.BaseReq */
public abstract class BaseReq {
    public String transaction;
}
