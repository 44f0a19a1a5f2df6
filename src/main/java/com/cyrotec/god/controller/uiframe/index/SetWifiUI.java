/*
 * Lets the user pick a nearby 2.4 GHz WiFi network and enter its password, then sends that choice
 * to the robot over a socket while the phone is joined to the robot's own hotspot. onCreate scans
 * and filters the networks into the field `wifis`, which MyAdapter reads directly. Tapping a row
 * opens a password dialog, and selectWifi then either sends at once (already on the hotspot) or
 * joins the hotspot and waits for WifiApBroadcastReceiver to report the connection.
 * onConnRobotApSuccess starts a SocketClient thread whose answer comes back through mHandler on
 * the main thread. The flags isConnectingRobot and isConnecting stop duplicate alerts and
 * duplicate sends.
 */
package com.cyrotec.god.controller.uiframe.index;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.app.tools.WifiUtils;
import com.cyrotec.god.view.popups.ConfirmDialog;
import com.cyrotec.god.view.popups.DialogUtil;
import com.cyrotec.god.view.popups.WifiPwdDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;

/**
 * wifi设置
 *
 */
public class SetWifiUI extends BaseActivity implements View.OnClickListener{



    /**
     * Message codes that the SocketClient callback posts to mHandler; each picks one of the result
     * dialogs.
     */
    private static final int CONN_ERROR = 3;
    private static final int CONN_REQUEST_ACK_ERROR = 2;
    private static final int CONN_REQUEST_ACK = 1;

    /**
     * Passed by refreshData to loadMoreDataImpl.
     */
    static final int DOWN = 1;

    PullToRefreshListView mWifiList;

    private WifiManager wifiManager;

    MyAdapter mAdapter;
    WifiApBroadcastReceiver receiver;
    String currentPwd;
    /**
     * Filtered scan results. It is replaced on every rescan, and MyAdapter reads this field
     * directly, so a notify after reassigning it shows the new list.
     */
    List<ScanResult> wifis;

