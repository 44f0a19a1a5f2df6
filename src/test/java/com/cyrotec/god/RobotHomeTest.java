/*
 * Tests the robot home tab against the robot and IM server the tests control. The app reaches the
 * robot on the local network when it answers there, and otherwise through IM custom messages. The
 * tests count messages sent through ImServerStandIn from a mark, answer them with reply() using
 * the message's msgId as echoId, and then read the home's texts and icons. Three cases are
 * covered: a robot at home, a robot that is away and then offline, and an account still waiting
 * for its admin.
 */
package com.cyrotec.god;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrotec.god.app.im.model.MyMsgAttachment;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.avchat.activity.AVChatActivity;
import com.netease.nimlib.sdk.ImServerStandIn;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The robot home: FragmentIndex, the first tab of MainUI. */
public class RobotHomeTest extends AppTest {

    @Test
    public void robotAtHomeShowsItsStateAndTakesControl() {
        String phone = newAccount("abc123");
        bind(phone, ROBOT_1);
        // The volume scale runs to 15, so 9 is shown as 60 (9 × 100 / 15). A tap at the bar's end
        // sets 15, which is shown as 100.
        robot.setVolume(9);
        MainUI home = home(phone, true);
        waitForText(home, R.id.tv_title_left2, "(在线)");
        assertEquals("温度 24.5℃ 湿度 55.0% 电量 80.0% HomeWiFi 音量 60", text(home, R.id.temprature) + " " + text(home, R.id.humidity)
                + " " + text(home, R.id.power) + " " + text(home, R.id.wifi_settings_tv) + " " + text(home, R.id.volume_tv));
        // Normal readings keep the plain icons; the warning icons are checked in the second test.
        assertEquals(R.drawable.temprature, icon(home, R.id.temprature_iv));
        assertEquals(R.drawable.wifi_full_bg, icon(home, R.id.wifi_settings_iv));

        click(home.findViewById(R.id.volume));
        View seek = home.findViewById(R.id.sb_volume);
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth()); // a tap at its end: 15
        waitForToast("音量设置成功");
        assertEquals("音量100", text(home, R.id.volume_tv));
        assertEquals(15f, robot.getVolume(), 0);

