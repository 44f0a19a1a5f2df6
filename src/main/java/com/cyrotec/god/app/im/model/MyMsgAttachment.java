/*
 * Custom attachment holding a type code plus a JSON payload in ext. toJson serialises the whole
 * object for the SDK and ignores the send flag.
 */
package com.cyrotec.god.app.im.model;

import com.cyrotec.god.app.tools.JsonUtils;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class MyMsgAttachment implements MsgAttachment{
    public int type;
    public String ext;
    @Override
    public String toJson(boolean send) {
        return JsonUtils.getInstance().toJson(this);
    }
}
