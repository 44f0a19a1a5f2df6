/*
 * A FrameLayout used as a popup backdrop whose onTouchEvent claims every touch.
 */
package com.cyrotec.god.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 弹窗背景层：消费所有触摸事件，不让其传到下面的界面
 */
public class InterceptLayout extends FrameLayout {

    public InterceptLayout(Context context) {
        super(context);
    }

    public InterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true consumes every touch that reaches this view, so it does not fall through to
     * views behind it. Children still see touches first through normal dispatch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
