/*
 * Smooth scroller that centers the target view and scrolls ten times slower per pixel than the
 * default.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class ModeMenuSmoothScroller extends LinearSmoothScroller {

    public ModeMenuSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Box 0–1000, view 700–900: 500 − 800 = −300 pixels, centering the view.
        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return super.calculateSpeedPerPixel(displayMetrics) * 10.0f;
    }
}
