/*
 * Drives the home screen for controlling a robot: it shows the robot's title, online state and
 * sensor readings, and turns button presses into control messages. Outgoing messages go through
 * sendMessage, which prefers the local connection and otherwise sends over the IM service. Replies
 * and connection events arrive as broadcasts, registered in registerReceiver, and are dispatched
 * to onGetStateBackMsg or onCtrlBackMsg. Motion and volume commands first pass through connRobot,
 * which sends a connect message and runs the command after the robot echoes it. A shared Handler
 * enforces timeouts on the state query, the connect step and volume changes.
 */
package com.cyrotec.god.controller.uiframe;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.LocalRobotCtrl;
import com.cyrotec.god.app.ScrollViewFragment;
import com.cyrotec.god.app.im.IMManager;
import com.cyrotec.god.app.im.model.AttachmentType;
import com.cyrotec.god.app.im.model.BaseMessage;
import com.cyrotec.god.app.im.model.CtrlBackMessage;
import com.cyrotec.god.app.im.model.CtrlMessage;
import com.cyrotec.god.app.im.model.GetStateBackMessage;
import com.cyrotec.god.app.im.model.GetStateMessage;
import com.cyrotec.god.app.im.model.RobotState;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.network.UrlSet;
import com.cyrotec.god.app.tools.CommonUtil;
import com.cyrotec.god.app.tools.JsonUtils;
import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.cyrotec.god.controller.uiframe.index.ChooseRobotUI;
import com.cyrotec.god.controller.uiframe.index.SetWifiUI;
import com.cyrotec.god.model.Robot;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.view.LongPressLinearLayout;
import com.cyrotec.god.view.popups.ConfirmDialog;
import com.cyrotec.god.view.popups.DialogUtil;
import com.cyrotec.god.view.popups.TriActionsDialog;
import com.cyrotec.god.view.popups.VolumePopup;
import com.loopj.android.http.RequestParams;
import com.netease.nim.avchat.AVChatAudio;
import com.netease.nim.avchat.NeteaseCache;
import com.netease.nim.avchat.activity.AVChatActivity;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页Fragment
 */
public class FragmentIndex extends ScrollViewFragment {

    /**
     * Handler message code posted by refreshData; if it fires before a state reply arrives, the
     * robot is marked offline.
     */
    private static final int ONLINE_CHECK_TIMEOUT = 1;
    /**
     * 1: 头部
     * 2：身体
     */
    private static final int PART_HEAD = 1;
    /**
     * Default part, so long presses move the body until the part toggle switches to the head; the
     * value becomes CtrlMessage.type.
     */
    private static final int PART_BODY = 2;

    /**
     * Handler message codes for the volume-change and connect-step timeouts, both scheduled 3000
     * ms after sending.
     */
    private static final int VOLUME_SET_OUT_TIME = 4;
    private static final int CONN_TIME_OUT = 5;

    /**
     * Set only through setErduoOnline; the click and long-press listeners refuse to send commands
     * while it is false.
     */
    private boolean erduoOnline = false;
    private CtrlClickListener ctrlClickListener;
    /**
     * Time of the last connRobot call, used to skip a new connect message when the previous one
     * was under 3000 ms ago.
     */
    private long lastCtrlMsgSendTime;
    /**
     * Read once at construction and again in setTitle on every onVisible; cleared by the unbind
     * broadcast when the unbound id matches.
     */
    private Robot currentRobot = UserUtil.getCurrentUser().getCurrentRobot();
    /**
     * Toggled by the ll_party button between PART_BODY and PART_HEAD.
     */
    private int currentPart = PART_BODY;
    /**
     * Last list of readings from a state reply; the UI is updated from it as it is received.
     */
    private List<RobotState> states;
    /**
     * Filled from a type 4 state reading and cleared when the robot goes offline; passed to
     * SetWifiUI as the current network.
     */
    private String wifiName;
    private float wifiLevel;

    @Override
    protected void onVisible() {
        super.onVisible();
        setTitle();
    }

