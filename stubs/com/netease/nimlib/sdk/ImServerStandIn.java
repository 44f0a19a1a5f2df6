package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;
import java.util.List;

/**
 * 替身：云信 IM 服务器一侧（不属于 SDK）。运行和测试用它向 App 推送消息、在线状态变化和来电，
 * 并读出 App 发出的消息。推送都在主线程交给 App 注册的观察者。
 */
public final class ImServerStandIn {

    private ImServerStandIn() {
    }

    /** 推送一条来自 fromAccount 的自定义消息；attachJson 经 App 注册的 MsgAttachmentParser 还原成附件 */
    public static void receiveCustomMessage(String fromAccount, String attachJson) {
        if (NIMClient.parser == null) {
            throw new IllegalStateException("no MsgAttachmentParser registered");
        }
        IMMessage message = new MessageBuilder.CustomMessage(fromAccount, fromAccount, NIMClient.parser.parse(attachJson));
        NIMClient.dispatch(NIMClient.messageObservers, Collections.singletonList(message));
    }

    /** 在线状态变化，如被踢 StatusCode.KICKOUT */
    public static void changeOnlineStatus(StatusCode status) {
        NIMClient.setStatus(status);
    }

    /** fromAccount 打来语音电话 */
    public static void incomingCall(String fromAccount) {
        Ring.ring(new AVChatData(fromAccount, AVChatType.AUDIO));
    }

    /** App 发出的消息，按发送顺序 */
    public static List<IMMessage> sentMessages() {
        return NIMClient.sentMessages;
    }

    private static final class Ring extends AVChatManager {
        static void ring(AVChatData data) {
            NIMClient.dispatch(incomingCallObservers, data);
        }
    }
}
