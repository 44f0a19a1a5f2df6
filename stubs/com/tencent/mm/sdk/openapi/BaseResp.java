package com.tencent.mm.sdk.openapi;

/** 替身：微信 SDK（旧 libammsdk）的响应基类 com.tencent.mm.sdk.openapi.BaseResp */
public abstract class BaseResp {
    public int errCode;

    /**
     * This stub defines only three codes, while the WeChat SDK's ErrCode also has others, such as
     * ERR_COMM (-1) and ERR_SENT_FAILED (-3).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
