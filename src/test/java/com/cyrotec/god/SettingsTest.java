/*
 * Robolectric tests of the settings screens reached from the main screen's personal-center tab:
 * logging out, choosing a birthday, changing the password, and the About screen with its update
 * check, agreement and advice form. Each test first calls open, which makes a member with
 * newMember, logs in and walks from MainUI to SettingsUI. open stores the phone number and the
 * settings screen in fields that login and later assertions read, so open must run before either
 * is used. Results are checked on the phone (toasts, dialogs, texts) and also against the service,
 * for example whether an old session cookie or an old password still works.
 */
package com.cyrotec.god;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.cyrotec.god.app.network.HttpRequestAsyncTask;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.me.SettingsUI;
import com.cyrotec.god.controller.uiframe.me.settings.AboutUI;
import com.cyrotec.god.controller.uiframe.me.settings.ModifyBirthdayUI;
import com.cyrotec.god.controller.uiframe.me.settings.ModifyPwdUI;
import com.cyrotec.god.controller.uiframe.me.settings.about.AdviceUI;
import com.cyrotec.god.controller.uiframe.me.settings.about.AgreementUI;
import com.loopj.android.http.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Set by open and read by login, so login only works after open has run in the same test.
     */
    private String phone;
    /**
     * Kept so birthdayIsChosenSavedAndShown can read the settings row after ModifyBirthdayUI has
     * saved.
     */
    private SettingsUI settings;

    /** Logs in, opens 我的, then 设置, then the entry. */
    private <T extends Activity> T open(int entry, Class<T> cls) {
        phone = newMember("CYTED1700001003", true);
        MainUI main = logInToMain(phone);
        click(main.findViewById(R.id.rl_personal_center));
        click(main.findViewById(R.id.user_settings));
        settings = start(SettingsUI.class, waitForStarted(SettingsUI.class));
        if (entry == 0) {
            return cls.cast(settings);
        }
        click(settings.findViewById(entry));
        return start(cls, waitForStarted(cls));
    }

    /**
     * Logs in straight against the service, not through the UI, and returns its errorCode. In
     * passwordIsCheckedThenChanged, 1000 is expected for the new password and 2003 for the old
     * one.
     */
    private int login(String pwd) {
        return call(null, "user/login", "username", phone, "password", pwd).get("errorCode").getAsInt();
    }

    @Test
    public void logOutReturnsToLogInAndEndsTheSession() throws Exception {
        SettingsUI ui = open(0, SettingsUI.class);
        // Builds the session cookie from the first cookie in HttpRequestAsyncTask's cookie store,
        // read by reflection through field; get(0) throws if the login stored no cookie.
        String cookie = "GODSID=" + ((PersistentCookieStore) field(HttpRequestAsyncTask.getInstance(), "cookieStore")).getCookies().get(0).getValue();
        // Before logging out, the session cookie is accepted, with errorCode 1000.
        assertEquals(1000, call(cookie, "listRobots").get("errorCode").getAsInt());
        click(ui.findViewById(R.id.btn_logout));
        // Logging out asks for confirmation first; only the dialog's OK button goes on.
        assertEquals("确定要注销登录吗？", text(ShadowDialog.getLatestDialog(), R.id.tv_msg));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitForStarted(LoginUI.class);
        assertTrue(ui.isFinishing());
        // The same cookie now gets 2004, so the session ended on the service and not only on the
        // phone.
        assertEquals(2004, call(cookie, "listRobots").get("errorCode").getAsInt());
    }

    @Test
    public void birthdayIsChosenSavedAndShown() {
        ModifyBirthdayUI ui = open(R.id.user_birthday, ModifyBirthdayUI.class);
        // Saving before any birthday is picked is refused with a toast.
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("请选择生日");
        click(ui.findViewById(R.id.tv_birthday));
        // The date picker opens in a popup window, found as the latest popup recorded by the
        // application's shadow.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) pop.findViewById(R.id.np_year)).setValue(1990);
        ((NumberPicker) pop.findViewById(R.id.np_month)).setValue(5);
        ((NumberPicker) pop.findViewById(R.id.np_day)).setValue(17);
        click(pop.findViewById(R.id.btn_ok));
        // Month and day are zero padded: 1990, 5 and 17 show as 1990年05月17日.
        assertEquals("1990年05月17日", text(ui, R.id.tv_birthday));
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("修改成功");
        // After saving, the settings row shows the same date as 1990-05-17.
        assertEquals("1990-05-17", text(settings.findViewById(R.id.user_birthday), R.id.fragment_me_right_text_view));
        // startsWith lets the service's birthday carry anything after the date.
        assertTrue(call(null, "user/login", "username", phone, "password", "abc123").getAsJsonObject("result").get("birthday").getAsString().startsWith("1990-05-17"));
    }

    @Test
    public void passwordIsCheckedThenChanged() {
        ModifyPwdUI ui = open(R.id.btn_modifypwd, ModifyPwdUI.class);
        // Each row is current password, new password, confirmation and the toast expected; the
        // rows go through the checks in order: empty current, empty new, too short (three
        // characters against 6-20), empty confirmation, and a confirmation that differs. The last
        // row passes every check on the phone with a wrong current password, so no toast is
        // expected and the service's refusal is awaited as a dialog after the loop.
        String[][] cases = {{"", "", "", "请输入当前密码"}, {"abc123", "", "", "请输入新密码"}, {"abc123", "abc", "", "密码为6-20位字母或数字"},
                {"abc123", "new456", "", "请再次输入新密码"}, {"abc123", "new456", "new789", "两次输入的密码不一致"}, {"wrong1", "new456", "new456", null}};
        for (String[] c : cases) {
            // All three fields are retyped for every row, so no row depends on the previous one.
            type(ui, R.id.edt_pwd, c[0]);
            type(ui, R.id.edt_newpwd, c[1]);
            type(ui, R.id.edt_confirmpwd, c[2]);
            click(ui.findViewById(R.id.base_title_right_container));
            if (c[3] != null) {
                waitForToast(c[3]);
            }
        }
        assertEquals("原密码错误", text(waitForDialog(), R.id.tv_msg));
        // Only the current password is retyped; the new and confirmation fields still hold new456
        // from the last row.
        type(ui, R.id.edt_pwd, "abc123");
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("密码修改成功");
        // The old password no longer logs in (2003) and the new one does (1000).
        assertEquals(2003, login("abc123"));
        assertEquals(1000, login("new456"));
    }

    @Test
    public void aboutShowsVersionChecksForUpdateAndTakesAdvice() {
        AboutUI about = open(R.id.btn_about, AboutUI.class);
        // The version text is taken from the app itself, shown after the label 当前版本:.
        assertEquals("当前版本:1.0", text(about, R.id.tv_version));
        // Clears Robolectric's record of dialogs, so an earlier dialog can't stand in for the
        // update dialog.
        ShadowDialog.reset();
        click(about.findViewById(R.id.btn_update));
        // The update dialog opens with the new-version notes, checked only by their beginning.
        assertTrue(text(waitForDialog(), R.id.tv_msg).startsWith("发现新版本\n1. 优化视频通话"));
        click(about.findViewById(R.id.btn_agreement));
        waitForStarted(AgreementUI.class);
        // Robolectric only records a started activity, so the About screen stays the one clicked
        // after AgreementUI is started.
        click(about.findViewById(R.id.btn_reply));
        AdviceUI advice = start(AdviceUI.class, waitForStarted(AdviceUI.class));
        click(advice.findViewById(R.id.base_title_right_container));
        // Sending empty advice is refused with a toast.
        waitForToast("请输入您的意见");
        type(advice, R.id.edt_advice, "希望能唱歌");
        click(advice.findViewById(R.id.base_title_right_container));
        waitForToast("谢谢您的宝贵意见,我们将会及时处理!");
        // After the thank-you toast, AdviceUI closes itself.
        assertTrue(advice.isFinishing());
    }
}
