/*
 * Builds an IM message addressed to the given account; BaseMessage implements it for every message
 * type here.
 */
package com.cyrotec.god.app.im.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageCreator {
    IMMessage createMessage(String to);
}
