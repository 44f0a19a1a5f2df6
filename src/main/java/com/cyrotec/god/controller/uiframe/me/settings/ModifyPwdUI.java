/*
 * Changes the signed-in user's password after checking the three fields locally. The title's right
 * button runs the checks in a fixed order and stops at the first failure with a toast. Only input
 * that passes every check is packed with the username and user id, encrypted into request
 * parameters and sent. Success closes the screen, while a failure shows the server's message when
 * one came back.
 */
package com.cyrotec.god.controller.uiframe.me.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ScrollViewActivity;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.view.popups.DialogUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class ModifyPwdUI extends ScrollViewActivity{

    /**
     * The current, new and confirmation password fields are bound in initView and read only when
     * the finish button is tapped.
     */
    private EditText edt_pwd,edt_newpwd,edt_confirmpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_modifypwd_ui);
        initView();
    }

    private void initView() {
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_newpwd = (EditText) findViewById(R.id.edt_newpwd);
        edt_confirmpwd = (EditText) findViewById(R.id.edt_confirmpwd);
    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()){
            case R.id.base_title_left_container:
                finish();
                break;
            case R.id.base_title_right_container:
                modifypwd();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("修改密码");
        titleViews.mBaseTitleRight.setText("完成");
    }

    @Override
    public void findViews() {

    }


    /**
     * The check order decides which toast the user sees: empty current password, empty new
     * password, bad new format, empty confirmation, then mismatch.
     */
    private void modifypwd(){
        String   oldPwd = edt_pwd.getText().toString();
        String   newPwd = edt_newpwd.getText().toString();
        String   confirmPwd = edt_confirmpwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd)){
            ToastUtils.getInstance().showToast(ModifyPwdUI.this,R.string.currpwd_empty);
        }else if(TextUtils.isEmpty(newPwd)){
            ToastUtils.getInstance().showToast(ModifyPwdUI.this,R.string.newpwd_empty);
        }else {
            // matches() needs the whole string to fit, so the new password must be 6 to 20 ASCII
            // letters or digits: abc123 passes, while abc12 (five characters) and abc_123
            // (underscore) fail.
            Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6,20}");
            Matcher matcher = pattern.matcher(newPwd);
            if (!matcher.matches()){
                ToastUtils.getInstance().showToast(ModifyPwdUI.this,R.string.toast_pwd_error);

            }else if(TextUtils.isEmpty(confirmPwd)){
                ToastUtils.getInstance().showToast(ModifyPwdUI.this,R.string.confirmpwd_empty);
            }else if(!newPwd.equals(confirmPwd)){
                ToastUtils.getInstance().showToast(ModifyPwdUI.this,R.string.confirmpwd_fail);
            }else {
                // The old password goes under the key password and the new one under newPwd, along
                // with the username and userId taken from the cached user.
                Map<String,String> maps = new HashMap<>();
                maps.put("username", UserUtil.getCurrentUser().getUsername());
                maps.put("password", oldPwd);
                maps.put("newPwd",newPwd);
                maps.put("userId",UserUtil.getCurrentUser().getId());
                RequestParams params = RequestEncryptUtil.encryptToRequestParams(maps);

                // Loading is shown only after all local checks pass, and each callback below
                // dismisses it.
                showLoading();
                ServerApi.modifyUserPwd(ModifyPwdUI.this, params, new OnNetworkCompleteListener<BaseResult>() {
                    @Override
                    public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                        ToastUtils.getInstance().showToast(ModifyPwdUI.this,"密码修改成功");
                        dismissLoading();
                        finish();


                    }

                    @Override
                    public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                        dismissLoading();
                        // A failure without a parsed response object only hides the loading
                        // indicator and shows no message to the user.
                        if (result != null && result.getResponseObject() != null) {
                            DialogUtil.getInstance().alter(ModifyPwdUI.this,result.getResponseObject().msg).show();
                        }
                    }
                });

            }


        }
    }
}
