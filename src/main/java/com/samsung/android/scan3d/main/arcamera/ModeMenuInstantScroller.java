/*
 * Smooth scroller that centres the target view in the list and finishes almost at once.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class ModeMenuInstantScroller extends LinearSmoothScroller {
    public ModeMenuInstantScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                int snapPreference) {
        // snapPreference is ignored. For example, a view at 100..200 in a box at 0..600 gives 300
        // - 150 = 150.
        int viewCenter = (viewStart + viewEnd) / 2;
        int boxCenter = (boxStart + boxEnd) / 2;
        return boxCenter - viewCenter;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Returns one millisecond for any distance, so the scroll is effectively a jump.
        return 1;
    }
}
