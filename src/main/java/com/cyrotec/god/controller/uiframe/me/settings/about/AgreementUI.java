/*
 * Shows the user agreement layout under a fixed title, and closes when the left title area is
 * tapped.
 */
package com.cyrotec.god.controller.uiframe.me.settings.about;

import android.os.Bundle;
import android.view.View;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ScrollViewActivity;

public class AgreementUI extends ScrollViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_agreement_ui);

    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("用户协议");
    }

    @Override
    public void findViews() {


    }

    @Override
    protected void onFastClick(View v) {
        // Only the back area is handled here; taps on any other view do nothing.
        switch (v.getId()) {
            case R.id.base_title_left_container:
                this.finish();
                break;
            default:

                break;
        }


    }

}
