/*
 * Smooth scroller used by the mode selector to bring a target item to the center of the list. Both
 * snap preferences return SNAP_TO_START, which calculateDtToFit treats as centering. onTargetFound
 * turns that offset into one decelerating move, and the per-pixel time is ten times the default.
 */
package com.samsung.android.scan3d.main.arscan.scanmodeselector.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScanSmoothScroller extends LinearSmoothScroller {
    private final String TAG = this.getClass().getSimpleName();

    public ScanSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        Log.e(TAG, "calcuateDtToFit::" + boxEnd + ", " + boxStart + ", " + viewEnd + ", " + viewStart + ", "
                + snapPreference);
        // Snapping to start is treated as centering the view in the box
        if (snapPreference == SNAP_TO_START) {
            // Returns how far the view must move for its midpoint to meet the box midpoint. For
            // example, a box from 0 to 1080 and a view from 600 to 660 give 540 - 630 = -90.
            return (boxEnd + boxStart) / 2 - (viewEnd + viewStart) / 2;
        }
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {

        Log.d(TAG, "targetView: " + targetView);

        // First, calculate total pixels to first the target View.
        final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());

        // Then, calculate time to finish scrolling by dividing dispatchDistance
        // by speed.

        final int distance = (int) Math.sqrt(dx * dx + dy * dy);
        // The duration comes from the straight-line distance. When it is 0, for example because
        // the target is already centered, the action is left unchanged and no extra scroll
        // happens.
        final int time = calculateTimeForDeceleration(distance);

        Log.d(TAG, "dx: " + dx + ", dy: " + dy + ", time: " + time);
        if (time > 0) {
            action.update(-dx, -dy, time, mDecelerateInterpolator);
        }
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // The base value is milliseconds per pixel, so multiplying it by 10 makes the scroll ten
        // times slower.
        return 10 * super.calculateSpeedPerPixel(displayMetrics);
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

}
