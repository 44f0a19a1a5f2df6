package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** 替身：云信 IM SDK 的自定义消息配置 com.netease.nimlib.sdk.msg.model.CustomMessageConfig */
public class CustomMessageConfig implements Serializable {
    public boolean enableRoaming = true;
}
