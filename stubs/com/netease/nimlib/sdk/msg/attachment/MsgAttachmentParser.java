package com.netease.nimlib.sdk.msg.attachment;

/** 替身：云信 IM SDK 的自定义附件解析器 com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser */
public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
