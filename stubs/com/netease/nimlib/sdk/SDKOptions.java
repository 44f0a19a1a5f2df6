package com.netease.nimlib.sdk;

/** 替身：云信 IM SDK 的初始化选项 com.netease.nimlib.sdk.SDKOptions */
public class SDKOptions {
    public String appKey;
    public String sdkStorageRootPath;
    public boolean preloadAttach = true;
    public int thumbnailSize;
}
