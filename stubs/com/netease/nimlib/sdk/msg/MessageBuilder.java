/*
 * Builds only custom messages; sessionType, content and config are dropped, whereas the NIM SDK
 * keeps them on the message.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** 替身：云信 IM SDK 的消息构造 com.netease.nimlib.sdk.msg.MessageBuilder（只有自定义消息） */
public class MessageBuilder {

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment, CustomMessageConfig config) {
        return new CustomMessage(sessionId, NIMClient.getCurrentAccount(), attachment);
    }

    public static class CustomMessage implements IMMessage {
        private final String sessionId;
        private final String fromAccount;
        private final MsgAttachment attachment;

        public CustomMessage(String sessionId, String fromAccount, MsgAttachment attachment) {
            this.sessionId = sessionId;
            this.fromAccount = fromAccount;
            this.attachment = attachment;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public MsgTypeEnum getMsgType() {
            return MsgTypeEnum.custom;
        }

        public MsgAttachment getAttachment() {
            return attachment;
        }
    }
}
