/*
 * Two-button confirmation dialog with a title layout, following the same flow as ConfirmDialog:
 * builder-style setters store the values, onCreate inflates the layout and wires the buttons, and
 * onAttachedToWindow applies the stored values. Clicking btn_cancel or btn_ok dismisses the dialog
 * and then calls the left or right listener. The left button's text and color are applied to the
 * view btn_ok2, while the left listener is attached to btn_cancel.
 */
package com.cyrotec.god.view.popups;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyrotec.god.R;
import com.cyrotec.god.app.ViewHolder;

/**
 * 带标题的消息确认对话框
 */
public class ConfirmTitleDialog extends Dialog {

    private Context mContext;

    private ViewHolder mViewHolder;

    // 按钮使用的文本
    private int mLeftButtonRes = -1;
    /**
     * For the three button fields, -1 means "not set"; their setters ignore -1, leaving the
     * layout's defaults in place.
     */
    private int mRightButtonRes = -1;
    private int mLeftButtonTextColor = -1;

    /**
     * Set only by the four-argument constructor; when null, a click just dismisses.
     */
    private OnClickOkListener mLeftButtonListener;
    private OnClickOkListener mRightButtonListener;

    /** 设置提示消息类型:内容显示 */
    public static int TYPE_CONTENT = 1;
    /** 设置提示消息类型:资源显示 */
    public static int TYPE_RES = 2;

    // 消息提示对话框弹出类型
    private int mContentType;
    /**
     * Used only when mContentType is TYPE_RES; mContentType stays 0 until setMessage runs, and
     * then tv_msg keeps its layout text.
     */
    private int mContentRes;
    private String mContent;
    /**
     * Null keeps tv_msg_content hidden; empty or null input to setMsgContent is ignored, so the
     * value cannot be reset through it.
     */
    private CharSequence msgContent = null;

    public ConfirmTitleDialog(Context context) {
        super(context);
        mContext = context;
    }

    public ConfirmTitleDialog(Context context, int themeResId, OnClickOkListener leftButtonListener, OnClickOkListener rightButtonListener) {
        super(context, themeResId);
        mContext = context;
        mRightButtonListener = rightButtonListener;
        mLeftButtonListener = leftButtonListener;
    }

    protected ConfirmTitleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cv_confirm_title_dialog);
        // The holder wraps the decor view, so lookups by id cover the whole dialog.
        mViewHolder = new ViewHolder(getWindow().getDecorView(), mContext);
        mViewHolder.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, for both buttons.
                dismiss();
                if (mLeftButtonListener != null) {
                    mLeftButtonListener.onClick();
                }
            }
        });

        mViewHolder.setOnClickListener(R.id.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mRightButtonListener != null) {
                    mRightButtonListener.onClick();
                }
            }
        });
    }

    public interface OnClickOkListener {
        void onClick();
    }

    public ConfirmTitleDialog setMessage(String content) {
        mContentType = TYPE_CONTENT;
        mContent = content;
        return this;
    }

    /**
     * Both setMessage overloads overwrite mContentType, so the most recent call decides whether
     * text or a resource is shown.
     */
    public ConfirmTitleDialog setMessage(int msgRes) {
        mContentType = TYPE_RES;
        mContentRes = msgRes;
        return this;
    }

    public ConfirmTitleDialog setLeftButtonText(int resId) {
        if(resId != -1) {
            mLeftButtonRes = resId;
        }
        return this;
    }

    /** Set left button text color */
    public ConfirmTitleDialog setLeftButtonTextColor(int resId) {
        if(resId != -1) {
            mLeftButtonTextColor = resId;
        }
        return this;
    }

    public ConfirmTitleDialog setRightButtonText(int resId) {
        if(resId != -1) {
            mRightButtonRes = resId;
        }
        return this;
    }

    public ConfirmTitleDialog setMsgContent(CharSequence content) {
        if(!TextUtils.isEmpty(content)) {
            msgContent = content;
        }
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        // Runs after onCreate, so the views exist; only values stored before the dialog is
        // attached reach the screen.
        super.onAttachedToWindow();

        // 设置提示文本
        if(mContentType == TYPE_CONTENT) {
            mViewHolder.setText(R.id.tv_msg, mContent);
        }else if(mContentType == TYPE_RES) {
            mViewHolder.setText(R.id.tv_msg, mContentRes);
        }

        // 设置左边按钮文本
        if(mLeftButtonRes != -1) {
            // The left text goes to btn_ok2, not to btn_cancel, which carries the left click
            // listener.
            mViewHolder.setText(R.id.btn_ok2, mLeftButtonRes);
        }

        // 设置左边按钮文本颜色
        if (mLeftButtonTextColor != -1) {
            mViewHolder.setTextColor(R.id.btn_ok2, mLeftButtonTextColor);
        }

        // 设置右边按钮文本
        if(mRightButtonRes != -1) {
            mViewHolder.setText(R.id.btn_ok, mRightButtonRes);
        }

        // 设置提示内容
        if(!TextUtils.isEmpty(msgContent)) {
            // Shows and fills the secondary line when content was given; otherwise hides it and
            // clears its text.
            mViewHolder.setVisible(R.id.tv_msg_content, true).setText(R.id.tv_msg_content, msgContent);
        } else {
            mViewHolder.setVisible(R.id.tv_msg_content, false).setText(R.id.tv_msg_content, "");
        }
    }
}
