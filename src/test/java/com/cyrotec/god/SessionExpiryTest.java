/*
 * Tests SystemStatusChangedUI, the dialog the app raises for a lost session or an unusable
 * network, with dialog() waiting for it and checking its message. One test ends the session by
 * clearing the app's cookies and expects a forced re-login from the saved credentials. The other
 * sends the network-check broadcast and expects the dialog to lead to Android's wireless settings.
 */
package com.cyrotec.god;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.god.app.network.HttpRequestAsyncTask;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.global.SystemStatusChangedUI;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.loopj.android.http.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionExpiryTest extends AppTest {

    private static SystemStatusChangedUI dialog(String msg) {
        SystemStatusChangedUI ui = start(SystemStatusChangedUI.class, waitForStarted(SystemStatusChangedUI.class));
        assertEquals(msg, ((TextView) ui.findViewById(R.id.tv_msg)).getText().toString());
        return ui;
    }

    @Test
    public void expiredSessionLogsInAgainWithSavedLogin() throws Exception {
        logIn(newAccount("abc123"), "abc123");
        waitForStarted(BindRobotUI.class);
        // 服务器不再认得这个会话
        Field f = HttpRequestAsyncTask.class.getDeclaredField("cookieStore");
        f.setAccessible(true);
        ((PersistentCookieStore) f.get(HttpRequestAsyncTask.getInstance())).clear();
        start(MainUI.class, null);
        SystemStatusChangedUI ui = dialog("登录已失效，请重新登录");
        // There is no cancel button here. The only way on is to log in again, which this button
        // does with the saved login, without any typing.
        assertEquals(View.GONE, ui.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(UserUtil.getCurrentUser().isAlive());
        click(ui.findViewById(R.id.btn_setting));
        waitForToast("登录成功");
        assertTrue(ui.isFinishing());
        assertTrue(UserUtil.getCurrentUser().isAlive());
    }

    @Test
    public void networkCheckOffersSettings() {
        start(LoginUI.class, null);
        // The broadcast is sent while the login screen is open, and the dialog must follow from
        // the broadcast alone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cyrotec.check_network"));
        SystemStatusChangedUI ui = dialog("网络不可用，是否前往设置网络？");
        click(ui.findViewById(R.id.btn_setting));
        // The button opens the wireless settings and also finishes the dialog.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(ui).getNextStartedActivity().getAction());
        assertTrue(ui.isFinishing());
    }
}
