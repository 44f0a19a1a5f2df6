/*
 * Routes incoming IM messages from the NIM SDK to the app's handlers. The manager holds at most
 * one MsgObserver, whose observer object is registered with MsgServiceObserve. Each batch it
 * receives is filtered down to messages from the system account or the current robot. Custom
 * attachments are then dispatched by their type code: system notices go to IMNotifier, control
 * replies and state replies go out as local broadcasts, state requests get an answer sent back,
 * and control commands are shown as a toast. A suspend flag lets callers drop messages without
 * unregistering.
 */
package com.cyrotec.god.app.im;

import android.content.Context;

import com.cyrotec.god.app.ErmuApplication;
import com.cyrotec.god.app.im.model.AttachmentType;
import com.cyrotec.god.app.im.model.CtrlBackHandler;
import com.cyrotec.god.app.im.model.CtrlBackMessage;
import com.cyrotec.god.app.im.model.CtrlMessage;
import com.cyrotec.god.app.im.model.GetStateBackHandler;
import com.cyrotec.god.app.im.model.GetStateBackMessage;
import com.cyrotec.god.app.im.model.GetStateHandler;
import com.cyrotec.god.app.im.model.GetStateMessage;
import com.cyrotec.god.app.im.model.MyMsgAttachment;
import com.cyrotec.god.app.im.model.SystemNotice;
import com.cyrotec.god.app.tools.JsonUtils;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.model.Robot;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgObserverManager {

    /**
     * The only observer the manager tracks. It is null until setObserverGlobal is first called,
     * and until then start and suspend do nothing.
     */
    private MsgObserver mMsgObserverGlobal;

    private static MsgObserverManager instance;
    private MsgObserverManager() {
    }
    /**
     * Synchronized so that concurrent first calls cannot build two managers, each holding its own
     * observer.
     */
    public synchronized static MsgObserverManager getInstance(){
        if(instance == null){
            instance = new MsgObserverManager();
        }
        return instance;
    }

    /**
     * Unregisters the previous observer before replacing it; without this the old one would stay
     * registered with the SDK and every message would be handled twice. The new observer starts
     * unsuspended, so a suspend set before this call is not carried over.
     */
    public void setObserverGlobal(Context context){
        if (mMsgObserverGlobal != null){
            mMsgObserverGlobal.unRegisterIncomingMessageObserver();
        }

        this.mMsgObserverGlobal = new MsgObserver(context);
        mMsgObserverGlobal.registerIncomingMessageObserver();
    }

    /**
     * Clears the suspend flag; messages dropped while suspended are not replayed.
     */
    public void startObserverGlobal(){
        if (mMsgObserverGlobal != null){
            mMsgObserverGlobal.setSuspend(false);
        }
    }

    /**
     * Keeps the observer registered with the SDK but makes it skip every batch until
     * startObserverGlobal is called.
     */
    public void suspendObserverGlobal(){
        if (mMsgObserverGlobal != null){
            mMsgObserverGlobal.setSuspend(true);
        }
    }

    /**
     * Wraps one SDK observer together with its suspend flag; register and unregister both act on
     * this instance's observer object.
     */
    class MsgObserver{
        private boolean isSuspend = false;

        public MsgObserver(Context context){mContext=context;}
        public void setSuspend(boolean suspend){isSuspend=suspend;}
        private Context mContext;
        /**
         * Kept in a final field so that registerIncomingMessageObserver and
         * unRegisterIncomingMessageObserver hand the SDK the same object; a freshly built observer
         * could not be matched for removal.
         */
        private final  Observer<List<IMMessage>> mIncomingMessageObserver =
                new Observer<List<IMMessage>>() {
                    @Override
                    public void onEvent(List<IMMessage> messages) {
                        // A suspended observer drops the whole batch, and nothing is queued for
                        // later.
                        if (!isSuspend) {
                            for (IMMessage message : messages) {
                                // Compared case-insensitively against the fixed system account
                                // name.
                                boolean fromSystem = message.getFromAccount().equalsIgnoreCase("ermu_system");
                                // Read for each message, so the robot selected at the moment a
                                // message is handled decides the filter. With no current robot,
                                // only system messages pass.
                                Robot robot = UserUtil.getCurrentUser().getCurrentRobot();
                                if (!fromSystem && (robot == null || !message.getFromAccount().equalsIgnoreCase(robot.getAppId()))) {
                                    continue;//只处理系统帐号和当前机器人发来的消息
                                }
                                // Only custom messages are handled; text, image and the other SDK
                                // message types fall to default and are ignored.
                                switch (message.getMsgType()) {
                                    case custom:
                                        // Custom messages are expected to carry MyMsgAttachment,
                                        // whose ext holds the JSON of the BaseMessage subclass
                                        // that matches its type code.
                                        MyMsgAttachment attach = (MyMsgAttachment)message.getAttachment();
                                        // Attachment codes without a case here (0 to 4 and 6) are
                                        // ignored.
                                        switch (attach.type){
                                            case AttachmentType.SYSTEM:
                                                // A SYSTEM attachment sent by the robot rather than
                                                // the system account is skipped, so only the system
                                                // account can raise notices.
                                                if (!fromSystem) {
                                                    break;
                                                }
                                                SystemNotice sn = JsonUtils.getInstance().fromJson(attach.ext, SystemNotice.class);
                                                sendSysNotification(sn);
                                                break;
                                            case AttachmentType.CTRL:
                                                CtrlMessage ctrlMoveMessage = JsonUtils.getInstance().fromJson(attach.ext, CtrlMessage.class);
                                                // CTRL commands are only displayed here, using
                                                // CtrlMessage.toString as the toast text.
                                                ToastUtils.getInstance().showToast(ErmuApplication.getInstance(), ctrlMoveMessage.toString());
                                                break;
                                            case AttachmentType.CTRL_BACK:
                                                CtrlBackMessage ctrlBackMessage = JsonUtils.getInstance().fromJson(attach.ext, CtrlBackMessage.class);
                                                CtrlBackHandler.getInstance().handleCtrlBackMsg(ctrlBackMessage);
                                                break;
                                            case AttachmentType.GET_STATE:
                                                GetStateMessage stateMessage = JsonUtils.getInstance().fromJson(attach.ext, GetStateMessage.class);
                                                // The sender's account is passed on so
                                                // GetStateHandler addresses its reply to the account
                                                // that asked.
                                                GetStateHandler.getInstance().handleGetState(stateMessage, message.getFromAccount());
                                                break;
                                            case AttachmentType.GET_STATE_BACK:
                                                GetStateBackMessage backMessage = JsonUtils.getInstance().fromJson(attach.ext, GetStateBackMessage.class);
                                                GetStateBackHandler.getInstance().handleGetStateBack(backMessage);
                                                break;
                                        }
                                        break;
                                    default:
                                        break;

                                }
                            }
                        }
                    }
                };

        /**
         * Passing true registers the observer and false unregisters it. setObserverGlobal calls
         * register exactly once for each new MsgObserver.
         */
        public void registerIncomingMessageObserver() {
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mIncomingMessageObserver, true);
        }

        public void unRegisterIncomingMessageObserver(){
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mIncomingMessageObserver, false);
        }

        private void sendSysNotification(SystemNotice sn){
            IMNotifier.getInstance().onNewNotice(sn);
        }
    }

}
