/*
 * Only the timeline scene exists here.
 */
package com.tencent.mm.sdk.openapi;

/** 替身：微信 SDK（旧 libammsdk）的分享请求 com.tencent.mm.sdk.openapi.SendMessageToWX */
public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** 朋友圈 */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