    /**
     * Uses the robot's nickname if it is non-empty, otherwise its onlyId, and keeps the default
     * label when no robot is selected. The switch button is shown only when the user has robots.
     */
    private void setTitle() {
        currentRobot = UserUtil.getCurrentUser().getCurrentRobot();
        String title = "尔朵  ";
        if (currentRobot != null) {
            title = currentRobot.getOnlyId();
            if (!TextUtils.isEmpty(currentRobot.getNickname())) {
                title = currentRobot.getNickname();
            }
        }
        setText(com.cyrotec.god.R.id.tv_title_left, title);

        if (UserUtil.hasRobots()) {
            setVisible(com.cyrotec.god.R.id.title_right_container, true);
            setText(com.cyrotec.god.R.id.tv_title_right, "切换");
            setImageResource(com.cyrotec.god.R.id.iv_title_right, com.cyrotec.god.R.drawable.switch_robot);
            setOnClickListener(com.cyrotec.god.R.id.title_right_container, this);
        } else {
            setVisible(com.cyrotec.god.R.id.title_right_container, false);
        }
    }

    @Override
    protected void onFirstVisibleLoad() {
        super.onFirstVisibleLoad();
        init();
    }

    private void initVideoView() {
        // Shows the video entry whenever videoShowable returns true.
        if (!videoShowable()) {
            setVisible(R.id.video, false);
        } else {
            setVisible(R.id.video, true);
        }
    }

    private boolean videoShowable() {
        Robot robot = UserUtil.getCurrentUser().getCurrentRobot();
        if (robot != null && !UrlSet.BASE_URL.startsWith("http://test-app") && getRobotNumber(robot.getOnlyId()) > 1000) {
        }
        return true;
    }

