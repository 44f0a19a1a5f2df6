package com.tencent.mm.sdk.openapi;

/** 替身：微信 SDK（旧 libammsdk）的回调接口 com.tencent.mm.sdk.openapi.IWXAPIEventHandler */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
