package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.Serializable;

/** 替身：云信 IM SDK 的消息 com.netease.nimlib.sdk.msg.model.IMMessage */
public interface IMMessage extends Serializable {
    /** 单聊时为对方帐号 */
    String getSessionId();

    String getFromAccount();

    MsgTypeEnum getMsgType();

    MsgAttachment getAttachment();
}
