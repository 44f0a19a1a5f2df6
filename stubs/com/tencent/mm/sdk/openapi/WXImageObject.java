package com.tencent.mm.sdk.openapi;

/** 替身：微信 SDK（旧 libammsdk）的图片对象 com.tencent.mm.sdk.openapi.WXImageObject */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    /**
     * This stub holds only the image path, while the WeChat SDK class can also carry the image
     * bytes in imageData.
     */
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
