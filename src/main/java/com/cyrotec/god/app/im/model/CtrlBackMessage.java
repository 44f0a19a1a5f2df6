/*
 * Reply to a control command, read from CTRL_BACK attachments and broadcast by CtrlBackHandler,
 * carrying a result code and extra text.
 */
package com.cyrotec.god.app.im.model;

public class CtrlBackMessage extends BaseMessage{
    public String msgHeader = "CtrlBackMessage";
    public int resultCode;
    public String ext;
}
