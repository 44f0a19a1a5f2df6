/*
 * Takes a phone number and password, checks them on the device, encrypts them and sends a login
 * request. Once more than five requests have failed, it also asks for a picture captcha tied to
 * this screen's random uuid. On success it stores the user name and the encrypted credentials and
 * sets the current user. It then opens the bind, main or robot-choice screen according to the
 * number of robots and closes itself. Failures are counted in errCount, which lives only as long
 * as this activity instance.
 */
package com.cyrotec.god.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ErmuApplication;
import com.cyrotec.god.app.ScrollViewActivity;
import com.cyrotec.god.app.config.GlobalSettings;
import com.cyrotec.god.app.config.UserSettings;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.network.UrlSet;
import com.cyrotec.god.app.tools.InputValidUtils;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.cyrotec.god.controller.uiframe.index.ChooseRobotUI;
import com.cyrotec.god.model.AppUser;
import com.cyrotec.god.model.httpResult.AppUserResult;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.loopj.android.http.RequestParams;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 说明：登录
 */
public class LoginUI extends ScrollViewActivity {

    private EditText edt_username, edt_pwd, edt_code;
    private View btn_clear, lay_code, btn_find_pwd;
    private TextView btn_go_reg;

    private ImageView img_code;

    /**
     * Counts failed login responses on this screen and is never reset, so once the captcha is
     * required it stays required.
     */
    private int errCount = 0;
    /**
     * The captcha is required when errCount is greater than this, which means from the sixth
     * failure on; after failures one to five no code is asked for.
     */
    private static final int allowMaxErrCount = 5;

