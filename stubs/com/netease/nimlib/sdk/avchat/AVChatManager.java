package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 替身：云信 IM SDK 的音视频通话管理 com.netease.nimlib.sdk.avchat.AVChatManager（来电由 ImServerStandIn.incomingCall 推送） */
public class AVChatManager {
    private static final AVChatManager instance = new AVChatManager();

    /** 来电观察者，ImServerStandIn 从这里取 */
    protected static final List<Observer<AVChatData>> incomingCallObservers = new CopyOnWriteArrayList<Observer<AVChatData>>();

    protected AVChatManager() {
    }

    public static AVChatManager getInstance() {
        return instance;
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        if (!register) {
            incomingCallObservers.remove(observer);
        } else if (!incomingCallObservers.contains(observer)) {
            incomingCallObservers.add(observer);
        }
    }
}
