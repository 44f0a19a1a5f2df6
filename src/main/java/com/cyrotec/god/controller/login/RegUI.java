/*
 * Registers a phone account with two server calls, a verification code request and the
 * registration itself, both sending fields encrypted by RequestEncryptUtil. A successful code
 * request disables the code button and starts a 60-second timer. The timer shows the remaining
 * seconds on the button and re-enables it at the end, and it is cancelled in onDestroy. After the
 * server accepts the registration, the screen logs in with the same phone and password through
 * LoginOutHelper.
 */
package com.cyrotec.god.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ScrollViewActivity;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.InputValidUtils;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.controller.global.LoginOutHelper;
import com.cyrotec.god.controller.uiframe.me.settings.about.AgreementUI;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.model.httpResult.RegResult;
import com.cyrotec.god.view.popups.DialogUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegUI extends ScrollViewActivity {

    private EditText edt_username, edt_validcode, edt_pwd;
    private TextView btn_go_login, tv_agressment;
    private Button btn_get_validcode;
    private CheckBox cbx_agree;
    private RelativeLayout rl_reg_phone_clear_container;

    /**
     * Created in onCreate after initView, so btn_get_validcode is already bound before any tick;
     * it runs for 60000 ms in steps of 1000 ms.
     */
    private MyCount mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_reg_ui);
        initView();
        mc = new MyCount(60000, 1000);
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("注册");
        titleViews.mBaseTitleRight.setText("下一步");
        titleViews.mBaseTitleImageLeft.setVisibility(View.GONE);
    }

    @Override
    public void findViews() {
    }

    private void initView() {
        btn_get_validcode = (Button) findViewById(R.id.btn_get_validcode);
        btn_get_validcode.setOnClickListener(this);
        edt_username = (EditText) findViewById(R.id.edt_username);
        edt_validcode = (EditText) findViewById(R.id.edt_validcode);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        cbx_agree = (CheckBox) findViewById(R.id.cbx_agree);

        rl_reg_phone_clear_container = (RelativeLayout) findViewById(R.id.rl_reg_phone_clear_container);
        edt_username.addTextChangedListener(new MyTextWatcher());
        // Clearing empties all three fields, not only the phone number.
        rl_reg_phone_clear_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edt_username.setText("");
                edt_validcode.setText("");
                edt_pwd.setText("");
            }
        });

        tv_agressment = (TextView) findViewById(R.id.tv_agressment);
        tv_agressment.setOnClickListener(this);

        btn_go_login = (TextView) findViewById(R.id.btn_go_login);
        btn_go_login.setOnClickListener(this);
        hideKeyboardFilterViews.add(edt_pwd);
        hideKeyboardFilterViews.add(edt_validcode);
        hideKeyboardFilterViews.add(edt_username);
    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_validcode:
                getValidCode();
                break;
            case R.id.tv_agressment:
                startActivity(new Intent(this, AgreementUI.class));
                break;
            case R.id.btn_go_login:
                // Opens login and closes this screen, the mirror of LoginUI's link to this screen.
                startActivity(new Intent(this, LoginUI.class));
                finish();
                break;
            case R.id.base_title_left_container:
                finish();
                break;
            case R.id.base_title_right_container:
                reg();
                break;
            default:
                break;
        }
    }

    /**
     * Checks that the phone number is not empty and is valid, then asks the server for a code with
     * type "reg". No loading indicator is shown, and the button is disabled only once the server
     * reports success.
     */
    private void getValidCode() {
        if (TextUtils.isEmpty(edt_username.getText())) {
            ToastUtils.getInstance().showToast(this, R.string.mobile_empty);
            return;
        }
        if (!InputValidUtils.phone(edt_username.getText().toString())) {
            ToastUtils.getInstance().showToast(this, R.string.mobile_error);
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("username", edt_username.getText().toString());
        map.put("type", "reg");
        RequestParams params = RequestEncryptUtil.encryptToRequestParams(map);
        ServerApi.getPhoneCode(this, params, new OnNetworkCompleteListener<BaseResult>() {

            @Override
            public void onNetworkCompleteSuccess(
                    IRequest<BaseResult> result,
                    String resultString) {
                // The button is disabled before the countdown starts, and it stays disabled until
                // onFinish re-enables it.
                btn_get_validcode.setEnabled(false);
                mc.start();
            }

            @Override
            public void onNetworkCompleteFailed(
                    IRequest<BaseResult> result,
                    String resultString) {
                // Failures without a response object show nothing.
                if (result != null && result.getResponseObject() != null) {
                    DialogUtil.getInstance()
                            .alter(RegUI.this,
                                    result.getResponseObject().msg)
                            .show();
                }
            }
        });
    }

    /**
     * Checks in this order: phone empty, phone format, code empty, password empty, password
     * pattern, agreement ticked. The first failure shows its toast and stops, so each tap shows at
     * most one message.
     */
    private void reg() {
        final String phone = edt_username.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().showToast(this, R.string.mobile_empty);
            return;
        }
        if (!InputValidUtils.phone(phone)) {
            ToastUtils.getInstance().showToast(this, R.string.mobile_error);
            return;
        }
        final String code = edt_validcode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().showToast(this, R.string.validcode_empty);
            return;
        }
        final String pwd = edt_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.getInstance().showToast(this, R.string.pwd_empty);
            return;
        }

        // The whole password must be 6 to 20 ASCII letters or digits: "abc12" (5 characters)
        // fails, "abc123" passes, and "abc_123" fails on the underscore.
        Pattern p = Pattern.compile("[a-zA-Z0-9]{6,20}");
        Matcher m = p.matcher(pwd);
        if (!m.matches()) {
            ToastUtils.getInstance()
                    .showToast(this, R.string.toast_pwd_error);
            return;
        }

        // The agreement box is checked only after every field passes, so an unticked box is
        // reported last.
        if (!cbx_agree.isChecked()) {
            ToastUtils.getInstance().showToast(this, R.string.agreement_agree);
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", phone);
        map.put("code", code);
        map.put("password", pwd);

        // Unlike login, this encrypts straight into request parameters, while the plain phone and
        // password stay in final locals for the login step.
        RequestParams params = RequestEncryptUtil.encryptToRequestParams(map);
        showLoading();
        ServerApi.reg(this, params, new OnNetworkCompleteListener<RegResult>() {

            @Override
            public void onNetworkCompleteSuccess(IRequest<RegResult> result,
                                                 String resultString) {
                // The loading indicator is not dismissed here. The login step takes over with the
                // same phone and password and uses this activity as its context.
                LoginOutHelper.getInstance().loginIn(phone, pwd, RegUI.this);
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<RegResult> result,
                                                 String resultString) {
                dismissLoading();
                if (result != null && result.getResponseObject() != null) {
                    DialogUtil.getInstance()
                            .alter(RegUI.this,
                                    result.getResponseObject().msg)
                            .show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any further onTick and onFinish calls, which would otherwise touch this
        // screen's button after it has been destroyed.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    /**
     * A countdown bound to the code button; its callbacks read the outer activity's fields.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the time runs out, the button is enabled and relabelled with the getvalidcode
            // string, and a toast is shown whether or not a code was entered.
            btn_get_validcode.setEnabled(true);
            btn_get_validcode.setText(getString(R.string.getvalidcode));
            ToastUtils.getInstance().showToast(RegUI.this, R.string.toast_error_phone_num);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the fraction, so with 59,400 ms left the button reads
            // "(59/60)".
            btn_get_validcode.setText("(" + millisUntilFinished / 1000 + "/60)");
        }
    }

    /**
     * Shows the clear container only while the field has text; it is attached to the phone field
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
                rl_reg_phone_clear_container.setVisibility(View.VISIBLE);
            } else {
                rl_reg_phone_clear_container.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
