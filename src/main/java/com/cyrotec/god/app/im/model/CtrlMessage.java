/*
 * Control command payload that arrives in CTRL attachments: which part to move (type), the
 * direction, the distance and extra text.
 */
package com.cyrotec.god.app.im.model;

public class CtrlMessage extends BaseMessage{
    public String msgHeader = "ctrlMove";
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_BODY = 2;
    public static final int TYPE_EAR = 3;
    public static final int TYPE_CONN = 4;
    public int type;//控制类型：1-头，2-身体，3-耳朵，4-连续运动
    public int direction;
    public float distance;
    public String ext;

    /**
     * Builds the toast text shown by MsgObserverManager; the inherited msgId, echoId and
     * attachType are left out.
     */
    @Override
    public String toString() {
        return "CtrlMessage{" +
                "msgHeader='" + msgHeader + '\'' +
                ", type=" + type +
                ", direction=" + direction +
                ", distance=" + distance +
                ", ext='" + ext + '\'' +
                '}';
    }
}
