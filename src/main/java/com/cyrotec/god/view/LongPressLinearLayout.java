/*
 * Turns a press-and-hold on a LinearLayout into repeated callbacks. A touch down starts
 * recordHandler. Every 200 ms, while the press lasts and the listener agrees, the handler adds 0.2
 * s to recodeTime and calls longPress. Lifting the finger or a cancel event stops the timer, and
 * sliding more than 50 px upward cancels it early. recordState is shared by the touch code and the
 * handler and decides whether each tick may continue.
 */
package com.cyrotec.god.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrotec.god.app.tools.ToastUtils;

public class LongPressLinearLayout extends LinearLayout {

    private static final int LONG_PRESS_WHAT = 1;

    /**
     * Delay in milliseconds between ticks; the 0.2 added to recodeTime per tick matches this
     * value.
     */
    private static final int SEND_MSG_GAP = 200;

    private static final float MIN_RECORD_TIME = 0.5f;// 最短录制时间，单位秒

    private int recordState = 0;// 录音的状态
    public static final int RECORD_ON = 1;// 正在录音
    public static final int RECORD_OFF = 2;// 录音结束

    // 记录录音的时间
    private float recodeTime = 0.0f;

    private float downY;
    private boolean isCanceled = false;

    private LongPressListener listener;

    public LongPressLinearLayout(Context context) {
        super(context);

    }

    public LongPressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LongPressLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setListener(LongPressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ignores a second down while already pressed, so no second chain of messages is
                // queued.
                if (recordState != RECORD_ON) {
                    recodeTime = 0.0f;
                    downY = event.getY();

                    recordState = RECORD_ON;
                    recordHandler.sendEmptyMessageDelayed(LONG_PRESS_WHAT, SEND_MSG_GAP);
                    setPressed(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();

                // Y grows downward, so downY - moveY is how far the finger has moved up; beyond 50
                // px the press is cancelled.
                if (downY - moveY > 50) {
                    cancelPress();
                }
                if (downY - moveY < 20) {
                    isCanceled = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                stopPress();
                break;

            case MotionEvent.ACTION_UP:
                if (recordState == RECORD_ON) {
                    // recodeTime grows 0.2 per tick (0.2, 0.4, 0.6), so a release before the third
                    // tick, about 600 ms, still counts as too short and shows the hint, even
                    // though longPress has already fired twice.
                    if (recodeTime < MIN_RECORD_TIME) {
                        ToastUtils.getInstance().showToast("要按住方向按钮");
                    }
                }
                stopPress();
                break;

        }
        // Consuming every event keeps the rest of the gesture, including move, up and cancel,
        // coming to this view.
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A missing listener, or canLongPress returning false, ends the press instead of
            // scheduling another tick.
            if (recordState == RECORD_ON && listener != null && listener.canLongPress()) {
                recodeTime += 0.2;
                sendEmptyMessageDelayed(LONG_PRESS_WHAT, SEND_MSG_GAP);
                listener.longPress(LongPressLinearLayout.this);
            } else {
                stopPress();
            }
        }
    };

    private void cancelPress() {
        recordState = RECORD_OFF;
        recordHandler.removeMessages(LONG_PRESS_WHAT);
        isCanceled = true;
        setPressed(false);
    }

    private void stopPress() {
        recordState = RECORD_OFF;
        recordHandler.removeMessages(LONG_PRESS_WHAT);
        isCanceled = false;
        setPressed(false);
    }

    public interface LongPressListener {

        public abstract void longPress(View v);

        public abstract boolean canLongPress();
    }

}
