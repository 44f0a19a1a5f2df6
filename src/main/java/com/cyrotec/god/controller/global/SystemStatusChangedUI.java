/*
 * A dialog-style activity shows a message for the action passed in its DIALOG_TYPE extra. For the
 * network action it offers wireless settings or cancel. For the token-deprecated action it hides
 * cancel and, on confirm, tries to log in again with the encrypted pair LoginOutHelper saved. Back
 * key and outside touches are blocked, so the user must press a button. Without a saved pair it
 * opens LoginUI; with one, the login result either replaces the current user, keeping its robot,
 * or only shows a toast.
 */
package com.cyrotec.god.controller.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.ErmuApplication;
import com.cyrotec.god.app.config.GlobalSettings;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.model.AppUser;
import com.cyrotec.god.model.httpResult.AppUserResult;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class SystemStatusChangedUI extends Activity implements View.OnClickListener {

	/**
	 * The action is stored under the extra key dialogType; callers pass DIALOG_TYPE, the key
	 * findView reads.
	 */
	public static void startSystemSettingUI(final Context context, final String dialogType, final String action) {
        if (context != null) {
            Intent intent = new Intent(context, SystemStatusChangedUI.class);
            intent.putExtra(dialogType, action);
            context.startActivity(intent);

        } else {
            Context applicationContext = ErmuApplication.getInstance().getApplicationContext();
            Intent intent = new Intent(applicationContext, SystemStatusChangedUI.class);
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK because there is
            // no calling activity task; the dialog is also kept out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(dialogType, action);
            applicationContext.startActivity(intent);
        }

	}

	public static final String DIALOG_TYPE = "DIALOG_TYPE";
	public static final String TYPE_CONFLICT = "TYPE_CONFLICT";

    private View divider;
	private Button mBtnSetting, mBtnCancel;
	private TextView mTvMsg;
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Touching outside the dialog-style window does not close it.
		this.setFinishOnTouchOutside(false);

		setContentView(R.layout.cv_system_status_ui);
		findView();
	}

	private void findView() {
        mBtnSetting = (Button) findViewById(R.id.btn_setting);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mTvMsg = (TextView) findViewById(R.id.tv_msg);
        divider = findViewById(R.id.divider);

		mBtnSetting.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);

		mType = getIntent().getStringExtra(DIALOG_TYPE);
        // Cancel and divider are shown by default; only the token type hides them below.
        divider.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(mType)) {
			if ("com.cyrotec.check_network".equals(mType)) {
			    mTvMsg.setText(R.string.setting_net);

			} else if (TYPE_CONFLICT.equals(mType)) {
			}

			// The token case shows a retry message and a single confirm button.
			if ("com.cyrotec.token.deprecated".equals(mType)) {
                mTvMsg.setText(R.string.login_retry);
                mBtnSetting.setText("确定");

                divider.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			// With an empty or unknown type, confirm does nothing and the dialog stays open.
			if (!TextUtils.isEmpty(mType)) {
				if ("com.cyrotec.check_network".equals(mType)) {
					goSettingNet();
					finish();
				}

				if ("com.cyrotec.token.deprecated".equals(mType)) {
					// When a saved pair exists the dialog stays open; the login callback finishes
					// it on success, and on failure only a toast appears.
					boolean isReLogin = reLogin();
					// False means no saved pair; reLogin has already opened LoginUI and finished
					// before the local logout clears IM and session state.
					if (!isReLogin) {

						finish();
						LoginOutHelper.getInstance().logoutDirectly(this);
					}
				}
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private boolean reLogin() {
		String haes = GlobalSettings.getString("hcrypt");
		String hdata = GlobalSettings.getString("hdata");

		boolean isReLogin = false;
		// Both parts are required; the empty strings loginOutYX saves count as absent here.
		if (!TextUtils.isEmpty(haes) && !TextUtils.isEmpty(hdata)) {
			RequestParams params = new RequestParams();
			params.put("hcrypt", haes);
			params.put("hdata", hdata);

			ServerApi.login(this, params, new OnNetworkCompleteListener<BaseResult>() {
				@Override
				public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
					AppUserResult lr = (AppUserResult) result.getResponseObject();
					AppUser user = lr.getResult();
					if (user == null) {
						ToastUtils.getInstance().showToast(SystemStatusChangedUI.this, R.string.global_error);
					} else {
						user.setAlive(true);

						// Carries the robot chosen in the old session over to the new user object.
						user.setCurrentRobot(UserUtil.getCurrentUser().getCurrentRobot());
						UserUtil.setCurrentUser(user);

						ToastUtils.getInstance().showToast(SystemStatusChangedUI.this, R.string.login_success);
						finish();
					}
				}

				@Override
				public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
					if (result != null && result.getResponseObject() != null) {
								AppUserResult lr = (AppUserResult) result.getResponseObject();
								ToastUtils.getInstance().showToast(SystemStatusChangedUI.this, lr.msg);
							}
				}
			});

			// True means only that the request was sent, not that the login succeeded.
			isReLogin = true;
		} else {
			startActivity(new Intent(SystemStatusChangedUI.this, LoginUI.class));
			finish();
		}

		return isReLogin;
	}

	private void goSettingNet() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Skipping super for the back key keeps default back handling from closing the dialog,
			// so only the buttons leave it.
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