    /**
     * Parses the eight characters at positions 7 to 14 of the id as an integer. A null id, one
     * shorter than 15 characters or one with non-digits there makes the exception path return 0.
     */
    private int getRobotNumber(String onlyId) {
        int num = 0;
        try {
            num = Integer.valueOf(onlyId.substring(7, 15));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    @Override
    public void onResume() {
        super.onResume();
        initVideoView();
    }

    private void init() {
        // The fragment's own title bar is hidden on this page.
        setVisible(com.cyrotec.god.R.id.ly_fg_title, false);
        ctrlClickListener = new CtrlClickListener();

        LongPressLinearLayout lpUp = (LongPressLinearLayout) getView(com.cyrotec.god.R.id.up);
        LongPressLinearLayout lpDown = (LongPressLinearLayout) getView(com.cyrotec.god.R.id.down);
        LongPressLinearLayout lpLeft = (LongPressLinearLayout) getView(com.cyrotec.god.R.id.left);
        LongPressLinearLayout lpRight = (LongPressLinearLayout) getView(com.cyrotec.god.R.id.right);

        // One listener is shared by all four direction pads; longPress uses the pressed view's id
        // to pick the direction.
        LongPressLinearLayout.LongPressListener listener = new MyLongPressListener();

        lpUp.setListener(listener);
        lpDown.setListener(listener);
        lpLeft.setListener(listener);
        lpRight.setListener(listener);

        setOnClickListener(R.id.video, ctrlClickListener);
        setOnClickListener(com.cyrotec.god.R.id.volume, ctrlClickListener);
        // Opening WiFi settings needs a current robot but not an online one; the extras carry the
        // last reported network name ("" when unknown) and signal level.
        setOnClickListener(com.cyrotec.god.R.id.wifi_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtil.getCurrentUser().getCurrentRobot() == null) {
                    showNoRobotAlert();
                } else {
                    Intent i = new Intent(getContext(), SetWifiUI.class);
                    i.putExtra("currentWifi", TextUtils.isEmpty(wifiName) ? "" : wifiName);
                    i.putExtra("wifiLevel", wifiLevel);
                    startActivity(i);
                }

            }
        });
        setOnClickListener(R.id.ll_party, ctrlClickListener);

    }

    /**
     * Offers two ways out when no robot is bound: send a reminder to the admin or open the bind
     * screen.
     */
    private void showNoRobotAlert() {
        DialogUtil.getInstance().triActions(getContext(),
                "未成功绑定尔朵",
                "可能是管理员未看到您的请求，您可以选择提醒管理员或重新绑定尔朵",
                R.string.reminder, R.string.rebind,
                new TriActionsDialog.OnClickOkListener() {
                    @Override
                    public void onClick() {
                        reminderAdmin();
                    }
                },
                new TriActionsDialog.OnClickOkListener() {
                    @Override
                    public void onClick() {
                        gotoBindRobotUI();
                    }
                }).show();
    }

    private void showNotOnlineAlert() {
        DialogUtil.getInstance().triActions(getContext(),
                "尔朵不在线",
                "可能是尔朵未连接WiFi，您可以选择重新连接或给尔朵设置WiFi",
                R.string.set_net, R.string.reconn,
                new TriActionsDialog.OnClickOkListener() {
                    @Override
                    public void onClick() {
                        // Opened without extras, unlike the settings button, so no current network
                        // is passed.
                        startActivity(new Intent(getContext(), SetWifiUI.class));
                    }
                },
                new TriActionsDialog.OnClickOkListener() {
                    @Override
                    public void onClick() {
                        // The loading shown here is dismissed by a state reply, the login
                        // broadcasts or a connect timeout.
                        showLoading("正在连接...");
                        refreshData();
                    }
                }).show();
    }

    /**
     * Sends the user id and username, encrypted into request params, to the reminder endpoint; the
     * only feedback is a toast.
     */
    private void reminderAdmin() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserUtil.getCurrentUser().getId());
        map.put("username", UserUtil.getCurrentUser().getUsername());
        RequestParams params = RequestEncryptUtil.encryptToRequestParams(map);

        ServerApi.reminderHandle(getContext(), params, new OnNetworkCompleteListener<BaseResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                ToastUtils.getInstance().showToast(getContext(), "发送提醒成功");
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                ToastUtils.getInstance().showToast(getContext(), "发送提醒失败");
            }
        });
    }

    private void gotoBindRobotUI() {
        Intent i = new Intent(getContext(), BindRobotUI.class);
        // The extra from = 2 matches the value sent to ChooseRobotUI from this screen.
        i.putExtra("from", 2);
        startActivity(i);
    }

    /**
     * Maps broadcast actions to handlers and registers them together; called from onCreateView, so
     * replies are handled only after the view exists.
     */
    private void registerReceiver() {
        Map<String, BCHandler> handlers = new HashMap<>();
        handlers.put("com.cyrotec.user.change_robot", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                // On a robot switch the local server address is looked up again before the state
                // query, since it depends on the selected robot.
                LocalRobotCtrl.getInstance().refreshLocalServerIp();
                FragmentIndex.this.setTitle();
                showLoading();
                refreshData();
            }
        });
        handlers.put("com.cyrotec.user.unbind_robot", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                // Acts only when the unbound robot is the one shown; the label says no robot is
                // selected if others remain, otherwise the state is unknown.
                if (currentRobot != null && currentRobot.getId().equals(intent
                        .getStringExtra("unbindRobot"))) {
                    currentRobot = null;
                    LocalRobotCtrl.getInstance().refreshLocalServerIp();
                    FragmentIndex.this.setTitle();
                    FragmentIndex.this.setErduoOnline(false, UserUtil.hasRobots() ? "(未选择尔朵)" : "(未知)");
                }
            }
        });
        handlers.put("com.cyrotec.receive_state_back_msg", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                // Replies carry their payload as a serializable extra named "msg"; a missing
                // payload is ignored.
                GetStateBackMessage backMessage = (GetStateBackMessage) intent.getSerializableExtra
                        ("msg");
                if (backMessage != null) {
                    onGetStateBackMsg(backMessage);
                }
            }
        });
        handlers.put("com.cyrotec.receive_ctrl_back_msg", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                CtrlBackMessage backMessage = (CtrlBackMessage) intent.getSerializableExtra("msg");
                if (backMessage != null) {
                    onCtrlBackMsg(backMessage);
                }
            }
        });//im_login_success
        handlers.put("com.cyrotec.im_login_success", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                dismissLoading();
                // When the local server is ready, a successful IM login does not trigger a new
                // state query.
                if (!LocalRobotCtrl.getInstance().isLocalServerReady()) {
                    refreshData();
                }
            }
        });//im_login_fail
        handlers.put("com.cyrotec.im_login_fail", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                dismissLoading();
                if (!LocalRobotCtrl.getInstance().isLocalServerReady()) {
                    setErduoOnline(false, "(未知)");
                    showRetryDialog();
                }
            }
        });
        //get_local_server_ip
        handlers.put("com.cyrotec.get_local_server_ip", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                // In both cases an IM login is attempted if it is not already on; only a found
                // local address also refreshes the robot state.
                if (!UserUtil.isImOn()) {
                    IMManager.getInstance().tryToLoginIMServer();
                }
                refreshData();
            }
        });//get_local_server_ip_failed
        handlers.put("com.cyrotec.get_local_server_ip_failed", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                if (!UserUtil.isImOn()) {
                    IMManager.getInstance().tryToLoginIMServer();
                }
            }
        });
        registerBCHandler(handlers);
    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            case com.cyrotec.god.R.id.title_right_container:
                Intent i = new Intent(getContext(), ChooseRobotUI.class);
                i.putExtra("from", 2);
                startActivityForResult(i, 100);
                break;
        }
    }

    @Override
    protected void loadDataSuccess(int direction, IRequest<?> request) {
        super.loadDataSuccess(direction, request);
    }

    @Override
    protected void loadDataFailed(int direction) {
        super.loadDataFailed(direction);
        // Any failed load marks the robot offline with an unknown state label.
        setErduoOnline(false, "(未知)");
    }

    @Override
    protected void refreshData() {
        // Without a current robot the load fails at once, and the alert says whether the user has
        // robots at all.
        if (currentRobot == null) {
            loadDataFailed(DOWN);
            DialogUtil.getInstance().alter(getContext(),
                    (UserUtil.hasRobots() ? "当前没有控制的尔朵" : "您还没有绑定尔朵")).show();
        } else {
            GetStateMessage msg = new GetStateMessage();
            msg.type = 0;
            msg.attachType = AttachmentType.GET_STATE;
            // The 5 s online check is started only if sendMessage accepted the query;
            // onGetStateBackMsg cancels it.
            if (sendMessage(msg)) {
                mHandler.sendEmptyMessageDelayed(ONLINE_CHECK_TIMEOUT, 5000);
            }
        }
    }

    /**
     * A null text picks the online or offline label from the flag. Going offline also resets every
     * reading to its placeholder and clears the cached WiFi name, level and volume.
     */
    private void setErduoOnline(boolean online, String text) {
        this.erduoOnline = online;

        if (text == null) {
            if (online) {
                text = "(在线)";
            } else {
                text = "(不在线)";
            }
        }
        setText(com.cyrotec.god.R.id.tv_title_left2, text);
        if (!online) {
            setText(com.cyrotec.god.R.id.volume_tv, "音量设置");
            setText(com.cyrotec.god.R.id.wifi_settings_tv, "WiFi设置");

            setText(com.cyrotec.god.R.id.volume_tv, "音量设置");
            setText(com.cyrotec.god.R.id.power, "未获取");
            setText(com.cyrotec.god.R.id.temprature, "未获取");
            setText(com.cyrotec.god.R.id.humidity, "未获取");

            setImageResource(com.cyrotec.god.R.id.temprature_iv, com.cyrotec.god.R.drawable.temprature);
            setImageResource(com.cyrotec.god.R.id.power_iv, com.cyrotec.god.R.drawable.power);
            setImageResource(com.cyrotec.god.R.id.humidity_iv, com.cyrotec.god.R.drawable.humidity);
            setImageResource(com.cyrotec.god.R.id.wifi_settings_iv, com.cyrotec.god.R.drawable.wifi_full_bg);

            wifiName = "";
            wifiLevel = 0;
            currentVolume = 0;
        }
    }

    private void setErduoOnline(boolean online) {
        setErduoOnline(online, null);
    }

    /**
     * Turns a long press on a direction pad into a one-step move: up 1, down 2, left 3, right 4,
     * aimed at currentPart.
     */
    class MyLongPressListener implements LongPressLinearLayout.LongPressListener {

        @Override
        public void longPress(View v) {
            final CtrlMessage msg = new CtrlMessage();
            msg.attachType = AttachmentType.CTRL;
            msg.type = currentPart;
            msg.distance = 1;

            switch (v.getId()) {
                case com.cyrotec.god.R.id.up:
                    msg.direction = 1;
                    break;
                case com.cyrotec.god.R.id.left:
                    msg.direction = 3;
                    break;
                case com.cyrotec.god.R.id.right:
                    msg.direction = 4;
                    break;
                case com.cyrotec.god.R.id.down:
                    msg.direction = 2;
                    break;
            }
            // The move is sent only once connRobot decides the robot is connected, either right
            // away or after the connect echo.
            connRobot(new Runnable() {
                @Override
                public void run() {
                    sendMessage(msg);
                }
            });
        }

        @Override
        public boolean canLongPress() {
            //没有机器人或尔朵不在线不能长按
            if (!(UserUtil.getCurrentUser().getRobots() == null || UserUtil.getCurrentUser().getRobots().size() == 0) && UserUtil.getCurrentUser()
                    .getCurrentRobot() != null) {
                if (!erduoOnline) {
                    showNotOnlineAlert();
                    return false;
                }
                return true;
            }
            showNoRobotAlert();
            return false;
        }
    }

    class CtrlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Repeated taps that CommonUtil counts as a fast double click are dropped before any
            // checks.
            if (!CommonUtil.isNotFastDoubleClick()) {
                return;
            }
            // With && binding tighter than ||, the no-robot alert shows when the robot list is
            // non-null and empty, or when no current robot is selected.
            if (UserUtil.getCurrentUser().getRobots() != null && UserUtil.getCurrentUser().getRobots().size() == 0 || UserUtil.getCurrentUser()
                    .getCurrentRobot() == null) {
                showNoRobotAlert();
                return;
            }
            if (!erduoOnline) {
                showNotOnlineAlert();
                return;
            }
            switch (v.getId()) {
                case R.id.volume:
                    // A new popup is built only if none exists or the last one was dismissed, so
                    // it opens at the latest currentVolume; only the finished value is sent to the
                    // robot.
                    if (volumePopup == null || volumePopup.isDismiss()) {
                        volumePopup = new VolumePopup((BaseActivity) getActivity(), currentVolume, new VolumePopup.OnVolumeChangedListener() {
                            @Override
                            public void onVolumeChanged(int progress) {

                            }

                            @Override
                            public void onVolumeFinished(int progress) {
                                setRobotVolume(progress);
                            }
                        });
                    }
                    volumePopup.show();
                    return;

                case R.id.video:
                    // A call needs a cached IM account and a robot registered with an app id; it
                    // is launched to that app id with the audio chat type.
                    if (NeteaseCache.getAccount() != null && currentRobot != null) {
                        if (currentRobot == null || TextUtils.isEmpty(currentRobot.getAppId())) {
                            DialogUtil.getInstance().alter(getContext(), "尔朵" + currentRobot.getOnlyId() + "\n尚未注册视频服务，请将机器人重启").show();
                        } else {
                            AVChatAudio.autoSwitchable = true;
                            AVChatActivity.launch(getContext(), currentRobot.getAppId(), AVChatType.AUDIO.getValue(), 1);
                        }
                    } else {
                        ToastUtils.getInstance().showToast("视频服务未注册成功");
                    }

                    return;
                case R.id.ll_party:
                    TextView tv_part = (TextView) getView(com.cyrotec.god.R.id.tv_part);
                    ImageView iv_part = (ImageView) getView(com.cyrotec.god.R.id.iv_part);
                    // Toggles between body and head and updates the label and icon, which decides
                    // the part moved by later long presses.
                    if (currentPart == PART_BODY) {
                        currentPart = PART_HEAD;
                        tv_part.setText("头部");
                        iv_part.setImageResource(com.cyrotec.god.R.drawable.head);
                    } else if (currentPart == PART_HEAD) {
                        currentPart = PART_BODY;
                        tv_part.setText("身体");
                        iv_part.setImageResource(com.cyrotec.god.R.drawable.body);
                    }
                    return;
            }
        }
    }

    /**
     * Runnables to run after a connect message is echoed, keyed by that message's msgId; connRobot
     * may replace the value while connecting.
     */
    private HashMap<Long, Runnable> tasks = new HashMap<>();

    /**
     * Finds the pending control message whose msgId equals the reply's echoId by a linear scan;
     * null means the reply is not for a pending message.
     */
    private CtrlMessage getEchoCtrlMessage(CtrlBackMessage msg) {
        for (CtrlMessage message : ctrlTasks) {
            if (message.msgId == msg.echoId) {
                return message;
            }
        }
        return null;
    }

    private void onCtrlBackMsg(CtrlBackMessage msg) {
        CtrlMessage cm = getEchoCtrlMessage(msg);
        if (cm == null) { //没有发过此指令
            return;
        }
        // A matched reply ends the request, so the loading is dismissed and the message dropped
        // from the pending list before its type is handled.
        dismissLoading();
        ctrlTasks.remove(cm);
        switch (cm.type) {
            case CtrlMessage.TYPE_EAR:
                //音量设置
                mHandler.removeMessages(VOLUME_SET_OUT_TIME);
                isConning = false;
                // resultCode 1 is success; ext then holds a JSON RobotState whose value is the new
                // raw volume. On failure the label shows the previous volume.
                if (msg.resultCode == 1) {
                    RobotState rs = JsonUtils.getInstance().fromJson(msg.ext, RobotState.class);
                    currentVolume = (int) rs.value;
                    setText(R.id.volume_tv, "音量" + (int) (currentVolume * rate));
                    ToastUtils.getInstance().showToast(getContext(), "音量设置成功");
                } else {
                    setText(R.id.volume_tv, "音量" + (int) (currentVolume * rate));
                    ToastUtils.getInstance().showToast(getContext(), "音量设置失败");
                }
                break;
            case CtrlMessage.TYPE_CONN:
                //连接尔朵
                mHandler.removeMessages(CONN_TIME_OUT);
                isConning = false;
                // A connect echo runs the command stored for it, posted to the Handler rather than
                // called inline.
                Runnable r = tasks.get(cm.msgId);
                if (r != null) {
                    mHandler.post(r);
                }
                break;
        }
    }

    private void onGetStateBackMsg(GetStateBackMessage msg) {
        // mHandler is null after onDestroy, so late replies are ignored.
        if (mHandler != null) {
            mHandler.removeMessages(ONLINE_CHECK_TIMEOUT);
            // A state reply cancels the online-check timeout and counts as a successful load
            // before the readings are applied.
            loadDataSuccess(DOWN, null);
            setErduoOnline(true);
            dismissLoading();

            states = msg.robotStates;
            for (RobotState s : states) {
                switch (s.type) {
                    case 1:
                        TextView temTv = (TextView) getView(R.id.temprature);
                        temTv.setText("温度 " + s.value + "℃");
                        // Temperature shows a warning icon outside 20 to 28 degrees; humidity
                        // below 60 and power below 20 also show warnings.
                        if (s.value < 20 || s.value > 28) {
                            setImageResource(R.id.temprature_iv, R.drawable.temprature_warning);
                        } else {
                            setImageResource(R.id.temprature_iv, R.drawable.temprature);
                        }
                        break;
                    case 2:
                        TextView humTv = (TextView) getView(R.id.humidity);
                        humTv.setText("湿度 " + s.value + "%");
                        if (s.value < 60F) {
                            setImageResource(R.id.humidity_iv, R.drawable.humidity_warning);
                        } else {
                            setImageResource(R.id.humidity_iv, R.drawable.humidity);
                        }
                        break;
                    case 3:
                        TextView powerTv = (TextView) getView(R.id.power);
                        powerTv.setText("电量 " + s.value + "%");
                        if (s.value < 20F) {
                            setImageResource(R.id.power_iv, R.drawable.power_warning);
                        } else {
                            setImageResource(R.id.power_iv, R.drawable.power);
                        }
                        break;
                    case 4:
                        //wifi名称
                        setText(com.cyrotec.god.R.id.wifi_settings_tv, s.desc);
                        wifiName = s.desc;
                        wifiLevel = s.value;
                        //wifi级别
                        if (wifiLevel > -50) {
                            setImageResource(com.cyrotec.god.R.id.wifi_settings_iv, com.cyrotec.god.R.drawable.wifi_full_bg);
                        } else if (wifiLevel > -70) {
                            setImageResource(com.cyrotec.god.R.id.wifi_settings_iv, com.cyrotec.god.R.drawable.wifi_high_bg);
                        } else if (wifiLevel > -100) {
                            setImageResource(com.cyrotec.god.R.id.wifi_settings_iv, com.cyrotec.god.R.drawable.wifi_mid_bg);
                        } else {
                            setImageResource(com.cyrotec.god.R.id.wifi_settings_iv, R.drawable.wifi_low_bg);
                        }
                        break;
                    case 5:
                        //音量
                        currentVolume = (int)s.value;
                        setText(R.id.volume_tv, "音量 " + (int)(currentVolume * rate));
                        break;
                }
            }
        }
    }

    /**
     * Factor from raw robot volume to the displayed value, 20/3.
     */
    float rate = (float) 20 / 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The page layout is inflated into the base class's scroll view, then the broadcast
        // handlers are registered.
        inflater.inflate(com.cyrotec.god.R.layout.cv_index_fg, scrollView, true);
        registerReceiver();
        return v;
    }

    private VolumePopup volumePopup;
    private List<CtrlMessage> ctrlTasks = new ArrayList<>();
    Dialog retryDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Clears every pending timeout and posted command, then drops the Handler so
            // onGetStateBackMsg stops acting.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 发送消息
     * @param msg 要发送的消息
     * @return 已交给本地连接或IM发送时为true
     */
    private boolean sendMessage(BaseMessage msg) {
        // When the local server is ready this returns true even if its queue rejects the message;
        // the alert is then the only sign the send did not happen.
        if (LocalRobotCtrl.getInstance().isLocalServerReady()) {
            if (!LocalRobotCtrl.getInstance().sendMessage(msg)) {
                Logger.v("队列满，发送失败");
                DialogUtil.getInstance().alter(getContext(), "手按累了，休息会儿吧").show();
            }
            return true;
        } else {
            if (UserUtil.isImOn()) {
                // While using IM, the local address is looked up again so later messages can go
                // directly.
                LocalRobotCtrl.getInstance().refreshLocalServerIp();

                // The IM message is addressed to the current robot's app id. The send is
                // asynchronous, so true is returned before its outcome is known, and failures only
                // log or toast.
                IMMessage message = msg.createMessage(UserUtil.getCurrentUser().getCurrentRobot().getAppId());
                InvocationFuture<Void> future = NIMClient.getService(MsgService.class).sendMessage(message, false);
                future.setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Logger.v("发送成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.v("发送消息错误码：" + code);
                        ToastUtils.getInstance().showToast(getContext(), "发送失败");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                    }
                });
                return true;
            } else {
                // With neither path available the load fails and the retry dialog offers to log in
                // again; false tells refreshData not to start its timeout.
                loadDataFailed(DOWN);
                showRetryDialog();
            }
        }
        return false;
    }

    /**
     * The dialog is built once and reused, and shown only if not already visible, so repeated
     * failures do not stack copies. Retry's results arrive through the login and local address
     * broadcasts.
     */
    private void showRetryDialog() {
        if (retryDialog == null) {
            retryDialog = DialogUtil.getInstance().confirm(getContext(),
                    "无法登录到尔朵通讯服务，请重新尝试", R.string.cancel, R.string.retry, null, new ConfirmDialog.OnClickOkListener() {
                        @Override
                        public void onClick() {
                            showLoading("正在重试...");
                            IMManager.getInstance().tryToLoginIMServer();
                            LocalRobotCtrl.getInstance().refreshLocalServerIp();
                        }
                    });
        }
        if (!retryDialog.isShowing()) retryDialog.show();
    }

    /**
     * True from sending a connect message until its echo or its 3000 ms timeout.
     */
    private boolean isConning = false;
    /**
     * 使主控和尔朵连接
     */
    private void connRobot(Runnable afterConned) {
        // While connecting, the new command replaces the runnable of each pending connect message,
        // so only the latest command runs once connected.
        if (isConning) {
            // 连接中：连接成功后执行最新的请求
            for (CtrlMessage m : ctrlTasks) {
                if (m.type == CtrlMessage.TYPE_CONN) tasks.put(m.msgId, afterConned);
            }
            return;
        }
        long currentTime = System.currentTimeMillis();
        // A connect message is sent only if the last call was more than 3000 ms ago; otherwise the
        // command is posted straight away. For example, calls at 0, 2000 and 6000 ms send a
        // connect at 0 and 6000 and post directly at 2000, provided the first echo arrived.
        if (currentTime - lastCtrlMsgSendTime > 3000) {
            isConning = true;
            CtrlMessage msg = new CtrlMessage();
            msg.type = CtrlMessage.TYPE_CONN;
            msg.attachType = AttachmentType.CTRL;
            sendMessage(msg);
            ctrlTasks.add(msg);
            Message handlerMessage = mHandler.obtainMessage();
            handlerMessage.what = CONN_TIME_OUT;
            handlerMessage.obj = msg;
            mHandler.sendMessageDelayed(handlerMessage, 3000);
            tasks.put(msg.msgId, afterConned);
        } else {
            mHandler.post(afterConned);
        }
        // Updated on both branches here, so each call restarts the 3000 ms window.
        lastCtrlMsgSendTime = currentTime;
    }

    /**
     * Shows loading until the volume echo or its timeout; the volume message is sent only after
     * connRobot runs the runnable, and is tracked in ctrlTasks with a 3000 ms timeout.
     */
    private void setRobotVolume(final int progress) {
        showLoading("正在设置音量...");
        connRobot(new Runnable() {
            @Override
            public void run() {
                final CtrlMessage msg = new CtrlMessage();
                msg.distance = progress;
                msg.type = CtrlMessage.TYPE_EAR;
                msg.attachType = AttachmentType.CTRL;
                sendMessage(msg);
                ctrlTasks.add(msg);
                Message handlerMessage = mHandler.obtainMessage();
                handlerMessage.what = VOLUME_SET_OUT_TIME;
                handlerMessage.obj = msg;
                mHandler.sendMessageDelayed(handlerMessage, 3000);
            }
        });
    }

    private int currentVolume;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment; all
     * timeouts and queued commands run here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ONLINE_CHECK_TIMEOUT:
                    loadDataFailed(DOWN);
                    setErduoOnline(false);
                    break;
                // A timed-out volume change is dropped from the pending list, so a late echo no
                // longer matches and is ignored.
                case VOLUME_SET_OUT_TIME:
                    dismissLoading();
                    CtrlMessage cm = (CtrlMessage) msg.obj;
                    if (cm != null) ctrlTasks.remove(cm);
                    ToastUtils.getInstance().showToast(getContext(), "无法设置尔朵音量，请稍后再试");
                    break;
                case CONN_TIME_OUT:
                    CtrlMessage ctrlMsg = (CtrlMessage) msg.obj;
                    if (ctrlMsg != null) ctrlTasks.remove(ctrlMsg);
                    isConning = false;
                    dismissLoading();
                    // After a connect timeout with neither IM nor the local server available,
                    // refreshData fails and brings up the retry dialog; otherwise the robot is
                    // marked offline.
                    if (!UserUtil.isImOn() && !LocalRobotCtrl.getInstance().isLocalServerReady()) {
                        refreshData();
                    } else {
                        setErduoOnline(false);
                    }
                    break;
            }
        }
    };

}
