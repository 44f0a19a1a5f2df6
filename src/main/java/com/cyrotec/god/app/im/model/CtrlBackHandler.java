/*
 * Turns each control reply into a local broadcast within the app process, so that screens
 * registered for it can react.
 */
package com.cyrotec.god.app.im.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrotec.god.app.ErmuApplication;

public class CtrlBackHandler {
    private static CtrlBackHandler sInstance;

    private CtrlBackHandler(){}

    public static CtrlBackHandler getInstance(){
        if (sInstance == null){
            sInstance = new CtrlBackHandler();
        }
        return sInstance;
    }

    /**
     * Receivers must register for this exact action and read the message from the "msg" extra. It
     * fits in the Intent because BaseMessage is Serializable.
     */
    public void handleCtrlBackMsg(CtrlBackMessage msg) {
        Intent i=new Intent();
        i.setAction("com.cyrotec.receive_ctrl_back_msg");
        i.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(ErmuApplication.getInstance()).sendBroadcast(i);
    }
}
