package com.netease.nimlib.sdk.msg.constant;

/** 替身：云信 IM SDK 的会话类型 com.netease.nimlib.sdk.msg.constant.SessionTypeEnum */
public enum SessionTypeEnum {
    P2P
}
