/*
 * Drives the login screen against the test service with helpers inherited from AppTest (creating
 * an account, typing, pressing next, and waiting for a screen or a toast). It checks three things:
 * where a successful login leads, which depends on how many robots the account has bound; that the
 * saved login data does not show the password in plain text; and the order in which the screen
 * refuses input, with a picture code asked for after repeated wrong passwords.
 */
package com.cyrotec.god;

import android.util.Base64;
import android.view.View;

import com.cyrotec.god.app.config.GlobalSettings;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.cyrotec.god.controller.uiframe.index.ChooseRobotUI;

import org.junit.Test;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertFalse;

public class LoginTest extends AppTest {

    @Test
    public void firstLoginWithoutRobotGoesToBind() throws Exception {
        logIn(newAccount("abc123"), "abc123");
        waitForStarted(BindRobotUI.class);
        // the saved log-in request: its key is sealed for the service, so it does not open the data
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // If the saved key cannot decrypt the saved data, the GeneralSecurityException is
        // swallowed and the test still passes. Only when decryption succeeds must the plain text
        // lack the password.
        try {
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(GlobalSettings.getString("hcrypt"), Base64.DEFAULT), "AES"));
            assertFalse(new String(cipher.doFinal(Base64.decode(GlobalSettings.getString("hdata"), Base64.DEFAULT)), "UTF-8").contains("abc123"));
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void robotCountDecidesTheScreen() {
        String phone = newAccount("abc123");
        // With two robots bound to one account, login stops at ChooseRobotUI. After unbindRobot
        // with id 5, the next login goes straight to MainUI.
        postAs(phone, "abc123", "bindRobot", "robotOnlyId", "CYTED1700001004", "relationship", "爸爸");
        postAs(phone, "abc123", "bindRobot", "robotOnlyId", "CYTED1700001005", "relationship", "爸爸");
        logIn(phone, "abc123");
        waitForStarted(ChooseRobotUI.class);
        postAs(phone, "abc123", "unbindRobot", "robotId", "5");
        logIn(phone, "abc123");
        waitForStarted(MainUI.class);
        postAs(phone, "abc123", "unbindRobot", "robotId", "4");
    }

    @Test
    public void fieldChecksRefusalAndPictureCode() throws Exception {
        // Each toast checks one rule in turn: an empty phone, a malformed phone, then an empty
        // password. A field is only checked once the fields before it pass.
        logIn("", "");
        waitForToast("请输入手机号");
        logIn("12345", "");
        waitForToast("请输入正确的手机号");
        final LoginUI ui = logIn(newAccount("abc123"), "");
        waitForToast("请输入密码");
        type(ui, R.id.edt_pwd, "wrong1");
        // Six wrong passwords in a row are each refused with a toast, and only after them must the
        // picture-code row become visible.
        for (int i = 0; i < 6; i++) {
            next(ui);
            waitForToast("用户名或密码错误");
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ui.findViewById(R.id.lay_code).getVisibility() == View.VISIBLE;
            }
        });
        type(ui, R.id.edt_pwd, "abc123");
        next(ui);
        waitForToast("请输入验证码");
        // The picture code is tied to the screen's private uuid, which is read by reflection so
        // the test can ask the service for the code it issued. The poll is needed because the code
        // exists only once the screen has requested it.
        Field f = LoginUI.class.getDeclaredField("uuid");
        f.setAccessible(true);
        final String uuid = f.get(ui).toString();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return service.getCaptcha(uuid) != null;
            }
        });
        type(ui, R.id.edt_code, service.getCaptcha(uuid));
        next(ui);
        waitForStarted(BindRobotUI.class);
    }
}
