/*
 * Renames the robot from the me tab. It checks the refusals for an empty and a too-long name, then
 * that the new name appears on the me entry, in the home title and in the service's robot list.
 */
package com.cyrotec.god;

import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.me.ModifyRobotNickUI;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RobotNickTest extends AppTest {

    @Test
    public void newNicknameIsSavedAndShownAsTheRobotsName() {
        String phone = newMember("CYTED1700001003", true);
        MainUI main = logInToMain(phone);
        click(main.findViewById(R.id.rl_personal_center));
        click(main.findViewById(R.id.robot_nick));
        ModifyRobotNickUI ui = start(ModifyRobotNickUI.class, waitForStarted(ModifyRobotNickUI.class));
        type(ui, R.id.edt_value, "");
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("请输入尔朵昵称");
        // Fifteen characters are typed; the field keeps 14 and a toast warns.
        type(ui, R.id.edt_value, "一二三四五六七八九十一二三四五");
        waitForToast("尔朵昵称不能超过14个字");
        assertEquals(14, text(ui, R.id.edt_value).length());
        // Built from the phone number's tail from index 7, so each account gets its own nickname.
        String nick = "小尔朵" + phone.substring(7);
        type(ui, R.id.edt_value, nick);
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("修改昵称成功");
        assertEquals(nick, text(main.findViewById(R.id.robot_nick), R.id.fragment_me_right_text_view));
        click(main.findViewById(R.id.rl_index));
        assertEquals(nick, text(main, R.id.tv_title_left));
        assertEquals(nick, call(session(phone, "abc123"), "listRobots").getAsJsonArray("list").get(0).getAsJsonObject().get("nickname").getAsString());
    }
}
