package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** 替身：微信 SDK（旧 libammsdk）的接口 com.tencent.mm.sdk.openapi.IWXAPI */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
