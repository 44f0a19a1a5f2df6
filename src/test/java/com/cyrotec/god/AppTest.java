package com.cyrotec.god;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.tools.FileUtils;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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

    // Photos, me, known people, family (jobs 10-13): sessions on the service, families set up directly, the main screen.
    private static String setCookie;

    /** {@link #post} under a session cookie (or null), key-value pairs in; answers the JSON. */
    protected static JsonObject call(String cookie, String path, String... kv) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        try {
            String[] arr = RequestEncryptUtil.encryptToStringArray(map);
            HttpURLConnection c = (HttpURLConnection) new URL(service.getBaseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Cookie", String.valueOf(cookie));
            c.getOutputStream().write(("hdata=" + URLEncoder.encode(arr[0], "UTF-8") + "&hcrypt=" + URLEncoder.encode(arr[1], "UTF-8")).getBytes("UTF-8"));
            setCookie = c.getHeaderField("Set-Cookie");
            return JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "list" of the answer. */
    protected static JsonArray list(String cookie, String path, String... kv) {
        return call(cookie, path, kv).getAsJsonArray("list");
    }

    /** A session on the service. */
    protected static String login(String phone, String pwd) {
        call(null, "user/login", "username", phone, "password", pwd);
        return setCookie.split(";")[0];
    }

    /** A new account (password abc123) in the robot's family, its admin if asAdmin, whoever held the robot before. */
    protected static String newMember(String onlyId, boolean asAdmin) {
        String phone = newAccount("abc123");
        if (call(login(phone, "abc123"), "bindRobot", "robotOnlyId", onlyId, "relationship", "爸爸").get("errorCode").getAsInt() == 3001) {
            String admin = adminCookie(onlyId);
            for (JsonElement e : list(admin, "requestCtrls")) {
                JsonObject req = e.getAsJsonObject();
                if (req.get("username").getAsString().equals(phone)) {
                    call(admin, "agreeOrIgnoreRequest", "urshipId", req.get("id").getAsString(), "confirm", "1");
                    if (asAdmin) {
                        call(admin, "transAdmin", "urshipId", req.get("id").getAsString(), "robotId", req.get("robotId").getAsString());
                    }
                }
            }
        }
        return phone;
    }

    /** A session of the robot's admin, found in the service's state (other test classes bind robots too). */
    private static String adminCookie(String onlyId) {
        Object robotId = null;
        for (Object r : (List<?>) field(field(service, "seed"), "robots")) {
            robotId = onlyId.equals(field(r, "onlyId")) ? field(r, "id") : robotId;
        }
        for (Object s : (List<?>) field(service, "ships")) {
            for (Object u : (List<?>) field(service, "users")) {
                if (robotId.equals(field(s, "robotId")) && (Integer) field(s, "isAdmin") == 1 && field(u, "id").equals(field(s, "userId"))) {
                    return login((String) field(u, "username"), (String) field(u, "password"));
                }
            }
        }
        return null;
    }

    private static Object field(Object o, String name) {
        try {
            Class<?> c = o.getClass();
            Field f = name.equals("id") ? c.getSuperclass().getDeclaredField(name) : c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through LoginUI (password abc123) and opens the main screen it starts. */
    protected static MainUI loginToMain(String phone) {
        LoginUI ui = start(LoginUI.class, null);
        type(ui, R.id.edt_username, phone);
        type(ui, R.id.edt_pwd, "abc123");
        click(ui.findViewById(R.id.base_title_right_container));
        return start(MainUI.class, waitForStarted(MainUI.class));
    }

    /** Logs in and opens the "me" tab, waiting for what it loads from the server. */
    protected static MainUI meTab(String phone) {
        final MainUI main = loginToMain(phone);
        click(main.findViewById(R.id.rl_personal_center));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return entry(main, R.id.user_request, false).length() > 0 && (UserUtil.getCurrentUser().getCurrentRobot() == null
                        || entry(main, R.id.robot_family, false).length() > 0 && entry(main, R.id.robot_known, false).length() > 0);
            }
        });
        return main;
    }

    /** The text an entry of the "me" tab shows on its left or right. */
    protected static String entry(Activity a, int entry, boolean left) {
        View v = a.findViewById(entry).findViewById(left ? R.id.fragment_me_left_first_text_view : R.id.fragment_me_right_text_view);
        return ((TextView) v).getText().toString();
    }

    /** How many pictures the app has saved (ImageUtil.saveFile) so far. */
    protected static int saved() {
        String[] files = new File(FileUtils.File_IMG_SAVE_PATH).list();
        return files == null ? 0 : files.length;
    }
}
