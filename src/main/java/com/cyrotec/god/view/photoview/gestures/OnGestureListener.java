/*
 * Callbacks that receive drag offsets, fling start point and velocity, and scale factor with its
 * focus point.
 */
package com.cyrotec.god.view.photoview.gestures;

// 对事件的具体相应放在那个类里面
public interface OnGestureListener {
    
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
