/*
 * Base of the custom IM payloads. createMessage serialises the object to JSON, puts it with
 * attachType into a MyMsgAttachment, and wraps that in a P2P custom message with roaming off.
 * createLocalMessage builds the same attachment and returns it as a JSON string without making a
 * message.
 */
package com.cyrotec.god.app.im.model;

import com.cyrotec.god.app.tools.JsonUtils;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public class BaseMessage implements MessageCreator, Serializable {
    public long echoId;//msgId of the message this one answers
    public int attachType;//attachment type
    public long msgId;
    /**
     * Shared by every subclass and every call. It is static and never saved, so it restarts at 0
     * in each process and the first message gets msgId 1.
     */
    public static long commandSeq = 0;

    @Override
    public IMMessage createMessage(String to) {
        MyMsgAttachment item = new MyMsgAttachment();
        item.type = this.attachType;
        // Set before serialising so the JSON in ext carries the new msgId, which a reply copies
        // into echoId.
        this.msgId = ++BaseMessage.commandSeq;
        item.ext = JsonUtils.getInstance().toJson(this);

        CustomMessageConfig cc = new CustomMessageConfig();
        cc.enableRoaming = false;

        return MessageBuilder.createCustomMessage(to, SessionTypeEnum.P2P, null, item, cc);
    }

    /**
     * Also consumes a sequence number, so mixing local and sent messages leaves gaps in the msgIds
     * of the sent ones.
     */
    public String createLocalMessage(){
        MyMsgAttachment item = new MyMsgAttachment();
        item.type = this.attachType;
        this.msgId = ++BaseMessage.commandSeq;
        item.ext = JsonUtils.getInstance().toJson(this);

        return JsonUtils.getInstance().toJson(item);
    }

}
