/*
 * Registers a new phone number through RegUI using the SMS code the test service records. It also
 * checks that each missing or wrong field is refused with its own message, in the order the screen
 * checks them.
 */
package com.cyrotec.god;

import android.widget.CheckBox;

import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.RegUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.cyrotec.god.controller.uiframe.me.settings.about.AgreementUI;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RegisterTest extends AppTest {

    /**
     * JUnit creates a new test object for each test method, so every test starts on a fresh RegUI.
     */
    private final RegUI ui = start(RegUI.class, null);

    private void getCode(String phone) {
        type(ui, R.id.edt_username, phone);
        click(ui.findViewById(R.id.btn_get_validcode));
    }

    @Test
    public void registerThenLogIn() {
        String phone = newPhone();
        getCode(phone);
        // The code is read from the service only after the app has asked for it to be sent.
        waitForCodeSent(ui);
        type(ui, R.id.edt_validcode, service.getLastSmsCode(phone));
        type(ui, R.id.edt_pwd, "abc123");
        next(ui);
        waitForStarted(BindRobotUI.class);
        assertEquals(phone, UserUtil.getCurrentUser().getUsername());
    }

    @Test
    public void fieldChecksAndRefusals() {
        getCode("");
        waitForToast("请输入手机号");
        // Ten digits are refused as a phone number, and the same check runs again when next is
        // pressed.
        getCode("2345678901");
        waitForToast("请输入正确的手机号");
        next(ui);
        waitForToast("请输入正确的手机号");
        type(ui, R.id.edt_username, newPhone());
        next(ui);
        waitForToast("请输入验证码");
        // Six digits pass the local check; only the service rejects this code, later and in a
        // dialog.
        type(ui, R.id.edt_validcode, "000000");
        next(ui);
        waitForToast("请输入密码");
        type(ui, R.id.edt_pwd, "ab1");
        next(ui);
        waitForToast("密码为6-20位字母或数字");
        type(ui, R.id.edt_pwd, "abc123");
        ((CheckBox) ui.findViewById(R.id.cbx_agree)).setChecked(false);
        next(ui);
        waitForToast("请先阅读并同意用户协议");
        ((CheckBox) ui.findViewById(R.id.cbx_agree)).setChecked(true);
        next(ui);
        waitForDialog("短信验证码错误").dismiss();
        // A number that already has an account is refused as soon as a code is asked for.
        getCode(newAccount("abc123"));
        waitForDialog("该手机号已注册");
        click(ui.findViewById(R.id.tv_agressment));
        start(AgreementUI.class, waitForStarted(AgreementUI.class));
    }
}
