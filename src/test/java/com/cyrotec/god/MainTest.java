/*
 * Exercises MainUI after login: switching its three tabs, the unread dot on the me tab, the update
 * dialog, and the two Back presses needed to leave. AboutUI's update check is tested on its own,
 * with the installed version raised.
 */
package com.cyrotec.god;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.me.settings.AboutUI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    private MainUI ui;

    /**
     * Clicks a tab, then checks that its button is selected and that the fragment registered under
     * tag is not hidden. If findFragmentByTag finds nothing, the check fails with a
     * NullPointerException.
     */
    private void tab(int id, String tag) {
        click(ui.findViewById(id));
        assertTrue(ui.findViewById(id).isSelected());
        assertFalse(ui.getSupportFragmentManager().findFragmentByTag(tag).isHidden());
    }

    private void back() {
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsRedDotBackTwiceAndUpdateOffer() {
        String admin = newAccount("abc123");
        postAs(admin, "abc123", "bindRobot", "robotOnlyId", "CYTED1700001005", "relationship", "爸爸");
        // Binding the same robot from a second account is what makes the unread dot on the admin's
        // me tab appear, which the wait below checks.
        postAs(newAccount("abc123"), "abc123", "bindRobot", "robotOnlyId", "CYTED1700001005", "relationship", "儿子");
        logIn(admin, "abc123");
        ui = start(MainUI.class, waitForStarted(MainUI.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ui.findViewById(R.id.tv_unread_mine_number).getVisibility() == View.VISIBLE;
            }
        });
        postAs(admin, "abc123", "unbindRobot", "robotId", "5");
        waitForDialog("发现新版本\n1. 优化视频通话\n2. 修复若干问题").dismiss();
        tab(R.id.rl_gallery, MainUI.TAG_PHOTOS);
        tab(R.id.rl_personal_center, MainUI.TAG_MINE);
        tab(R.id.rl_index, MainUI.TAG_INDEX);
        // The first Back only shows a toast and keeps the task in front; the second Back moves the
        // task to the back.
        back();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(ui).isTaskMovedToBack());
        back();
        assertTrue(shadowOf(ui).isTaskMovedToBack());
    }

    @Test
    public void aboutSaysNoUpdateWhenNewest() throws Exception {
        // 已更新到服务器上的版本
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // The package info is installed again through the Robolectric shadow with versionCode 2,
        // which the test expects the update check to treat as current.
        info.versionCode = 2;
        shadowOf(pm).installPackage(info);
        click(start(AboutUI.class, null).findViewById(R.id.btn_update));
        waitForToast("已是最新版本");
    }
}
