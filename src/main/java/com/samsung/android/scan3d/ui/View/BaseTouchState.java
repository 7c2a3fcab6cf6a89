/*
 * Holds the current gesture mode as one of the int constants below; the drag handler and gesture
 * detectors share it to decide what a movement means.
 */
package com.samsung.android.scan3d.ui.View;

public class BaseTouchState {
    public static final int NONE        = 0;
    public static final int SCROLL      = 1;
    public static final int SCALE       = 2;
    public static final int MOVE        = 3;
    public static final int DRAG        = 4;

    private int mTouchState;

    public BaseTouchState() {

    }

    public void setTouchState(int touchState){
        mTouchState = touchState;
    }

    public int getTouchState(){
        return mTouchState;
    }
}
