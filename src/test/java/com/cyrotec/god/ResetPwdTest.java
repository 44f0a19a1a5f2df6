/*
 * Resets a password through ResetPwdUI, opened from LoginUI, using the SMS code the test service
 * recorded. It then checks that the old password is refused and that each bad field gets its own
 * message.
 */
package com.cyrotec.god;

import android.app.Activity;

import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.login.ResetPwdUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ResetPwdTest extends AppTest {

    private ResetPwdUI ui;

    private void getCode(String phone) {
        type(ui, R.id.edt_username, phone);
        click(ui.findViewById(R.id.btn_get_validcode));
    }

    @Test
    public void newPasswordLogsInOldIsRefused() {
        String phone = newAccount("abc123");
        click(start(LoginUI.class, null).findViewById(R.id.btn_find_pwd));
        ui = start(ResetPwdUI.class, waitForStarted(ResetPwdUI.class));
        getCode(phone);
        waitForCodeSent(ui);
        type(ui, R.id.edt_validcode, service.getLastSmsCode(phone));
        type(ui, R.id.edt_pwd, "new456");
        next(ui);
        waitForStarted(BindRobotUI.class);
        // Besides moving on to BindRobotUI, the reset screen sets RESULT_OK as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        logIn(phone, "abc123");
        waitForToast("用户名或密码错误");
    }

    @Test
    public void fieldChecksAndRefusals() {
        ui = start(ResetPwdUI.class, null);
        getCode("");
        waitForToast("请输入手机号");
        getCode("1234");
        waitForToast("请输入正确的手机号");
        // A number with no account gets no code, and the test carries on to the next field checks.
        getCode(newPhone());
        waitForToast("无法获取验证码");
        next(ui);
        waitForToast("请输入验证码");
        type(ui, R.id.edt_validcode, "000000");
        next(ui);
        waitForToast("请输入密码");
        type(ui, R.id.edt_pwd, "abc");
        next(ui);
        waitForToast("密码为6-20位字母或数字");
        // With a registered number and a valid password, only the service can refuse the made-up
        // code, which it does with a dialog.
        type(ui, R.id.edt_username, newAccount("abc123"));
        type(ui, R.id.edt_pwd, "new456");
        next(ui);
        waitForDialog("短信验证码错误");
    }
}
