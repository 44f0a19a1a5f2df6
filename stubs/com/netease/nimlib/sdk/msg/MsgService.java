package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** 替身：云信 IM SDK 的消息服务 com.netease.nimlib.sdk.msg.MsgService */
public interface MsgService {
    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
