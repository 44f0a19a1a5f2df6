/*
 * Shows the About screen: the installed version name, plus entries to the agreement page, the
 * advice page and an update check. Once the layout is set in onCreate, the views are looked up and
 * given this activity as their click listener. onFastClick then routes each click by comparing
 * view ids, and the title bar's left container closes the screen.
 */
package com.cyrotec.god.controller.uiframe.me.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ScrollViewActivity;
import com.cyrotec.god.app.appUpdate.AppUpdateMananger;
import com.cyrotec.god.app.tools.PackageManagerUtil;
import com.cyrotec.god.controller.uiframe.me.settings.about.AdviceUI;
import com.cyrotec.god.controller.uiframe.me.settings.about.AgreementUI;

public class AboutUI extends ScrollViewActivity implements View.OnClickListener {

    private View btn_agreement, btn_reply, btn_update;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_about_ui);
        initView();
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("关于");
    }

    @Override
    public void findViews() {

    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated cv_about_ui
     * layout; run earlier, the lookups return null and the setOnClickListener calls throw.
     */
    private void initView() {
        btn_agreement = findViewById(R.id.btn_agreement);
        btn_agreement.setOnClickListener(this);
        btn_reply = findViewById(R.id.btn_reply);
        btn_reply.setOnClickListener(this);

        btn_update = findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);

        tv_version = (TextView) findViewById(R.id.tv_version);
        // The label is filled once at creation from the version name the package manager reports,
        // prefixed with 当前版本:, and is not refreshed afterwards.
        tv_version.setText("当前版本:" + PackageManagerUtil.getVersionName(this));
    }

    @Override
    public void onFastClick(View v) {
        // Clicks are matched by comparing ids with the bound fields, so initView must have run
        // before any click can be routed.
        if (v.getId() == titleViews.mBaseTitleLeftContainer.getId()) {
            finish();
        } else if (v.getId() == btn_agreement.getId()) {
            startActivity(new Intent(this, AgreementUI.class));
        } else if (v.getId() == btn_reply.getId()) {
            startActivity(new Intent(this, AdviceUI.class));
        } else if (v.getId() == btn_update.getId()) {
            checkUpdate();
        }
    }

    private void checkUpdate() {
        // The loading indicator goes up before the update manager is asked to check, with this
        // activity passed as the context for the check.
        showLoading();
        AppUpdateMananger.getInstance().checkOutUpdateWithNoUpdateCallback(this);
    }

}
