/*
 * Settings screen with rows for changing the password, setting the birthday, opening the about
 * page and logging out. initView labels each row, sets icons, and shows the stored birthday on the
 * right of its row. A handler for com.cyrotec.user_birth_modify, added to handlerMap before
 * super.onCreate, repeats the birthday formatting, so the row updates after another screen changes
 * it. Clicks open the matching screen, and logout asks for confirmation first.
 */
package com.cyrotec.god.controller.uiframe.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ScrollViewActivity;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.global.LoginOutHelper;
import com.cyrotec.god.controller.uiframe.BCHandler;
import com.cyrotec.god.controller.uiframe.me.settings.AboutUI;
import com.cyrotec.god.controller.uiframe.me.settings.ModifyBirthdayUI;
import com.cyrotec.god.controller.uiframe.me.settings.ModifyPwdUI;
import com.cyrotec.god.view.popups.ConfirmDialog;
import com.cyrotec.god.view.popups.DialogUtil;

import java.util.Date;

public class SettingsUI extends ScrollViewActivity {

    private View btn_modifypwd;
    private View btn_birthday;
    private View btn_about;
    private View btn_logout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the birthday again from the current user when the change broadcast arrives; a null
        // birthday leaves the row unchanged.
        handlerMap.put("com.cyrotec.user_birth_modify", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                Date birthday = UserUtil.getCurrentUser().getBirthday();
                if (birthday != null) {
                    // DateFormat.format returns a CharSequence; the pattern gives a four-digit
                    // year and two-digit month and day joined by dashes.
                    String dateText = (String) DateFormat.format("yyyy-MM-dd", birthday);
                    setRightTextView(R.id.user_birthday, dateText);
                }
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_settings_ui);
        initView();
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("设置");
    }

    @Override
    public void findViews() {

    }

    private void initView() {
        btn_modifypwd = findViewById(R.id.btn_modifypwd);
        btn_modifypwd.setOnClickListener(this);

        btn_birthday = findViewById(R.id.user_birthday);
        btn_birthday.setOnClickListener(this);
        btn_about = findViewById(R.id.btn_about);
        btn_about.setOnClickListener(this);

        btn_logout = findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        // btn_logout gets no label or icon here.
        setLeftTextView(R.id.btn_about, "关于");
        setLeftTextView(R.id.user_birthday, "我的生日");
        setLeftTextView(R.id.btn_modifypwd, "修改密码");

        setLeftImageView(R.id.user_birthday, R.drawable.icon_birth);
        setLeftImageView(R.id.btn_modifypwd, R.drawable.icon_pwd);
        setLeftImageView(R.id.btn_about, R.drawable.version);

        Date birthday = UserUtil.getCurrentUser().getBirthday();
        // With no stored birthday the right-hand text is left as the layout has it.
        if (birthday != null) {
            String dateText = (String) DateFormat.format("yyyy-MM-dd", birthday);
            setRightTextView(R.id.user_birthday, dateText);
        }


    }

    /**
     * Each of these helpers finds a row by id, sets this activity as its click listener again, and
     * fills one child with a fixed id, so every row passed in must contain that child.
     */
    private void setRightTextView(int parentId, String desc) {
        View view = getView(parentId);
        view.setOnClickListener(this);
        TextView text = (TextView) view.findViewById(R.id.fragment_me_right_text_view);
        text.setText(desc);
    }

    private void setLeftTextView(int parentId, String desc) {
        View view = getView(parentId);
        view.setOnClickListener(this);
        TextView text = (TextView) view.findViewById(R.id.fragment_me_left_first_text_view);
        text.setText(desc);
    }

    private void setLeftImageView(int parentId, int resId) {
        View view = getView(parentId);
        view.setOnClickListener(this);
        ImageView imageView = (ImageView) view.findViewById(R.id.fragment_me_left_image_view);
        // The icon is made visible only for rows that get an image.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
    }

    @Override
    public void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                // Logout runs only after the user confirms in the dialog.
                DialogUtil.getInstance().confirm(this, "确定要注销登录吗？", new ConfirmDialog.OnClickOkListener() {
                    @Override
                    public void onClick() {
                        logout();
                    }
                }).show();
                break;
            case R.id.user_birthday:
                startActivity(new Intent(this, ModifyBirthdayUI.class));
                break;
            
            case R.id.btn_modifypwd:
                startActivity(new Intent(this, ModifyPwdUI.class));
                break;

            case R.id.btn_about:
                startActivity(new Intent(this, AboutUI.class));
                break;
            case R.id.base_title_left_container:
                finish();
                break;
        }
    }

    private void logout() {
        // Shows the loading view and then leaves logging out to LoginOutHelper; this class never
        // dismisses the loading itself.
        showLoading();
        LoginOutHelper.getInstance().loginOut(this);
    }
}
