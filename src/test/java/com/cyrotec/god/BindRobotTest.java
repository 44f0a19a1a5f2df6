/*
 * Drives the robot binding and robot choosing screens under Robolectric, checking results both on
 * screen and through the service calls that AppTest provides. The first test binds ROBOT_3 through
 * the scan flow, then has a second account ask to control it, and the robot's admin grants that
 * request through the service. The second test checks the bind screen's input checks, which run in
 * a fixed order. The third binds two robots to one account, switches between them from the home
 * screen and unbinds one. The helpers at the bottom open the bind screen, reach the list inside
 * the pull-to-refresh view, unbind one row and work out the title the home screen should show.
 */
package com.cyrotec.god;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.cyrotec.god.controller.uiframe.index.ChooseRobotUI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a robot (BindRobotUI), choosing, switching and unbinding (ChooseRobotUI). */
public class BindRobotTest extends AppTest {

    /**
     * Toast shown when the robot already has an admin and a request has gone to that admin; both
     * binding paths in the first test wait on it.
     */
    private static final String ASKED = "该尔朵已有管理员，已向管理员发送请求，请等待管理员同意";

    @Test
    public void firstBinderBecomesAdminAndTheAdminIsAskedForTheNext() {
        // Read before binding because ROBOT_3 is shared between tests; a null result selects the
        // first-binder branch below.
        String[] admin = adminOf(ROBOT_3); // other tests may have bound it first
        String first = newAccount("abc123");
        BindRobotUI ui = bindScreen(first);
        // Set before the scan button is clicked, so that the scanning screen's result carries this
        // code; the assertion on edt_robotid checks that it arrived.
        System.setProperty("god.scan_code", ROBOT_3);
        click(ui.findViewById(R.id.btn_scan));
        Intent scan = waitForStarted(CaptureActivity.class);
        // The camera activity is built from the intent the bind screen started, and its result
        // code and result intent go back to the bind screen as the answer to that request, as if
        // the camera had finished.
        Activity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(ui).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(ROBOT_3, text(ui, R.id.edt_robotid));
        type(ui, R.id.edt_relation, "爸爸");
        click(ui.findViewById(R.id.base_title_right_container));
        // With no admin, binding lands on MainUI with ROBOT_3 as the current robot, and a fresh
        // read of adminOf names this account, whose phone is admin[0]; otherwise only the request
        // toast follows.
        if (admin == null) {
            waitForStarted(MainUI.class);
            assertEquals(ROBOT_3, UserUtil.getCurrentUser().getCurrentRobot().getOnlyId());
            admin = adminOf(ROBOT_3);
            assertEquals(first, admin[0]);
        } else {
            waitForToast(ASKED);
        }

        String next = newAccount("abc123");
        ui = bindScreen(next);
        UserUtil.getCurrentUser().setRobots(null); // a first log-in's answer may hold no robot list (LoginUI allows it)
        type(ui, R.id.edt_robotid, ROBOT_3);
        type(ui, R.id.edt_relation, "妈妈");
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast(ASKED);
        // Even after the request toast the app moves on to MainUI, which the rest of the test
        // reuses.
        MainUI main = start(MainUI.class, waitForStarted(MainUI.class));
        // admin holds phone and password; the admin's pending requests must include the new
        // account's username.
        assertTrue(postAs(admin, "requestCtrls", new HashMap<String, Object>()).contains("\"username\":\"" + next + "\""));
        click(main.findViewById(R.id.rl_personal_center));
        String cookie = session(admin[0], admin[1]);
        // The admin agrees by sending urshipId, the request's id picked out of the requestCtrls
        // answer for this account, together with confirm "1".
        call(cookie, "agreeOrIgnoreRequest", "urshipId", idOf(call(cookie, "requestCtrls"), next), "confirm", "1");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.cyrotec.receive_request_ctrl_agree")); // IMNotifier's, on the notice
        // After the broadcast, the me page's current-robot item is expected to show "1" in its
        // right text view.
        waitForMatch(main.findViewById(R.id.current_robot), R.id.fragment_me_right_text_view, "1");
    }

    @Test
    public void fieldsAreCheckedBeforeTheServiceIsAsked() {
        BindRobotUI ui = bindScreen(newAccount("abc123"));
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("请填写机器人编号");
        type(ui, R.id.edt_robotid, "CYTED1700009999");
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("请填写与机器人的关系");
        type(ui, R.id.edt_relation, "爷爷");
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("尔朵编号不存在");
        // This text is 28 characters long, so the field keeps the first 25 and shows the limit
        // toast.
        type(ui, R.id.edt_robotid, "CYTED17000010011234567890ABC");
        waitForToast("尔朵编号不能超过25个字符");
        assertEquals(25, text(ui, R.id.edt_robotid).length()); // and no more
    }

