/*
 * Gesture source that consumes touch events, reports whether a scale or drag is in progress, and
 * forwards gestures to an OnGestureListener.
 */
package com.elrenia.shop.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
