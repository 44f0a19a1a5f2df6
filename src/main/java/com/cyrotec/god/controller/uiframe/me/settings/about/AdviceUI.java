/*
 * Screen where the signed-in user types feedback and submits it from the right title button.
 * onCreate inflates the layout and then looks up the text field that save reads. If the field is
 * empty, save only shows a warning toast. Otherwise it sends the text and the current user's id to
 * ServerApi.uploadAdvice and shows a loading indicator until the callback arrives. On success the
 * user is thanked and the screen closes; on failure the screen stays open with the typed text so
 * the user can retry.
 */
package com.cyrotec.god.controller.uiframe.me.settings.about;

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
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.loopj.android.http.RequestParams;

public class AdviceUI extends ScrollViewActivity {
    private EditText edt_advice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_advice_ui);
        // initView must run after setContentView, because findViewById finds nothing before the
        // layout is inflated.
        initView();
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getString(R.string.advice));
        titleViews.mBaseTitleRight.setText(getString(R.string.submit));
    }

    @Override
    public void findViews() {

    }

    private void initView() {
        edt_advice = (EditText) findViewById(R.id.edt_advice);
    }

    @Override
    public void onClick(View v) {
        // The left title area closes the screen and the right one submits; clicks on any other
        // view are ignored.
        switch (v.getId()) {
            case R.id.base_title_left_container:
                this.finish();
                break;
            case R.id.base_title_right_container:
                save();
                break;

            default:
                break;
        }
    }

    private void save() {
        // TextUtils.isEmpty treats null and zero-length text as empty, but text made only of
        // spaces passes and is sent.
        if (TextUtils.isEmpty(edt_advice.getText())) {
            ToastUtils.getInstance().showToast(this, R.string.advice_empty);
        } else {
            RequestParams params = new RequestParams();
            params.put("content", edt_advice.getText().toString());
            params.put("userId", UserUtil.getCurrentUser().getId());
            // Each callback below calls dismissLoading, so the indicator is hidden whether the
            // upload succeeds or fails.
            showLoading();
            ServerApi.uploadAdvice(this, params, new OnNetworkCompleteListener<BaseResult>() {
                @Override
                public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                    dismissLoading();
                    ToastUtils.getInstance().showToast(AdviceUI.this, "谢谢您的宝贵意见,我们将会及时处理!");
                    AdviceUI.this.finish();
                }

                @Override
                public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                    dismissLoading();
                    // Because the screen is not finished here, the text stays in the field for
                    // another attempt.
                    ToastUtils.getInstance().showToast(AdviceUI.this, "您的意见上传失败了?请重新上传!");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
