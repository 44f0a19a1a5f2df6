package com.cyrotec.god;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.network.HttpRequestAsyncTask;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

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

    // Sessions with a cookie, robots' admins, the app's log-in: for the job tests of families, settings and IM.

    /** Logs in to the service; answers the session cookie. */
    protected static String session(String phone, String pwd) {
        return call(null, "user/login", "username", phone, "password", pwd).get("cookie").getAsString();
    }

    /** One request to the service in a session (cookie may be null); answers the JSON, with a new cookie as "cookie". */
    protected static JsonObject call(String cookie, String path, Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        try {
            String[] arr = RequestEncryptUtil.encryptToStringArray(map);
            HttpURLConnection c = (HttpURLConnection) new URL(service.getBaseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Cookie", cookie == null ? "" : cookie);
            c.getOutputStream().write(("hdata=" + URLEncoder.encode(arr[0], "UTF-8") + "&hcrypt=" + URLEncoder.encode(arr[1], "UTF-8")).getBytes("UTF-8"));
            JsonObject o = JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            if (c.getHeaderField("Set-Cookie") != null) {
                o.addProperty("cookie", c.getHeaderField("Set-Cookie").split(";")[0]);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account that is the admin of the robot: its first binder, or the admin it has hands the role on. */
    protected static String newAdmin(String onlyId, String pwd) {
        String phone = newAccount(pwd), me = session(phone, pwd);
        if (call(me, "bindRobot", "robotOnlyId", onlyId, "relationship", "爸爸").get("errorCode").getAsInt() == 3001) {
            String[] admin = adminOf(onlyId);
            String cookie = session(admin[0], admin[1]);
            call(cookie, "agreeOrIgnoreRequest", "urshipId", idOf(call(cookie, "requestCtrls"), phone), "confirm", "1");
            String robotId = call(me, "listRobots").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
            call(cookie, "transAdmin", "robotId", robotId, "urshipId", idOf(call(cookie, "robotsfamily", "robotId", robotId), phone));
        }
        return phone;
    }

    /** The id of the account's entry in the "list" of an answer. */
    protected static String idOf(JsonObject answer, String username) {
        for (JsonElement e : answer.getAsJsonArray("list")) {
            if (username.equals(e.getAsJsonObject().get("username").getAsString())) {
                return e.getAsJsonObject().get("id").getAsString();
            }
        }
        throw new AssertionError(username + " not in " + answer);
    }

    /** Phone and password of the robot's admin, read from the service's state (it tells them no one). */
    private static String[] adminOf(String onlyId) {
        try {
            for (Object robot : (List<?>) field(field(service, "seed"), "robots")) {
                for (Object ship : (List<?>) field(service, "ships")) {
                    for (Object user : (List<?>) field(service, "users")) {
                        if (onlyId.equals(field(robot, "onlyId")) && field(ship, "robotId").equals(field(robot, "id"))
                                && field(ship, "isAdmin").equals(1) && field(user, "id").equals(field(ship, "userId"))) {
                            return new String[]{(String) field(user, "username"), (String) field(user, "password")};
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no admin of " + onlyId);
    }

    /** A field's value, declared by the object's class or a superclass. */
    protected static Object field(Object o, String name) throws IllegalAccessException {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
    }

    /** Logs in through LoginUI as an account with one robot; answers the main screen it reaches. */
    protected static MainUI logInToMain(String phone, String pwd) {
        LoginUI ui = start(LoginUI.class, null);
        type(ui, R.id.edt_username, phone);
        type(ui, R.id.edt_pwd, pwd);
        click(ui.findViewById(R.id.base_title_right_container));
        MainUI main = start(MainUI.class, waitForStarted(MainUI.class));
        click(waitForDialog().findViewById(R.id.btn_cancel)); // the offer of the seed's newer version: later
        return main;
    }

    /** Waits for a dialog to show (ShadowDialog.reset() first forgets the earlier ones). */
    protected static Dialog waitForDialog() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the view with the id in an Activity, a Dialog or a View. */
    protected static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Waits until the view with the id shows a text matching the pattern. */
    protected static void waitForText(final Object in, final int id, final String regex) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(in, id).matches(regex);
            }
        });
    }

    /**
     * The app's requests still out are answered to this test's screens; then the next Application starts as a new
     * process would: nobody logged in, to the app or to IM, and no old screen hears its broadcasts.
     */
    @After
    public void forgetUser() throws Exception {
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) field(HttpRequestAsyncTask.getInstance(), "httpClient")).getThreadPool();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        UserUtil.setCurrentUser(null);
        UserUtil.setImOn(false);
        Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