    /**
     * Created at most once, the first time a scan returns nothing, and reused on later empty scans
     * so the same dialog is not stacked.
     */
    Dialog settingDialog;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_wifi_list_ui);

        // 注册接受WIFI改变广播
        registerBroadcast();
        mWifiList = (PullToRefreshListView) getView(R.id.wifi_list);
        // This must be assigned before get24GWifis below, which calls startScan on it.
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        get24GWifis();

        View header = View.inflate(SetWifiUI.this, R.layout.ly_wifi_settings_title_view, null);
        // Fills the header's current-network row before the header is attached to the list.
        setCurrentWifi(header);
        ((TextView) header.findViewById(R.id.header_text)).setText("给尔朵选取一个附近的WiFi");
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        mWifiList.getRefreshableView().addHeaderView(header);

        mWifiList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The refresh itself is synchronous, so the spinner is closed at once and the list
                // is rescanned in place.
                mWifiList.onRefreshComplete();
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mWifiList.onRefreshComplete();
            }
        });

        mWifiList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own adapter wraps MyAdapter with the header row, so positions match
                // the header-inclusive list. A header row yields null and is ignored.
                final ScanResult wifi = (ScanResult) parent.getAdapter().getItem(position);
                if (wifi != null) {
                    // Remembers the tapped network. onConnRobotApSuccess later sends it, and the
                    // retry dialogs in mHandler reuse it.
                    currentWifi = wifi;
                    adapterNotify();
                    DialogUtil.getInstance().wifiPwdDialog(SetWifiUI.this, wifi.SSID, new WifiPwdDialog.OnClickOkListener() {
                        @Override
                        public void onClick(String pwd) {
                            // The password must be stored before selectWifi, because the send that
                            // follows a hotspot connection reads currentPwd.
                            currentPwd = pwd;
                            selectWifi(wifi);
                        }
                    }).show();

                }
            }
        });

        // A second scan here also creates and attaches the adapter, because adapterNotify had not
        // been called yet.
        refreshData();
    }

    private void setCurrentWifi(View view) {
        LinearLayout currentWifi = (LinearLayout) view.findViewById(R.id.current_wifi_layout);
        String currentWifiName = getIntent().getStringExtra("currentWifi");
        // The level is in dBm. A missing extra defaults to 0, which shows the full-signal icon
        // when a name is present.
        float currentLevel = getIntent().getFloatExtra("wifiLevel", 0);

        // With no name passed in, the whole current-network row is hidden.
        if (TextUtils.isEmpty(currentWifiName)) {
            currentWifi.setVisibility(View.GONE);
        }else {
            TextView wifiNameTv = (TextView) currentWifi.findViewById(R.id.wifi_name);
            wifiNameTv.setText(currentWifiName);
            ImageView wifiLevelIv = (ImageView) currentWifi.findViewById(R.id.signal_state);
            // Thresholds are strict: -45 shows full, -60 high, -85 mid, and exactly -100 or below
            // shows low. MyAdapter.getView uses the same bands.
            if (currentLevel > -50) {
                wifiLevelIv.setImageResource(R.drawable.w_full);
            } else if (currentLevel > -70) {
                wifiLevelIv.setImageResource(R.drawable.w_high);
            } else if (currentLevel > -100) {
                wifiLevelIv.setImageResource(R.drawable.w_mid);
            } else {
                wifiLevelIv.setImageResource(R.drawable.w_low);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made at the start of onCreate.
        unregisterBroadcast();
    }

    // 注册WifiAP监听
    private void registerBroadcast() {
        receiver = new WifiApBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    // 取消注册WifiAP监听
    private void unregisterBroadcast() {
        if (receiver != null) {
            // Unregistering a receiver that is not registered throws, so the exception is caught
            // and logged instead of crashing onDestroy.
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True while a SocketClient send is in flight. It is volatile because the worker thread clears
     * it in the response callback.
     */
    private volatile boolean isConnecting = false;
    ScanResult currentWifi;


    private void selectWifi(ScanResult wifi) {
        showLoading();
        // The robot's hotspot SSID is its id, so the phone must join that network before the
        // socket send can reach the robot.
        String targetSSID = UserUtil.getCurrentUser().getCurrentRobot().getOnlyId();
        WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifimanager.getConnectionInfo();
        // WifiInfo.getSSID returns a name wrapped in double quotes when it is valid UTF-8, so the
        // target is quoted before comparing.
        if (info != null && info.getSSID().equals("\"" + targetSSID + "\"")) {
            // The phone is already on the hotspot and no broadcast will come, so the send starts
            // directly.
            onConnRobotApSuccess();
        } else {
            // Marks that a hotspot join is pending, so a later DISCONNECTED broadcast shows the
            // failure alert.
            isConnectingRobot = true;
            WifiUtils.ConnectResult result = WifiUtils.connectWifi(targetSSID, "11111111", WifiUtils.WifiEncType.WPA, wifimanager);
            // For any other result the loading view stays up, and the outcome arrives through the
            // NETWORK_STATE_CHANGED broadcast.
            if (result == WifiUtils.ConnectResult.CANNOT_ADD_WIFI) {
                isConnectingRobot = false;
                dismissLoading();
                DialogUtil.getInstance().alter(SetWifiUI.this, "系统WiFi设置出错，请稍后再试").show();
            } else if (result == WifiUtils.ConnectResult.NO_TARGET_WIFI) {
                isConnectingRobot = false;
                dismissLoading();
                DialogUtil.getInstance().confirm(SetWifiUI.this, "无法连接到尔朵机器人\n请检查尔朵热点是否打开",
                        R.string.alreadyKnow, R.string.help, null, new ConfirmDialog.OnClickOkListener() {
                            @Override
                            public void onClick() {
                                startActivity(new Intent(SetWifiUI.this, WifiHelpUI.class));
                            }
                        }).show();
            }
        }

    }

    @SuppressWarnings("deprecation")
    private void get24GWifis() {
        // startScan only requests a scan. getScanResults returns the most recent results the
        // system already holds, so a fresh scan may show up only on a later refresh.
        wifiManager.startScan();
        wifis = wifiManager.getScanResults();
        if (wifis == null || wifis.size() == 0) {
            if (settingDialog == null) {
                // An empty result here is treated as missing location or WiFi permission, and the
                // dialog offers to open the system app settings.
                settingDialog = DialogUtil.getInstance().confirm(SetWifiUI.this, "无法获取附近的WIFI信息\n可能是您禁止了本应用的相关权限，是否前去设置？", new ConfirmDialog.OnClickOkListener() {

                    @Override
                    public void onClick() {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showToast(SetWifiUI.this, "无法自动跳转到设置页，请您自己去设置");
                        }
                    }
                });
            }
            // This check avoids calling show again on a dialog that is already visible.
            if (!settingDialog.isShowing()) {
                settingDialog.show();
            }
        } else {
            // Filtering is done in place, so `wifis` itself loses the dropped entries.
            keepWifi24G(wifis);
        }
    }

    private void loadMoreDataImpl(int direction) {
        // Rescans first, then creates or refreshes the adapter over the new `wifis`.
        get24GWifis();
        adapterNotify();
    }

    // 只保留2.4G的WiFi，并去掉机器人热点和当前已连接的WiFi
    private void keepWifi24G(List<ScanResult> results) {
        // Starts empty so an account without a current robot still filters. No non-empty SSID
        // equals the empty string, so nothing extra is dropped.
        String targetSSID = "";
        if(UserUtil.getCurrentUser().getCurrentRobot() != null){
            targetSSID = UserUtil.getCurrentUser().getCurrentRobot().getOnlyId();
        }
        String currentWifiName = getIntent().getStringExtra("currentWifi");

        // Keeps only frequencies strictly between 2400 and 2500 MHz. For example, 2412 is kept,
        // while 5180 and exactly 2400 are removed. Hidden networks, the robot hotspot and the
        // currently connected network are also dropped, with case-insensitive name checks.
        for (int i = 0; i < results.size(); i++) {
            ScanResult s = results.get(i);
            if (s.frequency <= 2400 || s.frequency >= 2500 || TextUtils.isEmpty(s.SSID) || s.SSID.equalsIgnoreCase(targetSSID)
                    || s.SSID.equalsIgnoreCase(currentWifiName)) {
                // Removing by index shifts later items down, so i is stepped back to examine the
                // element that moved into this slot.
                results.remove(s);
                i--;
            }
        }
    }


    private void adapterNotify() {
        // The first call attaches the adapter. Later calls only notify, because MyAdapter always
        // reads the current `wifis`.
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
            mWifiList.getRefreshableView().setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    private void refreshData() {
        loadMoreDataImpl(DOWN);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {

        titleViews.mBaseTitle.setText("尔朵WiFi设置");
        titleViews.mBaseTitleRight.setText("连接帮助");
    }

    @Override
    public void findViews() {
        // The no-data button rescans synchronously between showing and hiding the loading view.
        setNoDataButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                refreshData();
                dismissLoading();
            }
        });
    }


    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            // The title's left area closes the screen, and the right area opens the connection
            // help screen.
            case R.id.base_title_left_container:
                finish();
                break;
            case R.id.base_title_right_container:
                Intent i = new Intent(this, WifiHelpUI.class);
                startActivity(i);
                break;

            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rescans when a screen started from here reports success.
        if (resultCode == RESULT_OK) {
            refreshData();
        }

    }

    /**
     * True only between starting a hotspot join in selectWifi and its success or reported failure.
     * It keeps unrelated disconnects from raising the failure alert.
     */
    private boolean isConnectingRobot = false;

    private class WifiApBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // getExtraInfo carries the SSID in quoted form, which is why the target id is
                // wrapped in quotes before comparing.
                String SSID = info.getExtraInfo();
                NetworkInfo.State s = info.getState();
                NetworkInfo.DetailedState dState = info.getDetailedState();
                // Without a user or a robot, the robot's SSID cannot be read, so the event is
                // dropped with a prompt to log in again.
                if (UserUtil.getCurrentUser() == null || !UserUtil.hasRobots()) {
                    ToastUtils.getInstance().showToast(SetWifiUI.this, "系统异常，请退出重新登录");
                    return;
                }
                String targetSSID = UserUtil.getCurrentUser().getCurrentRobot().getOnlyId();
                if (("\"" + targetSSID + "\"").equals(SSID)) {
                    // Both the coarse and the detailed state must read CONNECTED. This skips
                    // intermediate states such as obtaining an IP address.
                    if (s.equals(NetworkInfo.State.CONNECTED)) {

                        if (dState == NetworkInfo.DetailedState.CONNECTED) {
                            Logger.v(info.toString());
                            onConnRobotApSuccess();
                        }

                    } else if (s.equals(NetworkInfo.State.DISCONNECTED)) {

                        if (dState == NetworkInfo.DetailedState.DISCONNECTED) {
                            onConnRobotApFailed();
                        }
                    }
                }
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Wifi on/off changes are only logged, and 0 is the default when an extra is
                // absent.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        0);
                int previousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, 0);
                Logger.v("WIFI state:" + wifistate);
                Logger.v("WIFI pre state:" + previousState);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                }

            }

        }

    }

    private void onConnRobotApSuccess() {
        isConnectingRobot = false;
        Logger.v("连接上robot ap isConnecting" + isConnecting);
        // The isConnecting check stops a second send when both the direct path in selectWifi and a
        // CONNECTED broadcast trigger this method, or when repeated broadcasts arrive.
        if (!isConnecting && currentWifi != null) {
            isConnecting = true;
            // Builds a single-quoted payload. For example, the SSID Bob's becomes Bob\'s and the
            // password a\b becomes a\\b, so neither breaks the quoting.
            String wifiInfo = "{'ssid':'" + quote(currentWifi.SSID) + "','pwd':'" + quote(currentPwd) + "','type':'wifi'}";
            SocketClient client = new SocketClient(wifiInfo, new IResponse() {
                @Override
                public void response(String reponse) {
                    // Runs on the SocketClient thread, so the UI work is handed to mHandler. The
                    // reply "1" means accepted, "failed" means no reply after all attempts, and
                    // any other text means a bad reply.
                    isConnecting = false;
                    Logger.v("服务端响应内容:" + reponse);
                    if (reponse != null && reponse.equals("1")) {
                        mHandler.sendEmptyMessage(CONN_REQUEST_ACK);
                    } else {
                        if (reponse != null && reponse.equals("failed")) {
                            mHandler.sendEmptyMessage(CONN_ERROR);
                        } else {
                            mHandler.sendEmptyMessage(CONN_REQUEST_ACK_ERROR);
                        }
                    }
                }
            });
            client.start();
        }
    }

    // 单引号字符串中的反斜杠和单引号需转义
    private static String quote(String s) {
        // A null input becomes the text "null" through String.valueOf. Backslashes are escaped
        // first so that the backslashes added for quotes are not doubled.
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'");
    }

    private void onConnRobotApFailed() {
        // Only a join still pending from selectWifi raises the alert, and the flag is cleared so
        // the alert appears once.
        if (isConnectingRobot) {
            isConnectingRobot = false;
            Logger.v("断开连接robot ap");
            DialogUtil.getInstance().alter(SetWifiUI.this, "无法连接到尔朵机器人，\n请检查尔朵热点是否打开").show();
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may show
     * dialogs. The two retry dialogs restart the flow with selectWifi on the last tapped network.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONN_REQUEST_ACK:
                    dismissLoading();
                    DialogUtil.getInstance().alter(SetWifiUI.this, "wifi信息已经发送到尔朵，等待尔朵连接wifi", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Reports success to the caller, which can then refresh its
                                    // own state.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                    ).show();
                    break;
                case CONN_REQUEST_ACK_ERROR:
                    dismissLoading();
                    DialogUtil.getInstance().confirm(SetWifiUI.this, "信息收取有错误，是否重新发送?", new ConfirmDialog.OnClickOkListener() {
                        @Override
                        public void onClick() {
                            selectWifi(currentWifi);
                        }
                    }).show();
                    break;

                case CONN_ERROR:
                    dismissLoading();
                    DialogUtil.getInstance().confirm(SetWifiUI.this, "连接尔朵失败，是否重试?", new ConfirmDialog.OnClickOkListener() {
                        @Override
                        public void onClick() {
                            selectWifi(currentWifi);
                        }
                    }).show();
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * A worker thread that sends the payload to the robot and reports one answer, or "failed", to
     * the listener.
     */
    class SocketClient extends Thread {

        public static final int DEFAULT_PORT = 20168;
        /**
         * The robot's address can be overridden with a system property. Otherwise the default is
         * used.
         */
        private String fromIp = System.getProperty("god.robot_ap_ip", "192.168.43.1");

        private String dataString;
        private IResponse responseListener;
        /**
         * The maximum number of attempts. run counts it down, so each instance sends in one run
         * only.
         */
        private int tryTime = 3;

        public SocketClient(String dataString, IResponse responseListener) {
            super();
            this.dataString = dataString;
            this.responseListener = responseListener;
        }

        /**
         * Returns the whole reply with line breaks removed, the empty string if the robot closes
         * without replying, or null on any exception, including the connect or read timeouts.
         */
        private String connServer() {
            String ret = null;
            OutputStream out = null;
            InputStream in = null;
            Socket socket = null;
            BufferedReader br = null;
            PrintWriter pw = null;
            try {
                socket = new Socket();
                SocketAddress endpoint = new InetSocketAddress(fromIp,
                        DEFAULT_PORT);
                // Both connect and each read wait at most 5 seconds, so one attempt cannot block
                // the thread for long.
                socket.setSoTimeout(5000);
                socket.setSendBufferSize(32 * 1024);
                socket.setReceiveBufferSize(32 * 1024);
                socket.setTcpNoDelay(true);
                socket.connect(endpoint, 5000);

                out = socket.getOutputStream();
                pw = new PrintWriter(out);
                pw.write(dataString);
                pw.flush();
                // Half-closing the output marks the end of the request so the robot can read to
                // end of stream, while this side can still read the reply.
                socket.shutdownOutput();

                in = socket.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String info = "";
                // Reads until the robot closes the connection, joining the lines without
                // separators. For example, the lines "1" and "" give "1".
                while ((info = br.readLine()) != null) {
                    sb.append(info);
                }
                br.close();
                pw.close();
                socket.close();
                Logger.v("socket closed");
                ret = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.v(e.getMessage());
            } finally {
                // Closing here again is harmless after the closes on the success path, and it
                // releases the streams when an exception skipped them.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }

        @Override
        public void run() {
            Logger.v("thread running");
            // Locks on the activity, so two SocketClient threads never talk to the robot at the
            // same time.
            synchronized (SetWifiUI.this) {
                String reponse = null;
                // Tries at most three times with 500 ms pauses. Only a null result (an exception)
                // counts as a failure, so an empty reply ends the loop.
                while (tryTime-- > 0) {
                    reponse = connServer();
                    if (reponse != null) {
                        break;
                    }
                    Logger.v("尝试连接失败");
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (responseListener != null) {
                    // A null result after all attempts is reported as "failed", which mHandler
                    // turns into the connection-error dialog.
                    responseListener.response(reponse == null ? "failed" : reponse);
                }
            }
        }
    }

    /**
     * Callback through which SocketClient hands its final reply back to the activity.
     */
    interface IResponse {
        public void response(String response);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // With no scan yet, the count is 0, so getView never reads a null list.
            return wifis != null ? wifis.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return wifis != null ? wifis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(SetWifiUI.this, R.layout.item_wifi_list_item, null);
                viewHolder = new ViewHolder(convertView, SetWifiUI.this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // `wifis` is the filtered list, so positions here do not include the list header.
            ScanResult wifi = wifis.get(position);
            viewHolder.setText(R.id.wifi_name, wifi.SSID);
            if (wifi.level > -50) {
                viewHolder.setImageResource(R.id.signal_state, R.drawable.w_full);
            } else if (wifi.level > -70) {
                viewHolder.setImageResource(R.id.signal_state, R.drawable.w_high);
            } else if (wifi.level > -100) {
                viewHolder.setImageResource(R.id.signal_state, R.drawable.w_mid);
            } else {
                viewHolder.setImageResource(R.id.signal_state, R.drawable.w_low);
            }
            return convertView;
        }
    }

}
