/*
 * A lazily created singleton that builds the app's dialogs, all with the CommonDialog theme. Each
 * method returns its dialog without calling show, so the caller decides when to show it. alter and
 * confirm set the message and button texts through chained setters. The tri-action and Wi-Fi
 * password dialogs take everything through their constructors.
 */
package com.cyrotec.god.view.popups;

import android.content.Context;
import android.view.View;

import com.cyrotec.god.R;

/**
 * 对话框工厂
 */
public class DialogUtil {

    private static DialogUtil instance;

    /**
     * synchronized, so two threads calling at once still get one shared instance. The class keeps
     * no other state.
     */
    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    private DialogUtil() {
    }

    // 提示消息，只有确认按钮
    public AlterDialog alter(Context context, String msg) {
        return alter(context, msg, null);
    }

    public AlterDialog alter(Context context, String msg, View.OnClickListener onOk) {
        AlterDialog dialog = new AlterDialog(context, R.style.CommonDialog, onOk);
        dialog.setMessage(msg);
        return dialog;
    }

    // 确认对话框，onOk 为右边（确定）按钮
    public ConfirmDialog confirm(Context context, String msg, ConfirmDialog.OnClickOkListener onOk) {
        // onOk fills the right-hand listener slot and the left gets null, following the
        // left-then-right order of the longer overload.
        ConfirmDialog dialog = new ConfirmDialog(context, R.style.CommonDialog, null, onOk);
        dialog.setMessage(msg);
        return dialog;
    }

    public ConfirmDialog confirm(Context context, String msg, int leftTextRes, int rightTextRes,
                                 ConfirmDialog.OnClickOkListener left, ConfirmDialog.OnClickOkListener right) {
        ConfirmDialog dialog = new ConfirmDialog(context, R.style.CommonDialog, left, right);
        // setMessage returns the dialog, which lets the button text calls chain onto it; the two
        // ints are string resource ids.
        dialog.setMessage(msg).setLeftButtonText(leftTextRes).setRightButtonText(rightTextRes);
        return dialog;
    }

    // 带标题的确认对话框：标题显示在 tv_msg，内容显示在 tv_msg_content
    public ConfirmTitleDialog confirmWithTitle(Context context, String title, String msg,
                                               ConfirmTitleDialog.OnClickOkListener onOk) {
        ConfirmTitleDialog dialog = new ConfirmTitleDialog(context, R.style.CommonDialog, null, onOk);
        dialog.setMessage(title).setMsgContent(msg);
        return dialog;
    }

    public TriActionsDialog triActions(Context context, String title, String msg, int action1TextRes, int action2TextRes,
                                       TriActionsDialog.OnClickOkListener action1, TriActionsDialog.OnClickOkListener action2) {
        // action1 pairs with action1TextRes and action2 with action2TextRes. The cancel button
        // needs no argument.
        return new TriActionsDialog(context, R.style.CommonDialog, title, msg, action1TextRes, action2TextRes, action1, action2);
    }

    public WifiPwdDialog wifiPwdDialog(Context context, String ssid, WifiPwdDialog.OnClickOkListener onOk) {
        // ssid becomes the dialog title, and onOk later receives the typed password.
        return new WifiPwdDialog(context, R.style.CommonDialog, ssid, onOk);
    }
}
