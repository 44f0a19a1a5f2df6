/*
 * Answers a state request by building a GetStateBackMessage whose echoId matches the request's
 * msgId. The reply is filled with fixed readings chosen by the requested type and sent as a P2P
 * custom message to the requesting account. Sending is asynchronous: success shows a toast, a
 * failure logs the SDK error code, and an exception prints its stack trace. MsgObserverManager
 * calls it for GET_STATE attachments.
 */
package com.cyrotec.god.app.im.model;

import com.cyrotec.god.app.ErmuApplication;
import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.ToastUtils;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class GetStateHandler {
    private static GetStateHandler sInstance;

    private GetStateHandler(){}

    public static GetStateHandler getInstance(){
        if (sInstance == null){
            sInstance = new GetStateHandler();
        }
        return sInstance;
    }

    /**
     * Example: a request with msgId 7 and type 2 yields a reply with echoId 7 and one reading of
     * type 2 with value 0.5.
     */
    public void handleGetState(GetStateMessage msg, String fromAccount) {
        GetStateBackMessage backMessage = new GetStateBackMessage();
        // Copying msgId into echoId lets the receiver tell which request this reply answers.
        backMessage.echoId = msg.msgId;

        // Type 0 fills all five readings (types 1 to 5), and types 1 to 3 add only their own
        // reading. Types 4 and 5, and any other value, leave the list empty, and that empty reply
        // is still sent.
        switch (msg.type){
            case 0:
                // The same local variable is reused for every reading; each add stores a new
                // object, so earlier entries are not overwritten.
                RobotState state = new RobotState();
                state.desc = "温度舒适";
                state.value = 25f;
                state.type = 1;
                backMessage.robotStates.add(state);

                state = new RobotState();
                state.desc = "湿度舒适";
                state.value = 0.5f;
                state.type = 2;
                backMessage.robotStates.add(state);

                state = new RobotState();
                state.desc = "电量不足";
                state.value = 0.25f;
                state.type = 3;
                backMessage.robotStates.add(state);

                state = new RobotState();
                state.desc = "cyrotec";
                state.value = 1f;
                state.type = 4;
                backMessage.robotStates.add(state);

                state = new RobotState();
                state.desc = "cyrotec";
                state.value = 50f;
                state.type = 5;
                backMessage.robotStates.add(state);
                break;
            case 1:
                state = new RobotState();
                state.desc = "温度舒适";
                state.value = 25f;
                // msg.type equals the case label here, so this gives the same type as the matching
                // reading in case 0.
                state.type = msg.type;
                backMessage.robotStates.add(state);
                break;
            case 2:
                state = new RobotState();
                state.desc = "湿度舒适";
                state.value = 0.5f;
                state.type = msg.type;
                backMessage.robotStates.add(state);
                break;
            case 3:
                state = new RobotState();
                state.desc = "电量不足";
                state.value = 0.25f;
                state.type = msg.type;
                backMessage.robotStates.add(state);
                break;
            case 4:
                break;
            case 5:
                break;
        }

        // 创建一个自定义消息，回给发来请求的帐号
        IMMessage message = backMessage.createMessage(fromAccount);

        // 发送消息。如果需要关心发送结果，可设置回调函数。发送完成时，会收到回调。如果失败，会有具体的错误码。
        InvocationFuture<Void> future = NIMClient
                .getService(MsgService.class)
                .sendMessage(message, false);
        // The callbacks only report the outcome; nothing is retried.
        future.setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastUtils.getInstance().showToast(ErmuApplication.getInstance(), "发送成功");
            }

            @Override
            public void onFailed(int code) {
                Logger.v("发送消息错误码：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
            }
        });

    }
}
