package com.netease.nim.avchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

/** 替身：云信 demo 的通话界面 com.netease.nim.avchat.activity.AVChatActivity（不通话，只显示对方帐号） */
public class AVChatActivity extends Activity {
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_SOURCE = "source";
    /** 来电 */
    private static final int FROM_BROADCASTRECEIVER = 0;

    /** 来电 */
    public static void launch(Context context, AVChatData config, int source) {
        launch(context, config.getAccount(), config.getChatType().getValue(), source);
    }

    /** 呼出；本替身只有语音通话，callType 不用 */
    public static void launch(Context context, String account, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_SOURCE, source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(KEY_ACCOUNT);
        boolean incoming = getIntent().getIntExtra(KEY_SOURCE, -1) == FROM_BROADCASTRECEIVER;
        TextView text = new TextView(this);
        text.setText((incoming ? "来电：" : "正在呼叫：") + account);
        setContentView(text);
    }
}
