/*
 * Receives callbacks from the WeChat SDK. onCreate builds an API handle and hands it the launching
 * intent. When the SDK reports a response through onResp, its error code is turned into a toast
 * and the activity closes. Incoming requests are ignored.
 */
package com.cyrotec.god.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.ToastUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	protected void onCreate(Bundle savedInstanceState) {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// handleIntent dispatches to onReq or onResp on this handler, so it must run after wxApi
		// is created.
		wxApi.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Denial, cancel and success each get a fixed toast text. Any other code is shown as its
		// number followed by fixed text.
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				ToastUtils.getInstance().showToast(this,"分享拒绝");
				Logger.v("分享成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastUtils.getInstance().showToast(this,"分享取消");
				Logger.v("分享成功");
				break;
			case BaseResp.ErrCode.ERR_OK:
				ToastUtils.getInstance().showToast(this,"分享成功");
				Logger.v("分享成功");
				break;
			default:
				ToastUtils.getInstance().showToast(this,baseResp.errCode + "错误码");
				break;
		}
		// Finishes for every response code, so this entry screen never stays open after a result.
		finish();
	}
}
