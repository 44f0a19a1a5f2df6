/*
 * Lets the user pick a new birthday and send it to the server. The cached user's birthday fills
 * the label, and tapping the label opens the date selector, which writes its pick back to the
 * label. A background view fades in and out along with that popup. The title's right button reads
 * the label text back as a date and posts it with the user id; on success it updates the cached
 * user, broadcasts the change locally and closes.
 */
package com.cyrotec.god.controller.uiframe.me.settings;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ScrollViewActivity;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.AnimationUtil;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.app.tools.date.DateStyle;
import com.cyrotec.god.app.tools.date.DateUtil;
import com.cyrotec.god.model.AppUser;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.view.InterceptLayout;
import com.cyrotec.god.view.popups.DateSelectorPop;
import com.loopj.android.http.RequestParams;

import java.util.Date;

/**
 * 更改生日
 */
public class ModifyBirthdayUI extends ScrollViewActivity{

    /**
     * Holds the birthday as display text; it is both what the selector is shown with and the only
     * source perfectInfo reads, so its text must parse in the YYYY_MM_DD_CN style.
     */
    private TextView tv_birthday;
    private DateSelectorPop mDateSelectorPop;
    //日期选择弹窗背景
    InterceptLayout popBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_modify_birthday_ui);
        initView();
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("修改生日");
        titleViews.mBaseTitleRight.setText("完成");
    }

    @Override
    public void findViews() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void initView() {
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(this);
        //设置生日
        Date birthday =   UserUtil.getCurrentUser().getBirthday();
        // A user without a stored birthday gets an empty label, which perfectInfo rejects with the
        // birthday_empty toast unless a date is picked first.
        if (birthday != null) {
            // For example, a stored date of 5 March 1990 shows as 1990年03月05日, which is the text
            // later handed to DateUtil for parsing.
            String dateText = (String) DateFormat.format("yyyy年MM月dd日", birthday);
            tv_birthday.setText(dateText);
        }
        mDateSelectorPop = new DateSelectorPop(this, new DateSelectorPop.GetDate() {
            @Override
            public void getDate(String year, String month, String day) {
                // The year, month and day strings are joined exactly as the selector gives them
                // and replace the label text that perfectInfo will parse.
                tv_birthday.setText(year+month+day);
            }
        });
        popBg = (InterceptLayout) findViewById(R.id.pop_bg);
        // Each dismissal fades the background out and only sets it to GONE once the fade ends, so
        // the view stays visible while it fades; the null check covers a layout without pop_bg.
        mDateSelectorPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AnimationUtil.fadeOut(popBg, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (popBg != null) {
                            popBg.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()){
            case R.id.tv_birthday:
                if (mDateSelectorPop != null) {
                    // The anchor view and the current label text are passed to the selector, and
                    // the background then fades in behind the popup.
                    mDateSelectorPop.showSelector(v, (String) tv_birthday.getText());

                    AnimationUtil.fadeIn(popBg);

                }
                break;
            case R.id.base_title_left_container:
                finish();
                break;
            case R.id.base_title_right_container:
                perfectInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Sends only the id and the new birthday on a fresh AppUser rather than the cached one, so the
     * cached user changes only after the server reports success.
     */
    private void perfectInfo(){
        final String birthday = tv_birthday.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            ToastUtils.getInstance().showToast(ModifyBirthdayUI.this,R.string.birthday_empty);
        } else {
            showLoading();

            final AppUser user = new AppUser();
            //设置ID
            user.setId(UserUtil.getCurrentUser().getId());

            // Kept final so the success callback can store the same parsed value on the cached
            // user.
            final Date date = DateUtil.StringToDate(birthday,DateStyle.YYYY_MM_DD_CN);
            //设置生日
            user.setBirthday(date);

            RequestParams params = RequestEncryptUtil.encryptToRequestParams(user);
            ServerApi.modifyUserBirth(ModifyBirthdayUI.this,params,new OnNetworkCompleteListener<BaseResult>() {
                @Override
                public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                    dismissLoading();
                    ToastUtils.getInstance().showToast("修改成功");

                    // Updating the cached user and then broadcasting com.cyrotec.user_birth_modify
                    // lets listening screens read the new date before this one closes.
                    UserUtil.getCurrentUser().setBirthday(date);
                    sendLocalBroadcast(new Intent("com.cyrotec.user_birth_modify"));

                    finish();
                }
                @Override
                public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                    // On failure the screen stays open with the edited label intact, so the user
                    // can retry without picking the date again.
                    dismissLoading();
                    ToastUtils.getInstance().showToast("修改失败");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