        click(home.findViewById(R.id.ll_party));
        assertEquals("头部", text(home, R.id.tv_part));
        // Presses the up button with the head part chosen. The wait passes once the robot reports
        // that move and IM is on.
        touch(home.findViewById(R.id.up), MotionEvent.ACTION_DOWN, 1);
        idleFor(200);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1,1".equals(robot.getLastMove()) && UserUtil.isImOn();
            }
        });
        click(home.findViewById(R.id.video));
        // The call screen is started with the robot's IM account as its extra.
        assertEquals("erduo1001", waitForStarted(AVChatActivity.class).getStringExtra("account"));
    }

    @Test
    public void robotAwayFromHomeTalksThroughImAndShowsWhenOffline() throws InterruptedException {
        String phone = newAccount("abc123");
        bind(phone, ROBOT_2);
        MainUI home = home(phone, false);
        // Messages are counted from this mark so that ones sent earlier in the run are not taken
        // for this test's.
        int mark = ImServerStandIn.sentMessages().size();
        idleFor(500); // no robot of this id answers on the local network
        waitForSent(mark, 9);
        idleFor(5000); // nor through IM
        waitForText(home, R.id.tv_title_left2, "(不在线)");
        click(home.findViewById(R.id.volume));
        Dialog alert = waitForDialog("可能是尔朵未连接WiFi，您可以选择重新连接或给尔朵设置WiFi");
        mark = ImServerStandIn.sentMessages().size();
        click(alert.findViewById(R.id.btn_action2)); // 重新连接
        // The answer quotes the state request's msgId as echoId. Its values of 18, 45 and 15 must
        // turn all three icons to their warning forms.
        reply(10, "{'echoId':" + waitForSent(mark, 9).get("msgId") + ",'robotStates':[{'type':1,'value':18},{'type':2,'value':45},{'type':3,'value':15}]}");
        waitForText(home, R.id.tv_title_left2, "(在线)");
        assertEquals("温度 18.0℃ 湿度 45.0% 电量 15.0%", text(home, R.id.temprature) + " " + text(home, R.id.humidity) + " " + text(home, R.id.power));
        assertEquals(R.drawable.temprature_warning, icon(home, R.id.temprature_iv));
        assertEquals(R.drawable.humidity_warning, icon(home, R.id.humidity_iv));
        assertEquals(R.drawable.power_warning, icon(home, R.id.power_iv));

        // the volume asks the robot to connect first: one set meanwhile follows the connect; none answers: no loading stays
        click(home.findViewById(R.id.volume));
        View seek = home.findViewById(R.id.sb_volume);
        mark = ImServerStandIn.sentMessages().size();
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth());
        // Two volume sets in a row: the first, sent after the connect, is answered, and the second
        // must follow with distance 0, from the tap at x 0.
        touch(seek, MotionEvent.ACTION_UP, 0);
        reply(8, "{'echoId':" + waitForSent(mark, 7).get("msgId") + ",'resultCode':1}");
        assertEquals(0f, waitForSent(mark + 1, 7).get("distance").getAsFloat(), 0);
        idleFor(3000); // the volume unanswered
        Thread.sleep(3000); // the app asks to connect again 3 s after, by the wall clock
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth());
        idleFor(3000);
        assertEquals(View.GONE, home.findViewById(R.id.activity_loading).getVisibility());
    }

    @Test
    public void withoutRobotTheHomeOffersToRemindTheAdmin() {
        bind(newAccount("abc123"), ROBOT_2); // the robot has an admin
        // A second account binds a robot that already has an admin, so it only gets a pending
        // request and MainUI waits for approval.
        logIn(newAccount("abc123"), "abc123");
        BindRobotUI bind = start(BindRobotUI.class, waitForStarted(BindRobotUI.class));
        type(bind, R.id.edt_robotid, ROBOT_2);
        type(bind, R.id.edt_relation, "女儿");
        click(bind.findViewById(R.id.base_title_right_container));
        MainUI home = start(MainUI.class, waitForStarted(MainUI.class)); // waiting for the admin
        click(home.findViewById(R.id.volume));
        click(waitForDialog("可能是管理员未看到您的请求，您可以选择提醒管理员或重新绑定尔朵").findViewById(R.id.btn_action1));
        waitForToast("发送提醒成功");
    }

    /** The robot's answer (GET_STATE_BACK 10, CTRL_BACK 8), through the IM server. */
    private static void reply(int type, String ext) {
        // ext is parsed and written back out, so the single-quoted text the tests pass becomes
        // standard JSON. It is then sent as a string field, as if from the current robot's app id.
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("ext", new JsonParser().parse(ext).toString());
        ImServerStandIn.receiveCustomMessage(UserUtil.getCurrentUser().getCurrentRobot().getAppId(), o.toString());
    }

    /** The n-th message sent through IM: of the type (GET_STATE 9, CTRL 7) to the current robot; answers its content. */
    private static JsonObject waitForSent(final int n, int type) {
        // n is the index of the wanted message, so the wait needs more than n messages. That
        // message must go to the current robot and carry the given type.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ImServerStandIn.sentMessages().size() > n;
            }
        });
        assertEquals(UserUtil.getCurrentUser().getCurrentRobot().getAppId(), ImServerStandIn.sentMessages().get(n).getSessionId());
        MyMsgAttachment a = (MyMsgAttachment) ImServerStandIn.sentMessages().get(n).getAttachment();
        assertEquals(type, a.type);
        return new JsonParser().parse(a.ext).getAsJsonObject();
    }

    private static int icon(Activity a, int id) {
        // Identifies the drawable by the resource it was created from, using Robolectric's shadow.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float x) {
        // The down time and event time are the same instant, y is 1, and no meta keys are held.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 1, 0));
        idleFor(0);
    }
}
