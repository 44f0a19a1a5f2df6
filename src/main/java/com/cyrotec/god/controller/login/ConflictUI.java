/*
 * Shows a two-choice screen that the user must answer, because touching outside does not close it
 * and neither does the back key. One button logs out through LoginOutHelper and the other forces
 * an IM login through IMManager; either one then closes the screen.
 */
package com.cyrotec.god.controller.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.im.IMManager;
import com.cyrotec.god.controller.global.LoginOutHelper;

public class ConflictUI extends Activity implements View.OnClickListener{
	
    private TextView mBtnLogin, mBtnLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.cv_conflict_ui);
		findView();
	}
	private void findView() {
		mBtnLogin = (TextView) findViewById(R.id.btn_login);
		mBtnLogout = (TextView) findViewById(R.id.btn_logout);

        mBtnLogin.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_logout:
            LoginOutHelper.getInstance().loginOut(this);
			finish();
			break;
		case R.id.btn_login:
            IMManager.getInstance().forceLoginIM();
			finish();
			break;
		}		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without passing the back key to super skips the default back handling,
		// so the screen stays open until a button is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
}
