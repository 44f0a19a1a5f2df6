/*
 * Runs the login and logout flows against the server. loginIn sends an encrypted credential pair.
 * On success it saves that pair and the last user in GlobalSettings, sets the current user and
 * opens a screen chosen by the user's robot count; on failure it shows the server message and
 * opens LoginUI. Every logout path clears the image memory cache and IM notifications, then calls
 * loginOutYX, which ends the IM session, marks the user not alive, opens LoginUI, sends a local
 * exit broadcast and blanks the saved pair. SystemStatusChangedUI reuses that saved pair to log in
 * again.
 */
package com.cyrotec.god.controller.global;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.config.GlobalSettings;
import com.cyrotec.god.app.config.UserSettings;
import com.cyrotec.god.app.im.IMManager;
import com.cyrotec.god.app.im.IMNotifier;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.index.BindRobotUI;
import com.cyrotec.god.controller.uiframe.index.ChooseRobotUI;
import com.cyrotec.god.model.AppUser;
import com.cyrotec.god.model.httpResult.AppUserResult;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.view.popups.DialogUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class LoginOutHelper {

	private static LoginOutHelper sLoginOutHelper = null;

	private LoginOutHelper(){

	}

	public static LoginOutHelper getInstance(){

		if(sLoginOutHelper == null){
			sLoginOutHelper = new LoginOutHelper();
		}

		return sLoginOutHelper;
	}


	/**
	 * mapArr needs at least two entries: index 0 is sent as hdata and index 1 as hcrypt, as the
	 * overload below builds them with RequestEncryptUtil. An empty lastUser leaves the saved last
	 * user unchanged.
	 */
	public void loginIn(final Activity context, final String[] mapArr, final String lastUser) {

		final RequestParams params = new RequestParams();
		params.put("hcrypt", mapArr[1]);
		params.put("hdata", mapArr[0]);

		if (context instanceof BaseActivity) {
			((BaseActivity) context).dismissLoading();
		}

		ServerApi.login(context, params, new OnNetworkCompleteListener<BaseResult>() {
			@Override
			public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {

				if (!TextUtils.isEmpty(lastUser)) {
					GlobalSettings.saveString("last_login_user", lastUser);
				}

				// Reads the saved value back rather than using lastUser, so crash reports still
				// get the earlier saved user when lastUser is empty.
				String phone = GlobalSettings.getString("last_login_user");
				if (!TextUtils.isEmpty(phone)) {
					CrashReport.putUserData(context.getApplicationContext(), "username", phone);
				}

				// Saving the encrypted pair lets SystemStatusChangedUI repeat this login when the
				// token is reported deprecated; loginOutYX blanks it again.
				GlobalSettings.saveString("hcrypt", mapArr[1]);
				GlobalSettings.saveString("hdata", mapArr[0]);

				// The response object is cast to AppUserResult, so ServerApi.login must deliver
				// that subclass or a ClassCastException is thrown here.
				AppUserResult lr = (AppUserResult) result.getResponseObject();
				AppUser user = lr.getResult();

				if (user != null) {
					CrashReport.putUserData(context.getApplicationContext(), "username", user.getUsername());
				}

				if (user == null) {
					ToastUtils.getInstance().showToast(context, R.string.global_error);

					if (context instanceof BaseActivity) {
						((BaseActivity) context).dismissLoading();
					}
				} else {
					user.setAlive(true);

					UserUtil.setCurrentUser(user);

					// With no robots, MainUI opens if the loginBefore flag is set, otherwise
					// BindRobotUI. With exactly one robot it is selected automatically and MainUI
					// opens. With two or more, ChooseRobotUI opens.
					if (user.getRobots() == null || user.getRobots().size() == 0) {
						if (UserSettings.getBoolean("loginBefore")) {
							context.startActivity(new Intent(context, MainUI.class));
						} else {
							context.startActivity(new Intent(context, BindRobotUI.class));
						}
					} else if (user.getRobots().size() == 1) {
						UserUtil.getCurrentUser().setCurrentRobot(user.getRobots().get(0));
						context.startActivity(new Intent(context, MainUI.class));
					} else {
						context.startActivity(new Intent(context, ChooseRobotUI.class));
					}
					if (context instanceof BaseActivity) {
						((BaseActivity) context).dismissLoading();
					}

					// Set only after routing, so a robotless user's first successful login still
					// goes to BindRobotUI.
					UserSettings.saveBoolean("loginBefore", true);
					// The calling activity closes only when a user came back; with a null user it
					// stays open showing the error toast.
					context.finish();
				}
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {

				if (context instanceof BaseActivity) {
					((BaseActivity) context).dismissLoading();
				}

				// The failure body is also cast to AppUserResult to read msg; with no response
				// object no toast is shown.
				if (result != null && result.getResponseObject() != null) {
					AppUserResult lr = (AppUserResult) result.getResponseObject();
					ToastUtils.getInstance().showToast(context, lr.msg);
				}

				// Avoids stacking a second LoginUI when the login was started from LoginUI itself.
				if (!(context instanceof LoginUI)) {
					context.startActivity(new Intent(context, LoginUI.class));
				}
			}
		});
	}

	/**
	 * Encrypts a username and password map into the two-string array and remembers phone as the
	 * last user.
	 */
	public void loginIn(String phone, String pwd, BaseActivity context) {
		Map<String, Object> map = new HashMap<>();
		map.put("username", phone);
		map.put("password", pwd);

		String[] mapArr = RequestEncryptUtil.encryptToStringArray(map);
		loginIn(context, mapArr, phone);
	}

	public void loginOut(final Activity context) {

		// Local logout runs whether the server call succeeds or fails; on failure it waits until
		// the dialog's button is tapped.
		ServerApi.fetchLogout(context, new OnNetworkCompleteListener<BaseResult>() {
			@Override
			public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {

				ImageLoader.getInstance().clearMemoryCache();

				IMNotifier.getInstance().clearNotification();

				loginOutYX(context);
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
				// Fallback text shown when the failure carries no response object.
				String error = "系统出错";

				if (result != null && result.getResponseObject() != null) {
					BaseResult r = result.getResponseObject();
					error = r.msg;
				}

				DialogUtil.getInstance().alter(context, error, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageLoader.getInstance().clearMemoryCache();

						IMNotifier.getInstance().clearNotification();

						loginOutYX(context);
					}
				}).show();
			}
		});
	}

	/**
	 * Same local cleanup as loginOut, with no server call.
	 */
	public void logoutDirectly(Activity context) {
		ImageLoader.getInstance().clearMemoryCache();

		IMNotifier.getInstance().clearNotification();

		loginOutYX(context);
	}

	private void loginOutYX(Activity context) {
		IMManager.getInstance().logout();

		// The current user object is kept but marked not alive, with appId and IM password
		// cleared, so SystemStateReceiver ignores later token broadcasts until a new login.
		UserUtil.getCurrentUser().setAlive(false);
		UserUtil.getCurrentUser().setAppId(null);
		UserUtil.getCurrentUser().setImPwd(null);

		context.startActivity(new Intent(context, LoginUI.class));

		// LocalBroadcastManager delivers this exit action only to receivers registered in this
		// process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrotec.exit"));

		// Blanking the pair makes SystemStatusChangedUI.reLogin send the user to LoginUI instead
		// of reusing old credentials.
		GlobalSettings.saveString("hcrypt", "");
		GlobalSettings.saveString("hdata", "");
	}
}
