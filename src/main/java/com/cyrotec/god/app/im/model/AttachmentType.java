/*
 * Integer codes carried in MyMsgAttachment.type; MsgObserverManager dispatches only on 5 and 7 to
 * 10.
 */
package com.cyrotec.god.app.im.model;

public interface AttachmentType {
    int TXT = 0;
    int IMAGE = 1;
    int VOICE = 2;
    int VIDEO = 3;
    int LOCAION= 4;
    int SYSTEM = 5;
    int FILE = 6;
    int CTRL = 7;
    int CTRL_BACK = 8;
    int GET_STATE = 9;
    int GET_STATE_BACK = 10;
}