    /**
     * Once a captcha is sent, the same value goes into the captcha image URL and into the login
     * fields, which links the two requests. It is created once per screen instance.
     */
    private UUID uuid = UUID.randomUUID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_login_ui);
        init();
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("登录");
        // The right title button labelled "next" starts the login; onFastClick handles it as
        // base_title_right_container.
        titleViews.mBaseTitleRight.setText("下一步");
        titleViews.mBaseTitleImageLeft.setVisibility(View.GONE);
    }

    @Override
    public void findViews() {
    }

    private void init() {
        btn_find_pwd = findViewById(R.id.btn_find_pwd);
        btn_find_pwd.setOnClickListener(this);

        btn_go_reg = (TextView) findViewById(R.id.btn_go_reg);
        btn_go_reg.setOnClickListener(this);

        edt_username = (EditText) findViewById(R.id.edt_username);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_code = (EditText) findViewById(R.id.edt_code);
        lay_code = findViewById(R.id.lay_code);

        img_code = (ImageView) findViewById(R.id.img_code);
        img_code.setOnClickListener(this);

        btn_clear = findViewById(R.id.btn_clear);
        // Clearing empties both username and password, and the watcher then hides this button
        // because the username is now empty.
        btn_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edt_username.setText("");
                edt_pwd.setText("");
            }
        });

        edt_username.addTextChangedListener(new MyTextWatcher());

        // Prefills the last phone number that logged in successfully (saved in the success
        // callback) and puts the cursor after it.
        String phone = GlobalSettings.getString("last_login_user");
        if (!TextUtils.isEmpty(phone)) {
            edt_username.setText(phone);
            edt_username.setSelection(phone.length());
            btn_clear.setVisibility(View.VISIBLE);
        }
        hideKeyboardFilterViews.add(edt_code);
        hideKeyboardFilterViews.add(edt_pwd);
        hideKeyboardFilterViews.add(edt_username);
    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.img_code:
                getServerCode();
                break;
            case R.id.btn_find_pwd:
                startActivityForResult(new Intent(this, ResetPwdUI.class), 600);
                break;
            case R.id.btn_go_reg:
                // Opens registration and closes this screen; RegUI's login link does the reverse.
                startActivity(new Intent(this, RegUI.class));
                finish();
                break;
            case R.id.base_title_right_container:
                login();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 600 comes from the reset-password screen; if that screen finished with
        // RESULT_OK, this screen passes RESULT_OK on to its own caller and closes.
        if (requestCode == 600 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Checks the fields in this order: phone empty, phone format, password empty, then the captcha
     * only when it is required. The first failing check shows its toast and stops. Otherwise the
     * fields are encrypted and posted, and the callbacks either route the user or count the
     * failure.
     */
    private void login() {
        final String phone = edt_username.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().showToast(this, R.string.mobile_empty);
            return;
        }
        if (!InputValidUtils.phone(phone)) {
            ToastUtils.getInstance().showToast(this, R.string.mobile_error);
            return;
        }
        final String pwd = edt_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.getInstance().showToast(this, R.string.pwd_empty);
            return;
        }

        final String code = edt_code.getText().toString();
        // With errCount at 6 and an empty code this stops. With errCount at 5 or less, the code
        // field is ignored even if it is filled.
        if (errCount > allowMaxErrCount && TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().showToast(this, R.string.validcode_empty);
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", phone);
        map.put("password", pwd);
        if (errCount > allowMaxErrCount) {
            map.put("captcha", code);
            map.put("uuid", uuid.toString());
        }
        // The encrypted result is a two-element array: element 1 is sent as hcrypt and element 0
        // as hdata, and the same pair is saved on success.
        final String[] mapArr = RequestEncryptUtil.encryptToStringArray(map);
        RequestParams params = new RequestParams();
        params.put("hcrypt", mapArr[1]);
        params.put("hdata", mapArr[0]);

        showLoading();
        ServerApi.login(this, params, new OnNetworkCompleteListener<BaseResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                GlobalSettings.saveString("last_login_user", phone);
                // This local phone shadows the outer one. It is read back from settings and passed
                // to the Bugly crash report as user data, but only when it is not empty.
                String phone = GlobalSettings.getString("last_login_user");
                if (!TextUtils.isEmpty(phone)) {
                    CrashReport.putUserData(getApplicationContext(), "username", phone);
                }

                GlobalSettings.saveString("hcrypt", mapArr[1]);
                GlobalSettings.saveString("hdata", mapArr[0]);

                AppUserResult lr = (AppUserResult) result.getResponseObject();
                AppUser user = lr.getResult();
                // A response with no user shows a generic error and leaves this screen open for
                // another try; errCount is not changed.
                if (user == null) {
                    ToastUtils.getInstance().showToast(LoginUI.this, R.string.global_error);
                    dismissLoading();
                } else {
                    user.setAlive(true);
                    ErmuApplication.setsCurrentUserInfo(user);

                    // Routing works like this: with no robots, the user goes to MainUI if
                    // loginBefore was already set and to BindRobotUI otherwise. Exactly one robot
                    // becomes the current robot and opens MainUI, and two or more open
                    // ChooseRobotUI.
                    if (user.getRobots() == null || user.getRobots().size() == 0) {
                        // 没有绑定设备
                        if (UserSettings.getBoolean("loginBefore")) {
                            // 之前登录过，进入主页面
                            startActivity(new Intent(LoginUI.this, MainUI.class));
                        } else {
                            // 首次登录，进入绑定设备页面
                            startActivity(new Intent(LoginUI.this, BindRobotUI.class));
                        }
                    } else if (user.getRobots().size() == 1) {
                        // 只有一个设备，直接进入主页面
                        UserUtil.getCurrentUser().setCurrentRobot(user.getRobots().get(0));
                        startActivity(new Intent(LoginUI.this, MainUI.class));
                    } else {
                        // 有多个设备，进入选择设备页面
                        startActivity(new Intent(LoginUI.this, ChooseRobotUI.class));
                    }
                    // This is set only after the check above, so the first login without robots
                    // still reaches BindRobotUI.
                    UserSettings.saveBoolean("loginBefore", true);
                    dismissLoading();
                    LoginUI.this.finish();
                }
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                dismissLoading();
                // The server message is shown only when a response object exists; a failure
                // without one still counts below.
                if (result != null && result.getResponseObject() != null) {
                    AppUserResult lr = (AppUserResult) result.getResponseObject();
                    ToastUtils.getInstance().showToast(LoginUI.this, lr.msg);
                }
                errCount++;
                // On the sixth failure and on each later one, the code field appears and a fresh
                // image is loaded.
                if (errCount > allowMaxErrCount) {
                    lay_code.setVisibility(View.VISIBLE);
                    getServerCode();
                }
            }
        });
    }

    /**
     * 获取服务器验证码图片
     */
    private void getServerCode() {
        // The seconds timestamp makes this URL differ from one fetched in an earlier second.
        // Tapping the image calls this again to get a new picture.
        setImageUrl(R.id.img_code, UrlSet.LOGIN_VALIDATE_CODE + "?time=" + System.currentTimeMillis() / 1000 + "&uuid="
                + uuid.toString());
    }

    /**
     * Shows the clear button only while the field holds text; it is attached to the username field
     * only.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {
            if (s != null && s.length() > 0) {
                btn_clear.setVisibility(View.VISIBLE);
            } else {
                btn_clear.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
}
