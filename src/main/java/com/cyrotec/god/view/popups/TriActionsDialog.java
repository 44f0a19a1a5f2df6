/*
 * Dialog that keeps its title, message, two button texts and two callbacks from the constructor.
 * It binds them to the layout only in onCreate, when the dialog is first shown. Each action button
 * dismisses and then runs its callback, which may be null; the cancel button only dismisses.
 */
package com.cyrotec.god.view.popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cyrotec.god.R;
import com.cyrotec.god.app.ViewHolder;

/**
 * 标题、消息、两个操作按钮和一个取消按钮的对话框
 */
public class TriActionsDialog extends Dialog {

    private String mTitle;
    private String mMessage;
    private int mAction1TextRes;
    private int mAction2TextRes;
    private OnClickOkListener mAction1Listener;
    private OnClickOkListener mAction2Listener;

    public TriActionsDialog(Context context, int themeResId, String title, String message,
                            int action1TextRes, int action2TextRes,
                            OnClickOkListener action1Listener, OnClickOkListener action2Listener) {
        super(context, themeResId);
        mTitle = title;
        mMessage = message;
        mAction1TextRes = action1TextRes;
        mAction2TextRes = action2TextRes;
        mAction1Listener = action1Listener;
        mAction2Listener = action2Listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the ViewHolder is built, since the holder looks up views in the decor
        // view this fills.
        setContentView(R.layout.cv_tri_actions_dialog);
        ViewHolder viewHolder = new ViewHolder(getWindow().getDecorView(), getContext());
        viewHolder.setText(R.id.tv_title, mTitle)
                .setText(R.id.tv_msg, mMessage)
                .setText(R.id.btn_action1, mAction1TextRes)
                .setText(R.id.btn_action2, mAction2TextRes);
        viewHolder.setOnClickListener(R.id.btn_action1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so anything the callback opens appears
                // after this dialog has closed.
                dismiss();
                if (mAction1Listener != null) {
                    mAction1Listener.onClick();
                }
            }
        });
        viewHolder.setOnClickListener(R.id.btn_action2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mAction2Listener != null) {
                    mAction2Listener.onClick();
                }
            }
        });
        viewHolder.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Takes no arguments; each action button has its own listener instance.
     */
    public interface OnClickOkListener {
        void onClick();
    }
}
