package com.cyrotec.god;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.UserUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.robot.RobotStandIn;
import stub.robotservice.RobotService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the robot service replacement and the robot stand-in run on loopback, the app runs
 * under Robolectric from its manifest with the three address settings pointed at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String ROBOT_1 = "CYTED1700001001";
    protected static RobotService service;
    protected static RobotStandIn robot;
    private static int phones;

    static {
        try {
            service = new RobotService(0);
            service.start();
            robot = new RobotStandIn(ROBOT_1);
            robot.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("god.base_url", service.getBaseUrl());
        System.setProperty("god.robot_broadcast", "127.0.0.1");
        System.setProperty("god.robot_ap_ip", "127.0.0.1");
    }

    @Before
    public void resetUser() {
        UserUtil.setCurrentUser(null);
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.format("139%04d%04d", System.nanoTime() % 10000, ++phones);
    }

    /** Idles the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the next activity the app starts. */
    protected static Intent waitForStarted(final Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A click as a person makes it: past BaseActivity's double-click filter. */
    protected static void click(View v) {
        try {
            Field f = BaseActivity.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Registers an account on the service directly, the way RegUI does (code, then reg). */
    protected static String newAccount(String pwd) {
        String phone = newPhone();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", phone);
        map.put("type", "reg");
        post("user/getCode", map);
        map.put("code", service.getLastSmsCode(phone));
        map.put("password", pwd);
        post("user/reg", map);
        return phone;
    }

    /** One request to the service with the app's encryption; answers the JSON. */
    protected static String post(String path, Map<String, Object> map) {
        try {
            String[] arr = RequestEncryptUtil.encryptToStringArray(map);
            HttpURLConnection c = (HttpURLConnection) new URL(service.getBaseUrl() + path).openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(("hdata=" + URLEncoder.encode(arr[0], "UTF-8") + "&hcrypt=" + URLEncoder.encode(arr[1], "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** As post, in a session of the account (logged in first); the map as key, value, ... (e.g. bindRobot, unbindRobot). */
    protected static String postAs(String phone, String pwd, String path, String... keyValues) {
        java.net.CookieHandler old = java.net.CookieHandler.getDefault();
        java.net.CookieHandler.setDefault(new java.net.CookieManager());
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("username", phone);
            map.put("password", pwd);
            post("user/login", map);
            map.clear();
            for (int i = 0; i < keyValues.length; i += 2) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
            return post(path, map);
        } finally {
            java.net.CookieHandler.setDefault(old);
        }
    }

    /** Waits for a shown dialog whose message (tv_msg) is the text; answers it. */
    protected static android.app.Dialog waitForDialog(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                TextView v = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_msg);
                return v != null && text.equals(v.getText().toString());
            }
        });
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Clicks the title bar's right button (下一步). */
    protected static void next(Activity a) {
        click(a.findViewById(R.id.base_title_right_container));
    }

    /** Logs in through LoginUI as a person does. */
    protected static com.cyrotec.god.controller.login.LoginUI logIn(String phone, String pwd) {
        com.cyrotec.god.controller.login.LoginUI ui = start(com.cyrotec.god.controller.login.LoginUI.class, null);
        type(ui, R.id.edt_username, phone);
        type(ui, R.id.edt_pwd, pwd);
        next(ui);
        return ui;
    }

    /** Waits until the screen's get-code button counts down (the service has sent the SMS code). */
    protected static void waitForCodeSent(final Activity a) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !a.findViewById(R.id.btn_get_validcode).isEnabled();
            }
        });
    }
}
