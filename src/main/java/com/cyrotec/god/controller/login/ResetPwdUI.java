/*
 * Resets the account password in two server calls. The code button sends the phone number to
 * request a verification code, and the title's right action sends the phone, code and new
 * password. Each request is built as a map and turned into encrypted RequestParams before
 * ServerApi sends it. A successful code request disables the code button and starts the shared
 * 60-second MyCount timer. The timer's ticks relabel the button and its finish re-enables it.
 * After a successful reset the screen sets RESULT_OK and signs in with the new password through
 * LoginOutHelper, and touches outside the three input fields hide the soft keyboard.
 */
package com.cyrotec.god.controller.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ScrollViewActivity;
import com.cyrotec.god.app.config.GlobalSettings;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.InputValidUtils;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.controller.global.LoginOutHelper;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.view.popups.DialogUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPwdUI extends ScrollViewActivity {

	private EditText edt_username;
	private EditText edt_pwd;
	private EditText edt_validcode;
	private Button btn_get_validcode;
	private ImageView iv_resetPwd_phone_clear;
	/**
	 * One timer is reused for every code request. It starts only after a successful request, when
	 * the button is disabled, so it cannot run twice at once.
	 */
	private MyCount mc;
	/**
	 * A touch inside any of these fields counts as inside for dispatchTouchEvent, so tapping from
	 * one field to another keeps the keyboard up.
	 */
	List<View> extroViews = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_reset_pwd_ui);
		initView();
		// 60000 ms in total with 1000 ms ticks gives the 60-step countdown shown on the code
		// button.
		mc = new MyCount(60000, 1000);
	}

	private void initView() {
		btn_get_validcode = (Button) findViewById(R.id.btn_get_validcode);
		btn_get_validcode.setOnClickListener(this);
		
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_validcode = (EditText) findViewById(R.id.edt_validcode);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		
		edt_username.addTextChangedListener(new MyTextWatcher());
		
		iv_resetPwd_phone_clear = (ImageView) findViewById(R.id.iv_reg_phone_clear);
		iv_resetPwd_phone_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_username.setText("");
            }
        });
		
		// Prefills the phone field with the last signed-in user, puts the cursor at the end and
		// shows the clear icon.
		String phone = GlobalSettings.getString("last_login_user");
		if (!TextUtils.isEmpty(phone)) {
			edt_username.setText(phone);
			edt_username.setSelection(phone.length());
			iv_resetPwd_phone_clear.setVisibility(View.VISIBLE);
		}
		
		extroViews.add(edt_pwd);
		extroViews.add(edt_validcode);
		extroViews.add(edt_username);
	}
	
	@Override
	protected void onFastClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_validcode:
			getValidCode();
			break;
		case R.id.base_title_left_container:
			finish();
			break;
		// The title's right text reads "下一步", but pressing it submits the whole reset request.
		case R.id.base_title_right_container:
			resetPwd();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so they no longer update the button of a destroyed activity.
		mc.cancel(); // 离开时停止倒计时
	}

	@Override
	public void findViews() {
		
	}

	@Override
	protected void initTitle(BaseActivity.TitleViews titleViews) {
		titleViews.mBaseTitle.setText("找回密码");
		titleViews.mBaseTitleRight.setText("下一步");
	}

	/**
	 * 获取验证码
	 */
	private void getValidCode() {
		// Stops at the first failing check, empty phone and then phone format, so only a valid
		// number reaches the network.
		if (TextUtils.isEmpty(edt_username.getText())) {
			ToastUtils.getInstance().showToast(this,
					R.string.mobile_empty);
		} else if (!InputValidUtils.phone(edt_username.getText().toString())) {
			ToastUtils.getInstance().showToast(this,
					R.string.mobile_error);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", edt_username.getText().toString());
			map.put("type", "mod");
			RequestParams params = RequestEncryptUtil
					.encryptToRequestParams(map);
			showLoading();
			ServerApi.getPhoneCode(this, params,
					new OnNetworkCompleteListener<BaseResult>() {

						@Override
						public void onNetworkCompleteSuccess(
								IRequest<BaseResult> result, String resultString) {
							dismissLoading();
							// The button is disabled only after success, so a failed request can
							// be retried at once; MyCount.onFinish re-enables it.
							btn_get_validcode.setEnabled(false);
							mc.start();
						}

						@Override
						public void onNetworkCompleteFailed(
								IRequest<BaseResult> result, String resultString) {
							dismissLoading();
							ToastUtils.getInstance().showToast(ResetPwdUI.this, "无法获取验证码");
						}
					});
		}
	}

	private void resetPwd() {
		final String phone = edt_username.getText().toString();
		final String pwd = edt_pwd.getText().toString();
		String code = edt_validcode.getText().toString();

		// Checks stop at the first failure in this order: empty phone, phone format, empty code,
		// empty password, then the password pattern.
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.getInstance().showToast(this,
					R.string.mobile_empty);
		} else if (!InputValidUtils.phone(phone)) {
			ToastUtils.getInstance().showToast(this,
					R.string.mobile_error);
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.getInstance().showToast(this,
					R.string.validcode_empty);
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtils.getInstance().showToast(this,
					R.string.pwd_empty);
		} else {
			// The whole password must be 6 to 20 ASCII letters or digits: "abc12" (5 chars) and
			// "abc_123" fail, and "abc123" passes.
			Pattern p = Pattern.compile("[a-zA-Z0-9]{6,20}");
			Matcher m = p.matcher(pwd);
			if (!m.matches()) {
				ToastUtils.getInstance().showToast(this,
						R.string.toast_pwd_error);
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("username", phone);
				map.put("code", code);
				map.put("newPwd", pwd);
				RequestParams params = RequestEncryptUtil.encryptToRequestParams(map);
				showLoading();
				ServerApi.findbackPwd(this, params, new OnNetworkCompleteListener<BaseResult>() {
					
					@Override
					public void onNetworkCompleteSuccess(IRequest<BaseResult> result,
							String resultString) {
						// Set before signing in so the calling screen receives RESULT_OK when this
						// one finishes.
						setResult(RESULT_OK); // 登录页据此关闭
						// Signs in with the phone and the password just set, which are held as
						// final locals so this callback can read them.
						LoginOutHelper.getInstance().loginIn(phone, pwd, ResetPwdUI.this);
					}
					
					@Override
					public void onNetworkCompleteFailed(IRequest<BaseResult> result,
							String resultString) {
						dismissLoading();
						// Shows the server's message only when a parsed response object exists;
						// otherwise the failure only closes the loading view.
						if (result != null && result.getResponseObject() != null) {
							DialogUtil.getInstance().alter(ResetPwdUI.this, result.getResponseObject().msg).show();
						}
					}
				});
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isSuper = false;

		// Only ACTION_DOWN can hide the keyboard. The check runs before the event is dispatched,
		// so the view tested is the one holding focus at press time.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev, extroViews)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			isSuper = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go to the window first and fall back to onTouchEvent when no view
			// consumes them.
			isSuper = getWindow().superDispatchTouchEvent(ev);
			if (!isSuper) {
				isSuper = onTouchEvent(ev);
			}
		}
		return isSuper;
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event,
			List<View> extraViews) {
		// Bounds are open on every side and use window coordinates. For a field at left 40 and top
		// 300, 600 wide and 120 high, a touch at (100, 350) returns false, and one at x = 40
		// counts as outside.
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			}
		}
		// A touch on any visible extra input view keeps the keyboard open
		for (int i = 0; i < extraViews.size(); i++) {
			View extraView = extraViews.get(i);
			// Views that are not shown are skipped, so a hidden field cannot keep the keyboard
			// open.
			if (extraView != null && extraView.isShown()) {
				int[] leftT = { 0, 0 };
				extraView.getLocationInWindow(leftT);
				int l = leftT[0];
				int t = leftT[1];
				int b = t + extraView.getHeight();
				int r = l + extraView.getWidth();
				if (event.getX() > l && event.getX() < r
						&& event.getY() > t && event.getY() < b) {
					return false;
				}
			}
		}
		// True means the touch missed both the focused EditText and every shown extra view. When
		// the focus is not an EditText, only the extra views are tested.
		return true;
	}
	
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get_validcode.setEnabled(true);
			// Restores the button's normal label once the countdown ends.
			btn_get_validcode.setText(getString(R.string.getvalidcode));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 45300 ms left shows "(45/60)".
			btn_get_validcode.setText("(" + millisUntilFinished / 1000 + "/60"
					+ ")");
		}
	}
	
	class MyTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Shows the clear icon while the phone field has text and hides it when the field
            // empties, including when the clear icon empties it.
            if (s != null && s.length() > 0) {
                iv_resetPwd_phone_clear.setVisibility(View.VISIBLE);
            } else {
                iv_resetPwd_phone_clear.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
	}
}
