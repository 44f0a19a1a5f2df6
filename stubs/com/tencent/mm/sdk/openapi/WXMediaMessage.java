package com.tencent.mm.sdk.openapi;

/** 替身：微信 SDK（旧 libammsdk）的分享内容 com.tencent.mm.sdk.openapi.WXMediaMessage */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /**
     * This interface is empty here, while in the WeChat SDK it declares methods such as type() and
     * checkArgs().
     */
    public interface IMediaObject {
    }
}
