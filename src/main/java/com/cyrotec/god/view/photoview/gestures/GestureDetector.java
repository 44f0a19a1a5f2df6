/*
 * Contract for turning raw MotionEvents into gestures, with queries for whether a scale or drag is
 * in progress.
 */
package com.cyrotec.god.view.photoview.gestures;

import android.view.MotionEvent;

/**
 * 对用户手势的检测，包括用户的事件处理
 * */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
