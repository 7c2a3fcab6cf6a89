/*
 * Scroll view that turns scroll offsets into edge events. On each scroll change it checks whether
 * scroll Y is 0 (top) and whether the last child's bottom lines up with the visible bottom. It
 * calls the matching BottomReachedCallbackInterface method only when either state flips. Two flags
 * hold the last reported state, and setCallback must run before the first scroll.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private static String TAG = "CustomScrollView";
    BottomReachedCallbackInterface mBottomReachedCallback;
    private boolean mBottomReachedDone = false;
    /**
     * Starts true, so nothing fires for the initial top position; the first scroll away reports
     * isNotTop.
     */
    private boolean mTopReachedDone = true;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public void setCallback(BottomReachedCallbackInterface listener) {
        mBottomReachedCallback = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        View view = getChildAt(getChildCount() - 1);
        // Pixels of the last child still below the visible area; for example, child bottom 2000,
        // height 800 and scroll Y 1200 give 0, which counts as the bottom.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        Log.d(TAG, "diff : " + diff + " scroll y : " + getScrollY());
        if (getScrollY() == 0 && !mTopReachedDone) {
            Log.d(TAG, "is Top : true : " + getScrollY());
            mBottomReachedCallback.onTopReached();
            mTopReachedDone = true;
        }
        if (!(getScrollY() == 0) && mTopReachedDone) {
            Log.d(TAG, "is Top : false : " + getScrollY());
            mBottomReachedCallback.isNotTop();
            mTopReachedDone = false;
        }


        if (diff == 0 && !mBottomReachedDone) {
            mBottomReachedCallback.onBottomReached();
            mBottomReachedDone = true;
        }
        if (!(diff == 0) && mBottomReachedDone) {
            mBottomReachedCallback.isNotBottom();
            mBottomReachedDone = false;
        }
        super.onScrollChanged(x, y, oldX, oldY);
    }

}
