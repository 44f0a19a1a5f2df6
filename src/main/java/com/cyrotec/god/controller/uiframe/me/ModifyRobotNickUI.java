/*
 * Lets the user edit the current robot's nickname and save it to the server. onCreate reads a
 * "type" extra and a starting "value" from the launching Intent; only type "nick" gets a title, a
 * 14-character limit, a hint and a length warning. The right title button compares the edited text
 * with the value recorded at start. Unchanged text just closes the screen, while changed text goes
 * to modify(), which sends an encrypted request. On success it updates the in-memory current
 * robot, sends a local broadcast and closes.
 */
package com.cyrotec.god.controller.uiframe.me;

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
import com.cyrotec.god.model.Robot;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.loopj.android.http.RequestParams;

public class ModifyRobotNickUI extends ScrollViewActivity {
    /**
     * Filled from the "type" extra; onCreate finishes the activity when it is null, so click
     * handlers and modify() can call equalsIgnoreCase on it.
     */
    private String type = "";
    private EditText edt_value;
    /**
     * Starting text from the Intent, kept to tell whether the user changed anything; may be null.
     */
    private String recordOldValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // Without a type the screen cannot tell what to edit, so it shows a toast and finishes
        // before any layout is set.
        if (type == null) {
            ToastUtils.getInstance().showToast(this, "出了问题，再试一次吧~");
            finish();
            return;
        }
        setContentView(R.layout.cv_modifynick_ui);
        String value = intent.getStringExtra("value");
        recordOldValue = value;
        edt_value = (EditText) findViewById(R.id.edt_value);

        if (value != null) {
            edt_value.setText(value);
        }
        if (type.equalsIgnoreCase("nick")) {
            setTitle(R.string.nick);
            // LengthFilter stops input at 14 characters; the watcher added below only warns when
            // that limit is reached.
            edt_value.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(14)
            });
            edt_value.setHint(R.string.nick_empty);
            addTextWatcher(edt_value,14);
        }

        // Puts the cursor after the prefilled text; skipped when no value was passed.
        if (value != null) edt_value.setSelection(value.length());
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitleRight.setText("保存");
    }

    @Override
    public void findViews() {

    }

    @Override
    protected void onFastClick(View v) {

        switch (v.getId()) {
            case R.id.base_title_left_container:
                // Back only closes the screen while the left title icon is visible.
                if (getViewHolder().getView(R.id.iv_base_title_left).getVisibility() == View.VISIBLE){
                    finish();
                }

                break;
            case R.id.base_title_right_container:
                // Empty text is refused with a hint toast for the nick type; for other types the
                // click does nothing.
                if (TextUtils.isEmpty(edt_value.getText())) {
                    if (type.equalsIgnoreCase("nick")) {
                        ToastUtils.getInstance().showToast(this, R.string.nick_empty);
                    }
                } else {
                    // If recordOldValue is null, equals returns false, so any non-empty text is
                    // sent to the server.
                    if (edt_value.getText().toString().equals(recordOldValue)) {
                        finish();
                    } else {
                        modify();
                    }
                }
                break;
        }
    }

    @Override
    public void setTitle(int titleRes) {
        titleViews.mBaseTitle.setText(titleRes);
    }

    private void modify() {
        showLoading();
        if (type.equalsIgnoreCase("nick")) {
            final String nickname = edt_value.getText().toString();
            // A new Robot carries only the current robot's id and the new nickname, and
            // RequestEncryptUtil turns it into the request parameters.
            Robot robot = new Robot();
            robot.setId(UserUtil.getCurrentUser().getCurrentRobot().getId());
            robot.setNickname(nickname);

            RequestParams params = RequestEncryptUtil.encryptToRequestParams(robot);

            ServerApi.modifyRobotInfo(this, params, new OnNetworkCompleteListener<BaseResult>() {
                @Override
                public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                    dismissLoading();
                    ToastUtils.getInstance().showToast("修改昵称成功");
                    // The cached current robot is changed only after the server accepts, then
                    // com.cyrotec.user.modify_robot_nick is broadcast locally so listening screens
                    // can refresh.
                    UserUtil.getCurrentUser().getCurrentRobot().setNickname(nickname);
                    LocalBroadcastManager.getInstance(ModifyRobotNickUI.this)
                            .sendBroadcast(new Intent("com.cyrotec.user.modify_robot_nick"));
                    finish();
                }

                @Override
                public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                    // On failure the loading view is hidden and the screen stays open, so the user
                    // can try again.
                    dismissLoading();
                    ToastUtils.getInstance().showToast("修改昵称失败");
                }
            });
        }

    }
    private void addTextWatcher(EditText editText, final int length) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Warns whenever a change leaves the text at or above the limit, e.g. the change
                // that brings the length to 14 with the limit passed as 14.
                if (!TextUtils.isEmpty(String.valueOf(s))) {
                    if (s.length() >= length) {
                        ToastUtils.getInstance().showToast(ModifyRobotNickUI.this, "尔朵昵称不能超过"+length+"个字");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
