/*
 * Tests the launch path through WelcomeUI. On a first launch the welcome screen offers register
 * and log-in. A saved login goes on to MainUI by itself. When the saved password has been changed
 * on the service, the launch ends on LoginUI with the service's message. launch starts the
 * launcher intent and lets the welcome screen's pause pass.
 */
package com.cyrotec.god;

import android.os.Looper;
import android.view.View;

import com.cyrotec.god.app.config.GlobalSettings;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.login.RegUI;
import com.cyrotec.god.controller.login.WelcomeUI;
import com.cyrotec.god.controller.uiframe.MainUI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTest {

    /** The app as the launcher starts it, past the welcome screen's pause. */
    private static WelcomeUI launch() {
        WelcomeUI ui = start(WelcomeUI.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Moves the main looper's clock on by one second, so the welcome screen's delayed step
        // runs before the test looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ui;
    }

    @Test
    public void firstUseOffersRegisterAndLogin() {
        WelcomeUI ui = launch();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.guide_one_button_container).getVisibility());
        click(ui.findViewById(R.id.goto_reg));
        waitForStarted(RegUI.class);
        // A second launch, with nothing clicked, goes to LoginUI rather than showing the register
        // and log-in choice again.
        launch();
        waitForStarted(LoginUI.class);
    }

    @Test
    public void savedLoginLogsInByItself() {
        String phone = newAccount("abc123");
        postAs(phone, "abc123", "bindRobot", "robotOnlyId", "CYTED1700001004", "relationship", "妈妈");
        GlobalSettings.saveInt("versionCode", 1);
        logIn(phone, "abc123");
        waitForStarted(MainUI.class);
        // Drops the user held in memory, so the next launch has to log in from what was saved.
        UserUtil.setCurrentUser(null);
        launch();
        waitForStarted(MainUI.class);
        // Unbinds the robot on the service after the automatic login; the assertion below shows
        // the phone's current user still holds it, because the unbind does not refresh it.
        postAs(phone, "abc123", "unbindRobot", "robotId", "4");
        assertEquals("CYTED1700001004", UserUtil.getCurrentUser().getCurrentRobot().getOnlyId());
        // 密码已在别处修改：提示服务器的话，进入登录
        postAs(phone, "abc123", "user/modifyPwd", "password", "abc123", "newPwd", "new456");
        launch();
        // The toast shows the service's own message for the old password.
        waitForToast("用户名或密码错误");
        waitForStarted(LoginUI.class);
    }
}
