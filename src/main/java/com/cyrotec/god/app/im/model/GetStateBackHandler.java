/*
 * Turns each state reply into a local broadcast within the app process, so that screens registered
 * for it can show the readings.
 */
package com.cyrotec.god.app.im.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrotec.god.app.ErmuApplication;

public class GetStateBackHandler {
    private static GetStateBackHandler sInstance;

    private GetStateBackHandler(){}

    public static GetStateBackHandler getInstance(){
        if (sInstance == null){
            sInstance = new GetStateBackHandler();
        }
        return sInstance;
    }

    /**
     * Listeners must register for this action and read the reply from the "msg" extra. It fits in
     * the Intent because BaseMessage is Serializable.
     */
    public void handleGetStateBack(GetStateBackMessage msg) {
        Intent i=new Intent();
        i.setAction("com.cyrotec.receive_state_back_msg");
        i.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(ErmuApplication.getInstance()).sendBroadcast(i);
    }
}
