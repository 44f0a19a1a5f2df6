package com.cyrotec.god;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.tools.CommonUtil;
import com.cyrotec.god.app.tools.FileUtils;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.cyrotec.god.app.network.HttpRequestAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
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
        // The service and the robot start once per JVM, before any test creates the app.
        try {
            service = new RobotService(0);
            service.start();
            robot = new RobotStandIn(ROBOT_1);
            robot.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // These three properties point the app at the local service and robot, and they must be
        // set before the app under test starts.
        System.setProperty("god.base_url", service.getBaseUrl());
        System.setProperty("god.robot_broadcast", "127.0.0.1");
        System.setProperty("god.robot_ap_ip", "127.0.0.1");
    }

    @Before
    public void resetUser() {
        // Static user state survives between tests in one JVM, so it is cleared before each test
        // as well as after.
        UserUtil.setCurrentUser(null);
        UserUtil.setImOn(false);
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        // For example, nanoTime % 10000 = 123 and a counter of 7 give "13901230007". The counter
        // keeps numbers unique within a run.
        return String.format("139%04d%04d", System.nanoTime() % 10000, ++phones);
    }

    /** Idles the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // The wait is capped at 10 s. Each round runs queued main-thread work, then sleeps 10 ms
        // so request threads can answer.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped. Assertion errors pass through untouched because they
            // are not Exceptions.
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
                // getNextStartedActivity consumes each intent, so non-matching starts are
                // discarded while waiting.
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
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A click as a person makes it: past the app's double-click filters. */
    protected static void click(View v) {
        try {
            // Both lastClickTime fields are zeroed so the double-click filters never swallow a
            // test click. Renaming either field breaks every click.
            for (Class<?> c : new Class<?>[]{BaseActivity.class, CommonUtil.class}) {
                Field f = c.getDeclaredField("lastClickTime");
                f.setAccessible(true);
                f.setLong(null, 0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // performClick returns true only when the view has a click listener.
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
        // The code must be read after getCode, since that call makes the service issue it.
        map.put("code", service.getLastSmsCode(phone));
        map.put("password", pwd);
        post("user/reg", map);
        return phone;
    }

    /** One request to the service with the app's encryption, in no session; answers the JSON. */
    protected static String post(String path, Map<String, Object> map) {
        return call(null, path, map).toString();
    }

    /** As postAs, the map as key, value, ... (e.g. bindRobot, unbindRobot). */
    protected static String postAs(String phone, String pwd, String path, String... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // keyValues must come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return postAs(new String[]{phone, pwd}, path, map);
    }

    /** Clicks the title bar's right button (下一步). */
    protected static void next(Activity a) {
        click(a.findViewById(R.id.base_title_right_container));
    }

    /** Logs in through LoginUI as a person does; the app then starts the screen the account's robots choose. */
    protected static LoginUI logIn(String phone, String pwd) {
        LoginUI ui = start(LoginUI.class, null);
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

    // The seed's other robots. The service's state is shared by all tests: whoever binds a robot first is its admin.
    protected static final String ROBOT_2 = "CYTED1700001002", ROBOT_3 = "CYTED1700001003";

    /** Binds the account (password abc123) to the robot through the service; its admin, if any, lets it in. */
    protected static void bind(String phone, String onlyId) {
        String me = session(phone, "abc123");
        call(me, "user/getIMInfo"); // the service makes the IM account on the first ask
        // When bindRobot answers errorCode 3001, the robot's current admin approves the pending
        // request.
        if (call(me, "bindRobot", "robotOnlyId", onlyId, "relationship", "家人").get("errorCode").getAsInt() == 3001) {
            String admin = adminCookie(onlyId);
            call(admin, "agreeOrIgnoreRequest", "urshipId", idOf(call(admin, "requestCtrls"), phone), "confirm", "1");
        }
    }

    /** Logs the account {phone, password} in and posts with its session; answers the JSON. */
    protected static String postAs(String[] account, String path, Map<String, Object> map) {
        return call(session(account[0], account[1]), path, map).toString();
    }

    /** The robot's admin {phone, password} as the service holds it, or null. */
    protected static String[] adminOf(String onlyId) {
        Object robotId = null, userId = null;
        // This reads the service's internals by the field names seed, robots, ships and users, so
        // renaming them there breaks this method.
        for (Object r : (List<?>) field(field(service, "seed"), "robots")) {
            if (onlyId.equals(field(r, "onlyId"))) robotId = field(r, "id");
        }
        for (Object s : (List<?>) field(service, "ships")) {
            // A ship with isAdmin 1 marks the admin. If several match, the last one wins.
            if (field(s, "robotId").equals(robotId) && (Integer) field(s, "isAdmin") == 1) userId = field(s, "userId");
        }
        for (Object u : (List<?>) field(service, "users")) {
            if (field(u, "id").equals(userId)) return new String[]{(String) field(u, "username"), (String) field(u, "password")};
        }
        return null;
    }

    /** A field's value, declared by the object's class or a superclass. */
    protected static Object field(Object o, String name) {
        // The lookup walks up the superclasses. A name no class declares ends in a
        // NullPointerException once getSuperclass returns null.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in to the home screen; onWifi: the phone is on the robot's Wi-Fi and says so, as Android does. */
    protected static MainUI home(String phone, boolean onWifi) {
        logIn(phone, "abc123");
        MainUI home = start(MainUI.class, waitForStarted(MainUI.class));
        if (onWifi) {
            Context app = RuntimeEnvironment.getApplication();
            // The network is set first and then broadcast, so receivers that query connectivity
            // see Wi-Fi.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return home;
    }


    protected static void waitForText(final Activity a, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(a, id));
            }
        });
    }

    /** Waits for a dialog showing the message (tv_msg). */
    protected static Dialog waitForDialog(final String msg) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && msg.equals(((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the list's row that shows the text in the view textId. */
    protected static void pick(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().equals(text)) {
                // Child indexes count only visible rows, so the first visible position is added to
                // get the adapter position.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Photos, me, known people, family (jobs 10-13): families set up directly, the main screen.

    /** The "list" of the answer. */
    protected static JsonArray list(String cookie, String path, String... kv) {
        return call(cookie, path, kv).getAsJsonArray("list");
    }


    /** A new account (password abc123) in the robot's family, its admin if asAdmin, whoever held the robot before. */
    protected static String newMember(String onlyId, boolean asAdmin) {
        String phone = newAccount("abc123");
        bind(phone, onlyId);
        String admin = adminCookie(onlyId);
        // The transfer is skipped when the new account already became admin by binding a robot
        // that had none.
        if (asAdmin && !phone.equals(adminOf(onlyId)[0])) {
            // The new account has only this robot, so the first listed robot is it.
            String robotId = call(session(phone, "abc123"), "listRobots").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
            call(admin, "transAdmin", "robotId", robotId, "urshipId", idOf(call(admin, "robotsfamily", "robotId", robotId), phone));
        }
        return phone;
    }

    /** A session of the robot's admin (other test classes bind robots too). */
    private static String adminCookie(String onlyId) {
        String[] admin = adminOf(onlyId);
        return session(admin[0], admin[1]);
    }

    /** Logs in and opens the "me" tab, waiting for what it loads from the server. */
    protected static MainUI meTab(String phone) {
        final MainUI main = home(phone, false);
        click(main.findViewById(R.id.rl_personal_center));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Family and known-people entries are waited for only when there is a current
                // robot.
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
        // list() returns null when the directory does not exist yet, which counts as 0.
        return files == null ? 0 : files.length;
    }

    // Sessions with a cookie, robots' admins, the app's log-in: for the job tests of families, settings and IM.

    /** Logs in to the service; answers the session cookie. */
    protected static String session(String phone, String pwd) {
        return call(null, "user/login", "username", phone, "password", pwd).get("cookie").getAsString();
    }

    /** As call, the map as key, value, ... */
    protected static JsonObject call(String cookie, String path, Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return call(cookie, path, map);
    }

    /** One request to the service in a session (cookie may be null); answers the JSON, with a new cookie as "cookie". */
    protected static JsonObject call(String cookie, String path, Map<String, Object> map) {
        try {
            String[] arr = RequestEncryptUtil.encryptToStringArray(map);
            HttpURLConnection c = (HttpURLConnection) new URL(service.getBaseUrl() + path).openConnection();
            c.setDoOutput(true);
            // Without a session, an empty Cookie header is sent.
            c.setRequestProperty("Cookie", cookie == null ? "" : cookie);
            // This is the same form the app sends. Both values are URL-encoded because Base64
            // contains +, / and =.
            c.getOutputStream().write(("hdata=" + URLEncoder.encode(arr[0], "UTF-8") + "&hcrypt=" + URLEncoder.encode(arr[1], "UTF-8")).getBytes("UTF-8"));
            // The \A delimiter makes the whole body a single token.
            JsonObject o = JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            if (c.getHeaderField("Set-Cookie") != null) {
                // Only name=value is kept; the attributes after the first ';' are dropped.
                o.addProperty("cookie", c.getHeaderField("Set-Cookie").split(";")[0]);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    /** Logs in through LoginUI as an account with one robot; answers the main screen it reaches. */
    protected static MainUI logInToMain(String phone) {
        MainUI main = home(phone, false);
        // This waits for any shown dialog, whatever its message.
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
    protected static void waitForMatch(final Object in, final int id, final String regex) {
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
        // The app's request pool is reached through the field name httpClient.
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) field(HttpRequestAsyncTask.getInstance(), "httpClient")).getThreadPool();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait lasts until no request is running or queued and the main looper is
                // idle, so late answers land in this test's screens.
                return requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        UserUtil.setCurrentUser(null);
        UserUtil.setImOn(false);
        // Dropping the LocalBroadcastManager singleton gives the next test a fresh one, so
        // receivers registered by old screens never hear its broadcasts.
        Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
