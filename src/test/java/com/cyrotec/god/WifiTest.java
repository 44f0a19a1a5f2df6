/*
 * Drives the robot's Wi-Fi setup with Robolectric's WifiManager shadow. scan sets the networks the
 * phone sees, which may include the robot's own hotspot named ROBOT_1. The tests then check what
 * the app sends. The first sends the chosen network and password to the robot after the phone
 * joins its hotspot. The second shows an error leading to the help pages when no hotspot is found,
 * and the third saves a network on the service from AddWifiUI. logInWithRobot, wifi and scan are
 * the setup the tests share.
 */
package com.cyrotec.god;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.index.AddWifiUI;
import com.cyrotec.god.controller.uiframe.index.SetWifiUI;
import com.cyrotec.god.controller.uiframe.index.WifiHelpUI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The robot's Wi-Fi: SetWifiUI through the robot's hotspot, AddWifiUI through the service, WifiHelpUI. */
public class WifiTest extends AppTest {

    @Test
    public void robotGetsTheWifiChosenOnThePhoneThroughItsHotspot() {
        String phone = newAccount("abc123");
        bind(phone, ROBOT_1);
        // The scan holds the current network, a neighbour, a 5 GHz network and the robot's
        // hotspot, so the list can show only the neighbour as a choice.
        scan("HomeWiFi", "Neighbour", "Office5G", ROBOT_1);
        MainUI home = home(phone, true);
        waitForText(home, R.id.wifi_settings_tv, "HomeWiFi");
        click(home.findViewById(R.id.wifi_settings));
        SetWifiUI ui = start(SetWifiUI.class, waitForStarted(SetWifiUI.class));
        ListView list = ((PullToRefreshListView) ui.findViewById(R.id.wifi_list)).getRefreshableView();
        // The current network, HomeWiFi, is shown first.
        assertEquals("HomeWiFi", ((TextView) list.getChildAt(0).findViewById(R.id.wifi_name)).getText().toString());
        assertEquals(1, list.getAdapter().getCount() - 2); // less the current one, 5 GHz and the robot; header, footer
        pick(list, R.id.wifi_name, "Neighbour");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pwd)).setText("pass'12\\34");
        scan("HomeWiFi", "Neighbour", "Office5G", ROBOT_1); // a phone gives each caller its own list
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // Choosing OK makes the phone add a network for the robot's hotspot, with the SSID in
        // quotes as WifiConfiguration keeps it.
        assertEquals("\"" + ROBOT_1 + "\"", wifi().getConfiguredNetworks().get(0).SSID);

        // A disconnect is sent first and then a join whose extra info names the robot's hotspot;
        // the dialog and the robot's data are checked only after the join.
        NetworkInfo left = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED);
        ui.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, left)); // no extra info
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(joined).setExtraInfo("\"" + ROBOT_1 + "\"");
        ui.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));
        waitForDialog("wifi信息已经发送到尔朵，等待尔朵连接wifi");
        // The robot got the chosen SSID and the password exactly as typed.
        assertEquals("Neighbour pass'12\\34", robot.getLastSsid() + " " + robot.getLastPwd());
    }

    @Test
    public void withoutTheRobotsHotspotTheHelpGuideIsOffered() {
        // The scan has no robot hotspot, so connecting can't reach the robot.
        logInWithRobot();
        scan("Neighbour");
        SetWifiUI ui = start(SetWifiUI.class, null);
        pick(((PullToRefreshListView) ui.findViewById(R.id.wifi_list)).getRefreshableView(), R.id.wifi_name, "Neighbour");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        click(waitForDialog("无法连接到尔朵机器人\n请检查尔朵热点是否打开").findViewById(R.id.btn_ok)); // 帮助

        WifiHelpUI help = start(WifiHelpUI.class, waitForStarted(WifiHelpUI.class));
        ((ViewPager) help.findViewById(R.id.vp_pager)).setCurrentItem(2);
        ViewGroup dots = (ViewGroup) help.findViewById(R.id.ll_points);
        assertEquals(R.drawable.circlenormal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circlecurr, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void addWifiSavesTheRobotsNetworkOnTheService() {
        String phone = logInWithRobot();
        scan("HomeWiFi", "Neighbour");
        AddWifiUI ui = start(AddWifiUI.class, null);
        ((Spinner) ui.findViewById(R.id.spinner)).setSelection(1);
        // Runs what is waiting on the main looper, so work posted by the selection is done before
        // the save click.
        idleFor(0);
        click(ui.findViewById(R.id.base_title_right_container));
        // Saving without a password is refused with a toast.
        waitForToast("请填写wifi密码");
        type(ui, R.id.edt_wifi_pwd, "pass5678");
        click(ui.findViewById(R.id.base_title_right_container));
        waitForToast("添加成功");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("robot_id", "1"); // the seed's id of ROBOT_1
        // The check matches the JSON text, so it depends on w_name coming right before w_pwd in
        // the service's reply.
        assertTrue(postAs(new String[]{phone, "abc123"}, "getWifis", map).contains("\"w_name\":\"Neighbour\",\"w_pwd\":\"pass5678\""));
    }

    /**
     * Makes an account with password abc123, binds ROBOT_1 to it, logs in and waits for MainUI;
     * returns the phone number for later calls to the service.
     */
    private static String logInWithRobot() {
        String phone = newAccount("abc123");
        bind(phone, ROBOT_1);
        logIn(phone, "abc123");
        waitForStarted(MainUI.class);
        return phone;
    }

    /**
     * The application's WifiManager, whose shadow holds the scan results set by scan and the
     * networks the app configures.
     */
    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The networks the phone finds: 2.4 GHz, but those named *5G. */
    private static void scan(String... ssids) {
        List<ScanResult> found = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            r.BSSID = "02:00:00:00:00:" + found.size();
            r.frequency = ssid.endsWith("5G") ? 5180 : 2437;
            found.add(r);
        }
        shadowOf(wifi()).setScanResults(found);
    }
}
