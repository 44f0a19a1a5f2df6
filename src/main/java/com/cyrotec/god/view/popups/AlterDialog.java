/*
 * One-button message dialog on top of Android Dialog. Callers store the layout, button text and
 * color resources and the message in fields before showing. onCreate then inflates the default or
 * custom layout, makes the button run the optional listener and dismiss, and applies the button
 * settings. onAttachedToWindow fills in the message text. Because values are only read at those
 * two lifecycle steps, setters called after the dialog is shown do not update the views.
 */
package com.cyrotec.god.view.popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.god.R;

/**
 * 提示消息对话框，只有确认按钮
 */
public class AlterDialog extends Dialog {

  private TextView tv_msg;
  private TextView btn_ok;

  private String msg;
  private int msgRes;
  private int tvTitleRes;

  /**
   * -1 marks "not set" for layoutId, btnTextRes and btnTextColor; the setters ignore -1, so the
   * layout's own defaults stay.
   */
  private int layoutId = -1;
  private int btnTextRes = -1;
  private int btnTextColor = -1;
  /**
   * The default 0 means no message was set, so onAttachedToWindow leaves tv_msg with its layout
   * text.
   */
  private int type; // 1表示字符串显示,2表示资源Id显示
  private Context context;

  private View.OnClickListener listener;

  public AlterDialog(Context context, int theme) {
    super(context, theme);
    this.context = context;
  }

  public AlterDialog(Context context, int theme,View.OnClickListener listener) {
    super(context, theme);
    this.context = context;
    this.listener = listener;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layout = R.layout.cv_common_alter_dialog;
    if(layoutId != -1){
      layout = layoutId;
    }
    // A custom layout must contain views with ids tv_msg and btn_ok; otherwise findViewById
    // returns null and setting the click listener throws.
    setContentView(layout);

    tv_msg = (TextView) findViewById(R.id.tv_msg);
    btn_ok = (TextView) findViewById(R.id.btn_ok);
    btn_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener runs first and the dialog is dismissed afterwards on every click, with or
        // without a listener.
        if(listener != null){
          listener.onClick(v);
        }
        AlterDialog.this.dismiss();
      }
    });

    initSetting();
  }

  private void initSetting(){
    if(layoutId != -1 && tvTitleRes != -1){
    }
    if(btnTextRes != -1){
      btn_ok.setText(btnTextRes);
    }
    if(btnTextColor != -1){
      // btnTextColor holds a color resource id, resolved through getColor, not a raw color value.
      btn_ok.setTextColor(context.getResources().getColor(btnTextColor));
    }

  }

  // ============ 修改ui ================================================
  public void setLayoutId(int layoutId){
    if(layoutId != -1){
      this.layoutId = layoutId;
    }
  }

  public void setButtonTextColorRes(int btnMsgColor){
    if(btnMsgColor != -1){
      this.btnTextColor = btnMsgColor;
    }
  }

  public void setButtonTextRes(int btnMsgRes){
    if(btnMsgRes != -1){
      this.btnTextRes = btnMsgRes;
    }
  }

  public void setTitleTextRes(int titleRes){
   if (titleRes  != -1) {
      this.tvTitleRes = titleRes;
    }
  }

  public void setMessage(String msg){
    type = 1;
    this.msg = msg;
  }

  public void setMessage(int msgRes){
    type = 2;
    this.msgRes = msgRes;
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Runs after onCreate, so tv_msg is already bound; the last setMessage call decides the
    // branch.
    if(type == 1){
      tv_msg.setText(msg);
    }else if(type == 2){
      if(layoutId != -1){
        tv_msg.setText(context.getString(msgRes));
      }else{
        tv_msg.setText(msgRes);
      }
    }
  }
}
