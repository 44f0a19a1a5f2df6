/*
 * Nothing reaches WeChat: unlike the real SDK, registerApp and sendReq only record their argument
 * in static fields shared by every instance.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * 替身：微信 SDK（旧 libammsdk）的工厂 com.tencent.mm.sdk.openapi.WXAPIFactory 及其 IWXAPI（不连微信）。
 * 微信视为已安装；记下注册的 appId 和最后一次 sendReq 的请求（getRegisteredAppId / getLastReq）。
 * 微信的响应放在 Intent 的 int extra EXTRA_ERR_CODE 里（BaseResp.errCode），handleIntent 把它交给 onResp。
 */
public class WXAPIFactory {
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static String registeredAppId;
    private static BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true, whereas the real SDK checks the device.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }

    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    public static BaseReq getLastReq() {
        return lastReq;
    }
}
