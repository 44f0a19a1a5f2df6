package com.cyrotec.god;

import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void firstLoginWithoutRobotGoesToBind() {
        String phone = newAccount("abc123");
        LoginUI ui = start(LoginUI.class, null);
        type(ui, R.id.edt_username, phone);
        type(ui, R.id.edt_pwd, "abc123");
        click(ui.findViewById(R.id.base_title_right_container));
        waitForStarted(BindRobotUI.class);
    }
}