    @Test
    public void chooseSwitchAndUnbind() {
        String phone = newAccount("abc123");
        bind(phone, ROBOT_1);
        bind(phone, ROBOT_2);
        logIn(phone, "abc123");
        ChooseRobotUI choose = start(ChooseRobotUI.class, waitForStarted(ChooseRobotUI.class));
        // The adapter count includes footer views, so these are subtracted to count robot rows
        // only, 2 after two binds.
        assertEquals(2, list(choose).getAdapter().getCount() - list(choose).getFooterViewsCount());
        // Rows show the id behind a fixed prefix of two spaces, so the match text is built the
        // same way.
        pick(list(choose), R.id.robot_id, "编号:  " + ROBOT_1);
        MainUI home = start(MainUI.class, waitForStarted(MainUI.class));
        assertEquals(title(ROBOT_1), text(home, R.id.tv_title_left));

        click(home.findViewById(R.id.title_right_container)); // 切换
        choose = start(ChooseRobotUI.class, waitForStarted(ChooseRobotUI.class));
        pick(list(choose), R.id.robot_id, "编号:  " + ROBOT_2);
        // Picking from the switch path finishes the chooser and returns to the same home screen,
        // whose title updates later, so the test waits for the text.
        assertTrue(choose.isFinishing());
        waitForText(home, R.id.tv_title_left, title(ROBOT_2));

        click(home.findViewById(R.id.title_right_container));
        unbind(start(ChooseRobotUI.class, waitForStarted(ChooseRobotUI.class)), ROBOT_2);
        waitForToast("解绑成功");
        // Unbinding the current robot leaves the home screen showing that no robot is chosen.
        assertEquals("(未选择尔朵)", text(home, R.id.tv_title_left2));
        click(home.findViewById(R.id.rl_personal_center));
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.cyrotec.request_handled")); // RequestCtrlUI's, on a request handled
        waitForMatch(home.findViewById(R.id.current_robot), R.id.fragment_me_left_first_text_view, "暂无尔朵");
        // The service's own list confirms that only ROBOT_2 was removed.
        String robots = postAs(new String[]{phone, "abc123"}, "listRobots", new HashMap<String, Object>());
        assertTrue(robots.contains(ROBOT_1) && !robots.contains(ROBOT_2));
    }

    /** A new account's first log-in leads to BindRobotUI. */
    private static BindRobotUI bindScreen(String phone) {
        // Every caller creates its account with "abc123", so the password here matches.
        logIn(phone, "abc123");
        return start(BindRobotUI.class, waitForStarted(BindRobotUI.class));
    }

    private static ListView list(Activity a) {
        // The rows live in the inner ListView of the PullToRefreshListView.
        return ((PullToRefreshListView) a.findViewById(R.id.ptr_listview)).getRefreshableView();
    }

    /** Unbinds the robot from its row, confirming. */
    private static void unbind(Activity choose, String onlyId) {
        ListView list = list(choose);
        // Only rows that are laid out are scanned; rows without a robot_id view, such as a footer,
        // are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = list.getChildAt(i).findViewById(R.id.robot_id);
            if (id != null && id.getText().toString().endsWith(onlyId)) click(list.getChildAt(i).findViewById(R.id.btn_unbind));
        }
        // The confirm dialog's text is the robot id, a line break, then a fixed message; it is
        // found by that text and its OK button is tapped.
        click(waitForDialog(onlyId + "\n解绑后将无法再接收您的控制,确定解绑尔朵？").findViewById(R.id.btn_ok));
    }

    /** The home's title for the current robot, which must be this one: its nickname, else its id. */
    private static String title(String onlyId) {
        // Checking the current robot first makes a wrong robot fail here rather than as a title
        // mismatch.
        assertEquals(onlyId, UserUtil.getCurrentUser().getCurrentRobot().getOnlyId());
        String nick = UserUtil.getCurrentUser().getCurrentRobot().getNickname();
        // With no nickname, null or empty, the title is the id itself; for example an unnamed
        // ROBOT_1 gives ROBOT_1.
        return nick == null || nick.isEmpty() ? onlyId : nick;
    }
}
