package com.samsung.android.scan3d.ui.View;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for the camera view.
 * Uses ScaleGestureDetector for pinch gesture and drag handling from BaseTouchView.
 * onTouch() is used to fire the touch event when there is touch
 */
public class CameraTouchView extends BaseTouchView {
    private String TAG = CameraTouchView.class.getSimpleName();

    public CameraTouchView(Context context) {
        super(context);
        Log.d(TAG, "CameraTouchView");
    }

    //Touch event
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Log.d(TAG, "onTouchEvent");
        // The scale detector always sees the event first; the OR keeps the event consumed if
        // either path handled it.
        boolean isEventHandled = mScaleGestureDetector.onTouchEvent(event);
        isEventHandled |=  onDragTouchEvent(event);

        return isEventHandled;
    }


}
