package com.samsung.android.scan3d.ui.View;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for the viewer.
 * Uses ScaleGestureDetector for pinch gesture and drag handling from BaseTouchView.
 * onTouch() is used to fire the touch event when there is touch
 */
public class ViewerTouchView extends BaseTouchView {
    private String TAG = ViewerTouchView.class.getSimpleName();

    public ViewerTouchView(Context context){
        super(context);
    }

    //Touch event
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "onTouchEvent");
        // Both paths run on every event, pinch first; a bitwise OR rather than || keeps
        // onDragTouchEvent from being skipped.
        boolean isEventHandled = mScaleGestureDetector.onTouchEvent(event);

        isEventHandled |=  onDragTouchEvent(event);

        return isEventHandled;
    }
}
