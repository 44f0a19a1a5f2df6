package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** 替身：云信 IM SDK 的消息附件 com.netease.nimlib.sdk.msg.attachment.MsgAttachment */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
