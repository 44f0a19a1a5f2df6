/*
 * Dialog that shows an SSID as its title above a password box. Views are bound in onCreate after
 * setContentView. OK dismisses and then passes the typed text to the listener; Cancel only
 * dismisses.
 */
package com.cyrotec.god.view.popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyrotec.god.R;
import com.cyrotec.god.app.ViewHolder;

/**
 * 输入 WiFi 密码的对话框
 */
public class WifiPwdDialog extends Dialog {

    private String mSsid;
    private OnClickOkListener mListener;

    public WifiPwdDialog(Context context, int themeResId, String ssid, OnClickOkListener listener) {
        super(context, themeResId);
        mSsid = ssid;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_wifi_pwd_dialog);
        ViewHolder viewHolder = new ViewHolder(getWindow().getDecorView(), getContext());
        viewHolder.setText(R.id.tv_title, mSsid);
        // final so the click listener below can read it.
        final EditText edtPwd = viewHolder.getView(R.id.edt_pwd);
        viewHolder.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewHolder.setOnClickListener(R.id.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    // The text goes out as typed, untrimmed, and may be empty.
                    mListener.onClick(edtPwd.getText().toString());
                }
            }
        });
    }

    public interface OnClickOkListener {
        void onClick(String pwd);
    }
}
