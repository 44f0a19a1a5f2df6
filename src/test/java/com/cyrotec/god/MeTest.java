/*
 * Checks the me tab of MainUI. Each entry's text is compared with what the service itself returns
 * for the same account, each entry must open its own screen, and entries must say what is missing
 * when the account has no requests or no robot. ROBOT and ROBOT_ID name one robot in the two forms
 * the service calls take.
 */
package com.cyrotec.god;

import android.app.Activity;
import android.view.View;

import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.cyrotec.god.controller.uiframe.index.ChooseRobotUI;
import com.cyrotec.god.controller.uiframe.me.FamilyListUI;
import com.cyrotec.god.controller.uiframe.me.KnownPeopleUI;
import com.cyrotec.god.controller.uiframe.me.ModifyRobotNickUI;
import com.cyrotec.god.controller.uiframe.me.RequestCtrlUI;
import com.cyrotec.god.controller.uiframe.me.SettingsUI;

import org.junit.Test;

import static org.junit.Assert.*;

public class MeTest extends AppTest {

    private static final String ROBOT = "CYTED1700001002", ROBOT_ID = "2";

    @Test
    public void showsRobotCountsFromTheServerAndOpensEachEntry() {
        String admin = newMember(ROBOT, true);
        String asking = newAccount("abc123");
        // The second account's bind gives the admin a pending request, so the request count and
        // the unread dot are non-zero.
        call(session(asking, "abc123"), "bindRobot", "robotOnlyId", ROBOT, "relationship", "妈妈");
        MainUI main = meTab(admin);

        // A separate service session for the admin fetches the lists the screen counts, so the
        // expected numbers follow the service instead of being fixed.
        String cookie = session(admin, "abc123");
        int known = list(cookie, "getKnownPeople", "robotId", ROBOT_ID).size();
        assertEquals("尔朵" + ROBOT, entry(main, R.id.current_robot, true));
        assertEquals("1", entry(main, R.id.current_robot, false));
        // An empty known-people list is shown as a word rather than 0; with three known people the
        // entry reads "3".
        assertEquals(known == 0 ? "暂无" : known + "", entry(main, R.id.robot_known, false));
        assertEquals(list(cookie, "robotsfamily", "robotId", ROBOT_ID).size() + "", entry(main, R.id.robot_family, false));
        assertEquals(list(cookie, "requestCtrls").size() + "", entry(main, R.id.user_request, false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_unread_mine_number).getVisibility());

        open(main, R.id.current_robot, ChooseRobotUI.class);
        open(main, R.id.robot_nick, ModifyRobotNickUI.class);
        open(main, R.id.robot_known, KnownPeopleUI.class);
        open(main, R.id.robot_family, FamilyListUI.class);
        open(main, R.id.user_request, RequestCtrlUI.class);
        open(main, R.id.user_settings, SettingsUI.class);
    }

    @Test
    public void entriesSayWhatIsMissing() {
        // A member who is not admin has no requests, so the entry shows its placeholder and
        // tapping it only gives a toast.
        MainUI main = meTab(newMember(ROBOT, false));
        assertEquals("暂无申请", entry(main, R.id.user_request, false));
        click(main.findViewById(R.id.user_request));
        waitForToast("没有需要处理的申请");

        // 没有尔朵: 首次登录去绑定, 再次登录进主界面
        String phone = newAccount("abc123");
        // Logs in through LoginUI's own fields and its title-bar button. An account with no robot
        // lands on BindRobotUI the first time.
        LoginUI ui = start(LoginUI.class, null);
        type(ui, R.id.edt_username, phone);
        type(ui, R.id.edt_pwd, "abc123");
        click(ui.findViewById(R.id.base_title_right_container));
        waitForStarted(BindRobotUI.class);
        main = meTab(phone);
        assertEquals("暂无尔朵", entry(main, R.id.current_robot, true));
        click(main.findViewById(R.id.robot_known));
        waitForToast("您还没有成功绑定过尔朵");
    }

    /**
     * Taps an entry and waits until the given screen class is started, since the click alone does
     * not show which screen the entry leads to.
     */
    private static void open(MainUI main, int entry, Class<? extends Activity> screen) {
        click(main.findViewById(entry));
        waitForStarted(screen);
    }
}
