/*
 * Binds a robot to the logged-in user from a robot number, typed in or filled from a QR scan, and
 * a relation text. onCreate wires both fields with length filters and watchers, and the scan
 * button opens CaptureActivity with request code 100, whose "scan" extra onActivityResult copies
 * into the number field. The right title button runs bindRobot, which validates the fields,
 * encrypts robot number, user id and relation into request params and calls the server. On success
 * the returned robot is put first in the user's robot list and a local broadcast is sent. The
 * "from" extra then decides between opening MainUI and returning RESULT_OK to the caller.
 */
package com.cyrotec.god.controller.uiframe.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.model.Robot;
import com.cyrotec.god.model.httpResult.RobotResult;
import com.loopj.android.http.RequestParams;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定尔朵
 * 
 */
public class BindRobotUI extends ScrollViewActivity implements View.OnClickListener {
    EditText et_relation;
    EditText et_robotId;
    View btn_clear;
    View scan;
    /**
     * 与机器人的关系字数限制
     */
    private static final int RELATION_LIMIT = 25;
    /**
     * Used by the input filter, by bindRobot's length check and by RobotIdTextWatcher's toast.
     */
    private static final int ID_LIMIT = 25;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_bind_robot_ui);
        et_robotId = getView(R.id.edt_robotid);
        et_relation = getView(R.id.edt_relation);
        // Clears only the relation field; RelationTextWatcher shows it while that field has text.
        btn_clear = findViewById(R.id.rl_bind_robot_clear_container);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_relation.setText("");
            }
        });
        scan = getView(R.id.btn_scan);
        scan.setOnClickListener(this);
        et_relation.addTextChangedListener(new RelationTextWatcher());
        et_robotId.addTextChangedListener(new RobotIdTextWatcher());
        // 设置限制字数
        et_relation.setFilters(new InputFilter[] {new InputFilter.LengthFilter(RELATION_LIMIT)});
        et_robotId.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ID_LIMIT)});
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("绑定尔朵");
        titleViews.mBaseTitleRight.setText("下一步");
        // "from" defaults to 1; in that case the left title shows a cancel label without its
        // image, otherwise the base title bar is left as it is.
        int from = getIntent().getIntExtra("from", 1);
        if (from == 1) {
            titleViews.mBaseTitleLeft.setText(" 取消");
            titleViews.mBaseTitleImageLeft.setVisibility(View.GONE);

        }
    }

    @Override
    public void findViews() {

    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                // Request code 100 is the one onActivityResult checks before reading the scan
                // text.
                startActivityForResult(new Intent(this, CaptureActivity.class), 100);
                break;
            case R.id.base_title_left_container:
                int from = getIntent().getIntExtra("from", 1);
                if (from == 1) {
                    startActivity(new Intent(this, LoginUI.class));
                }
                finish();
                break;
            case R.id.base_title_right_container:
                bindRobot();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked; the "scan" extra replaces
        // whatever the number field held.
        if (requestCode == 100 && data != null) {
            String scan = data.getStringExtra("scan");
            et_robotId.setText(scan);
        }

    }

    /**
     * Checks run in order: empty number, empty relation, number too long, relation too long; the
     * first failure shows its toast and nothing is sent.
     */
    private void bindRobot() {
        String robotId = et_robotId.getText().toString();
        String relation = et_relation.getText().toString();
        if (TextUtils.isEmpty(robotId)) {
            ToastUtils.getInstance().showToast(this, "请填写机器人编号");
        } else if (TextUtils.isEmpty(relation)) {
            ToastUtils.getInstance().showToast(this, "请填写与机器人的关系");
        } else if (robotId.length() > ID_LIMIT) {
            ToastUtils.getInstance().showToast(this, "尔朵编号不能超过" + ID_LIMIT + "个字符");
        } else if (relation.length() > RELATION_LIMIT) {
            ToastUtils.getInstance().showToast(this, "与尔朵关系不能超过" + RELATION_LIMIT + "个字符");
        } else {
            // The keys robotOnlyId, userId and relationship form the body that RequestEncryptUtil
            // turns into request params.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("robotOnlyId", robotId);
            map.put("userId", UserUtil.getCurrentUser().getId());
            map.put("relationship", relation);
            RequestParams params = RequestEncryptUtil.encryptToRequestParams(map);
            showLoading();
            ServerApi.bindRobot(this, params, new OnNetworkCompleteListener<RobotResult>() {

                @Override
                public void onNetworkCompleteSuccess(IRequest<RobotResult> requestObject, String json) {
                    dismissLoading();
                    // A success callback without a robot object is still treated as an error: a
                    // toast is shown and the screen stays open.
                    RobotResult result = requestObject.getResponseObject();
                    if (result != null && result.getResult() != null) {
                        Robot robot = result.getResult();
                        List<Robot> robots = UserUtil.getCurrentUser().getRobots();
                        // A user with no robots yet gets a new list, which setRobots below stores
                        // on the user.
                        if (robots == null) {
                            robots = new ArrayList<>();
                        }
                        // Index 0 puts the newly bound robot first in the user's list.
                        robots.add(0, robot);
                        UserUtil.getCurrentUser().setRobots(robots);
                        // The action string "com.cyrotec.add_erduo" reaches only receivers
                        // registered with LocalBroadcastManager inside this app.
                        LocalBroadcastManager.getInstance(BindRobotUI.this).sendBroadcast(new Intent("com.cyrotec.add_erduo"));
                        int from = getIntent().getIntExtra("from", 1);
                        // With from == 1 the new robot becomes current and MainUI opens; otherwise
                        // RESULT_OK and a success toast go back to the caller. Both paths close
                        // this screen.
                        if (from == 1) {
                            // 第一次登陆完
                            UserUtil.getCurrentUser().setCurrentRobot(robot);
                            startActivity(new Intent(BindRobotUI.this, MainUI.class));
                        } else {
                            setResult(RESULT_OK);
                            ToastUtils.getInstance().showToast(BindRobotUI.this, "绑定成功！");
                        }
                        finish();
                    } else {
                        ToastUtils.getInstance().showToast(BindRobotUI.this, "系统错误");
                    }
                }


                @Override
                public void onNetworkCompleteFailed(IRequest<RobotResult> requestObject, String json) {
                    dismissLoading();
                    if (requestObject == null || requestObject.getResponseObject() == null) {
                        ToastUtils.getInstance().showToast(BindRobotUI.this, "系统错误");
                    } else {
                        RobotResult result = requestObject.getResponseObject();
                        // Error code 3001 ends the flow like a success: message toast, RESULT_OK,
                        // MainUI if UserUtil.hasRobots reports none, then finish. Any other code
                        // only shows the server message and keeps the screen open.
                        switch (result.getErrorCode()) {
                            case 3001:
                                ToastUtils.getInstance().showToast(BindRobotUI.this, result.getMsg());
                                setResult(RESULT_OK);
                                if (!UserUtil.hasRobots()) {
                                    startActivity(new Intent(BindRobotUI.this, MainUI.class));
                                }
                                finish();
                                break;
                            default:
                                ToastUtils.getInstance().showToast(BindRobotUI.this, result.getMsg());
                                break;
                        }
                    }
                }
            });
        }
    }

    class RelationTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() > 0) {
                btn_clear.setVisibility(View.VISIBLE);
            } else {
                btn_clear.setVisibility(View.GONE);
            }
            // Fires when the field holds exactly RELATION_LIMIT characters; the message hard-codes
            // 25, so changing the constant also needs this text changed.
            if (s != null && s.length() == RELATION_LIMIT)
                ToastUtils.getInstance().showToast(BindRobotUI.this, "与尔朵的关系不能超过25个字符");
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class RobotIdTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires when the number reaches exactly ID_LIMIT characters; the message is built from
            // the constant.
            if (s != null && s.length() == ID_LIMIT)
                ToastUtils.getInstance().showToast(BindRobotUI.this, "尔朵编号不能超过" + ID_LIMIT + "个字符");
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
