/*
 * Checks how the app reacts to IM traffic, using ImServerStandIn to push custom messages into the
 * IM client, read the messages it sent and change its online status. logInToIm registers a local
 * broadcast receiver that records the actions it hears into heard, logs in to the app, and
 * advances the main looper until UserUtil reports IM on. push wraps a type and an ext string into
 * the JSON body that each test sends. The tests then check the home screen's robot state, the
 * broadcasts and notifications for system notices, and the conflict screen after a kick-out.
 */
package com.cyrotec.god;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.ConflictUI;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.ImServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ImTest extends AppTest {

    private static final String ROBOT = "CYTED1700001003", ROBOT_IM = "erduo1003"; // not on the local network
    private static final String REQUEST = "com.cyrotec.receive_request_ctrl", AGREE = "com.cyrotec.receive_request_ctrl_agree",
            PHOTO = "com.cyrotec.receive_robot_photo_msg", UNBIND = "com.cyrotec.user.unbind_robot", IM_ON = "com.cyrotec.im_login_success";
    /**
     * Filled in the order broadcasts arrive, so one test can assert their sequence as a list;
     * heard belongs to the test instance.
     */
    private final List<String> heard = new ArrayList<String>();

    /** Logs in to the app, then lets the clock run until the app is logged in to IM; keeps the broadcasts heard. */
    private MainUI logInToIm(String phone, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Registered before logging in, so broadcasts sent during log-in are caught; with no
        // actions given, the filter lists none and matches nothing.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        MainUI main = logInToMain(phone);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // getIMInfo answers 2018, the app asks later
                return UserUtil.isImOn();
            }
        });
        // The IM account is the app's phone number prefixed with "god".
        assertEquals("god" + phone, NIMClient.getCurrentAccount());
        return main;
    }

    private static void push(String from, int type, String ext) {
        // ext is passed through Gson as a string, so it travels as a quoted JSON string inside the
        // outer object; for example ext {"type":1} becomes "ext":"{\"type\":1}".
        ImServerStandIn.receiveCustomMessage(from, "{\"type\":" + type + ",\"ext\":" + new Gson().toJson(ext) + "}");
    }

    @Test
    public void robotAnswersByImOnTheHomeScreen() {
        MainUI main = logInToIm(newMember(ROBOT, true));
        // The last message the client sent after logging in must be addressed to the robot's IM
        // account.
        IMMessage sent = ImServerStandIn.sentMessages().get(ImServerStandIn.sentMessages().size() - 1);
        assertEquals(ROBOT_IM, sent.getSessionId());
        // A type-10 message carries robot states; by the assertions below, state type 1 fills the
        // temperature, 24.5 giving "温度 24.5℃", and type 3 fills the power, 80 giving "电量 80.0%".
        push(ROBOT_IM, 10, "{\"robotStates\":[{\"type\":1,\"value\":24.5},{\"type\":3,\"value\":80}]}");
        waitForMatch(main, R.id.temprature, "温度 24.5℃");
        assertEquals("电量 80.0%", text(main, R.id.power));
        assertEquals("(在线)", text(main, R.id.tv_title_left2));
        push("god" + newPhone(), 10, "{\"robotStates\":[{\"type\":1,\"value\":30}]}"); // not the robot: ignored
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("温度 24.5℃", text(main, R.id.temprature));
        int sentBefore = ImServerStandIn.sentMessages().size();
        push(ROBOT_IM, 9, "{\"type\":1}"); // a state request is answered to whoever asked
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // sentBefore marks where new messages begin, so the first reply can be read at
                // that index.
                return ImServerStandIn.sentMessages().size() > sentBefore;
            }
        });
        assertEquals(ROBOT_IM, ImServerStandIn.sentMessages().get(sentBefore).getSessionId());
    }

    @Test
    public void systemNoticesNotifyAndBroadcastByKind() {
        String admin = session(newMember(ROBOT, true), "abc123"), member = newAccount("abc123");
        // The member binds and the admin agrees before the member logs in, so the member starts
        // with the robot.
        call(session(member, "abc123"), "bindRobot", "robotOnlyId", ROBOT, "relationship", "爷爷");
        call(admin, "agreeOrIgnoreRequest", "urshipId", idOf(call(admin, "requestCtrls"), member), "confirm", "1");
        MainUI main = logInToIm(member, REQUEST, AGREE, PHOTO, UNBIND);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true); // the host reports no running task
        String robotId = UserUtil.getCurrentUser().getCurrentRobot().getId();
        // The admin removes the member's relationship before the notices arrive, which the later
        // checks on the robot list depend on.
        call(admin, "delRelationship", "robotId", robotId, "relationshipId", idOf(call(admin, "robotsfamily", "robotId", robotId), member));
        push(ROBOT_IM, 5, "{\"noticeType\":1,\"title\":\"假通知\"}"); // only the system account sends notices
        // Four notices from the system account, noticeType 1, 5, 2 and 6, are expected to yield
        // one broadcast each, in the order asserted below.
        for (String n : new String[]{"1", "5", "2", "6"}) {
            push("ermu_system", 5, "{\"noticeType\":" + n + ",\"title\":\"通知" + n + "\",\"ext\":\"" + robotId + "\"}");
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly four: the notice from ROBOT_IM must add nothing.
                return heard.size() == 4;
            }
        });
        assertEquals(Arrays.asList(REQUEST, AGREE, PHOTO, UNBIND), heard);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per system notice; the notification with id 1 carries the first
        // notice's title.
        assertEquals(4, shadowOf(notifications).getAllNotifications().size());
        assertEquals("通知1", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
        assertNull(UserUtil.getCurrentUser().getCurrentRobot()); // the removed relationship drops the robot
        assertEquals(0, UserUtil.getCurrentUser().getRobots().size());
        assertEquals("(未知)", text(main, R.id.tv_title_left2));
    }

    @Test
    public void kickOutOpensConflictToLogInAgainOrLogOut() {
        logInToIm(newMember(ROBOT, true), IM_ON);
        // Cleared after log-in so that the IM_ON awaited next can only come from logging in again.
        heard.clear();
        // A kick-out opens ConflictUI; its log-in button brings IM back, while after a second
        // kick-out its log-out button returns to LoginUI with no IM account.
        ImServerStandIn.changeOnlineStatus(StatusCode.KICKOUT);
        click(start(ConflictUI.class, waitForStarted(ConflictUI.class)).findViewById(R.id.btn_login));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard.contains(IM_ON);
            }
        });
        ImServerStandIn.changeOnlineStatus(StatusCode.KICKOUT);
        click(start(ConflictUI.class, waitForStarted(ConflictUI.class)).findViewById(R.id.btn_logout));
        waitForStarted(LoginUI.class);
        assertNull(NIMClient.getCurrentAccount());
    }
}
