/*
 * Chooses where the app goes at launch. When the stored versionCode is below the installed one,
 * for example 12 stored and 13 installed, a guide with register and login buttons appears. Either
 * button saves the installed version before opening its screen. Otherwise, after 800 ms, stored
 * hcrypt and hdata values sign the user in directly, and without them the login screen opens,
 * while a new intent reruns the same check.
 */
package com.cyrotec.god.controller.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.config.GlobalSettings;
import com.cyrotec.god.app.tools.PackageManagerUtil;
import com.cyrotec.god.controller.global.LoginOutHelper;

public class WelcomeUI extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_welcome_ui);
		setBackgroundColor(R.id.status_bar_view, Color.parseColor("#9cc930"));
		isShowNoDataTitle = false;
		process();
	}

	private void process() {
		boolean isFirsUse = false;
		if (GlobalSettings.getInt("versionCode") < PackageManagerUtil
				.getVersionCode(this)) {
			isFirsUse = true;
		}

		if (isFirsUse) {
			setVisible(R.id.guide_one_button_container, true);
			setOnClickListener(R.id.goto_reg, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The version is saved only on a button press, so leaving the guide without
					// choosing shows it again at the next launch.
					GlobalSettings.saveInt("versionCode",
							PackageManagerUtil.getVersionCode(WelcomeUI.this));
					startActivity(new Intent(WelcomeUI.this, RegUI.class));
					finish();
				}
			});
			setOnClickListener(R.id.goto_login, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GlobalSettings.saveInt("versionCode",
							PackageManagerUtil.getVersionCode(WelcomeUI.this));
					startActivity(new Intent(WelcomeUI.this, LoginUI.class));
					finish();
				}
			});
		} else {
			// The no-argument Handler binds to the current thread's looper, here the main thread,
			// so loginImp runs on the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) { // 用户已按返回离开则不再跳转
						loginImp();
					}
				}
			}, 800);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		process();
	}

	@Override
	public void findViews() {

	}

	@Override
	protected void initTitle(TitleViews titleViews) {
		hideActionBar();
	}

	private void loginImp() {
		// 已经登录则直接跳转
		String haes = GlobalSettings.getString("hcrypt");
		String hdata = GlobalSettings.getString("hdata");
		// Both values must be non-empty; if either is empty the user goes to the login screen
		// instead.
		if (!TextUtils.isEmpty(haes) && !TextUtils.isEmpty(hdata)) {
			LoginOutHelper.getInstance().loginIn(WelcomeUI.this,
					new String[] { hdata, haes }, null);
		} else {
			startActivity(new Intent(WelcomeUI.this, LoginUI.class));
			finish();
		}
	}
}
