package com.netease.nimlib.sdk.msg.constant;

/** 替身：云信 IM SDK 的消息类型 com.netease.nimlib.sdk.msg.constant.MsgTypeEnum */
public enum MsgTypeEnum {
    custom
}
