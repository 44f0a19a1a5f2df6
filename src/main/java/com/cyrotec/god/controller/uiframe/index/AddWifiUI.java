/*
 * Lets the user pick a Wi-Fi network from the device's scan results, type its password, and send
 * that SSID and password to the server for the user's current robot. onCreate reads the scan list
 * once into list and preselects the entry whose BSSID matches the current connection. The
 * spinner's adapter and its selection listener both read that same list, so positions line up.
 * Each selection replaces currentScanResult, which the adapter uses to draw the check mark and
 * addWifi uses for the SSID. The right title button runs addWifi, which validates the input, posts
 * the encrypted RobotWifi and finishes with RESULT_OK on success.
 */
package com.cyrotec.god.controller.uiframe.index;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.model.RobotWifi;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 添加wifi
 * 
 */
public class AddWifiUI extends BaseActivity implements View.OnClickListener {
    private WifiManager wifiManager;
    Spinner spinner;
    EditText et_wifi_pwd;
    View btn_clear;
    private List<ScanResult> list;// wifi列表
    /**
     * Set in onCreate from the connection match and replaced on each spinner selection; addWifi
     * reads its SSID and the adapter compares each row's BSSID against it.
     */
    private ScanResult currentScanResult;// 当前所连接的wifi。为空时表示未联网


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_add_wifi);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Scan results are fetched only here and never refreshed while the screen is open, so the
        // list stays fixed for the adapter and the listener.
        list = wifiManager.getScanResults();
        WifiInfo info = wifiManager.getConnectionInfo();// 当前连接信息
        // Stays -1 when no scan result has the connected BSSID, for example when the connected
        // access point is absent from the scan list.
        int curPos = -1;// 当前选中wifi
        // 获取当前所连接的wifi
        if (info != null) {
            for (int i = 0; i < list.size(); i++) {
                ScanResult result = list.get(i);
                // Matching is by BSSID, so only the exact access point counts; two access points
                // sharing one SSID appear as separate rows.
                if (result.BSSID.equals(info.getBSSID())) {
                    currentScanResult = result;
                    curPos = i;
                    break;
                }
            }
            // 未连上时
        } else {
            currentScanResult = null;
        }

        spinner = getView(R.id.spinner);
        final MySpinnerAdapter adapter = new MySpinnerAdapter();
        spinner.setAdapter(adapter);
        // Receives -1 when no scan entry matched the current connection.
        spinner.setSelection(curPos);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns list.get(position); notifyDataSetChanged then
                // redraws the rows so the check mark moves to the new choice.
                currentScanResult = (ScanResult) parent.getAdapter().getItem(position);
                adapter.notifyDataSetChanged();
                ToastUtils.getInstance().showToast(AddWifiUI.this, "你点击的是：" + list.get(position).SSID);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        et_wifi_pwd = getView(R.id.edt_wifi_pwd);
        // This view clears the password field, and MyTextWatcher shows it only while that field
        // has text.
        btn_clear = findViewById(R.id.rl_bind_robot_clear_container);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_wifi_pwd.setText("");
            }
        });
        et_wifi_pwd.addTextChangedListener(new MyTextWatcher());
    }


    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText("添加wifi网络");
        titleViews.mBaseTitleRight.setText("下一步");
        titleViews.mBaseTitleLeft.setText(" 取消");
        titleViews.mBaseTitleImageLeft.setVisibility(View.GONE);
    }

    @Override
    public void findViews() {

    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_left_container:
                // The "from" extra defaults to 1 when absent; with 1, LoginUI is opened before
                // this screen closes, and any other value just closes it.
                int from = getIntent().getIntExtra("from", 1);
                if (from == 1) {
                    startActivity(new Intent(this, LoginUI.class));
                }
                finish();
                break;
            case R.id.base_title_right_container:
                addWifi();
                break;
        }
    }

    private void addWifi() {
        // name is null when nothing is selected, and TextUtils.isEmpty treats null and "" alike,
        // so the first check covers both.
        String name = this.currentScanResult != null ? this.currentScanResult.SSID : null;
        String pwd = et_wifi_pwd.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.getInstance().showToast(this, "请填写wifi名称");
        } else if (TextUtils.isEmpty(pwd)) {
            // Only emptiness is checked, so every request sent carries a non-empty password.
            ToastUtils.getInstance().showToast(this, "请填写wifi密码");
        } else {
            RobotWifi wifi = new RobotWifi();
            // The robot id comes from the current user's current robot, so the Wi-Fi is added to
            // that robot.
            wifi.setRobot_id(UserUtil.getCurrentUser().getCurrentRobot().getId());
            wifi.setW_name(name);
            wifi.setW_pwd(pwd);
            RequestParams params = RequestEncryptUtil.encryptToRequestParams(wifi);
            // Both callbacks call dismissLoading first, so the loading view closes on success and
            // on failure.
            showLoading();
            ServerApi.addRobotWifi(this, params, new OnNetworkCompleteListener<BaseResult>() {

                @Override
                public void onNetworkCompleteSuccess(IRequest<BaseResult> requestObject, String json) {
                    dismissLoading();
                    ToastUtils.getInstance().showToast(AddWifiUI.this, "添加成功");
                    // RESULT_OK tells a caller that started this screen for a result that a
                    // network was added.
                    setResult(RESULT_OK);
                    finish();
                }


                @Override
                public void onNetworkCompleteFailed(IRequest<BaseResult> requestObject, String json) {
                    dismissLoading();
                    // With no parsed response a generic error toast is shown; otherwise the
                    // server's message is shown and the screen stays open for another try.
                    if (requestObject == null || requestObject.getResponseObject() == null) {
                        ToastUtils.getInstance().showToast(AddWifiUI.this, "系统错误");
                    } else {
                        BaseResult result = requestObject.getResponseObject();
                        ToastUtils.getInstance().showToast(AddWifiUI.this, result.getMsg());
                    }
                }
            });
        }

    }

    /**
     * 输入内容监听
     * 
     * 
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is visible only while the password field is non-empty.
            if (s != null && s.length() > 0) {
                btn_clear.setVisibility(View.VISIBLE);
            } else {
                btn_clear.setVisibility(View.GONE);
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    class MySpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder is kept in the view tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(AddWifiUI.this, R.layout.item_wifi_list_item, null);
                viewHolder = new ViewHolder(convertView, AddWifiUI.this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.position = position;
            ScanResult scanResult = list.get(position);
            viewHolder.setText(R.id.robot_id, "wifi名:" + scanResult.SSID);
            // The state is set false as well as true because a recycled row may still carry the
            // mark from an earlier position.
            if (currentScanResult != null && scanResult.BSSID.equals(currentScanResult.BSSID))
                viewHolder.setSelected(R.id.state_select, true);
            else
                viewHolder.setSelected(R.id.state_select, false);
            return convertView;
        }

    }
}
