/*
 * Supplies per-line paint settings (stroke width, color and cap) to a path drawer through a
 * PathListener. Each listener getter looks up the line index in its per-line array and falls back
 * to one shared default when that array is null or shorter than the index. Setting a default also
 * clears the matching array, so array setters must be called after default setters or their values
 * are dropped. newInstance sets all three defaults, so its arrays always start null.
 */
package com.alleno.path_animation;

import android.graphics.Color;
import android.graphics.Paint;

public class PaintLineModelFactory {

    /**
     * Shared fallbacks, used for any line that has no entry in the matching per-line array.
     */
    int defaultLineWidth = 5;
    int defaultLineColor = Color.BLACK;
    Paint.Cap defaultLineCap = Paint.Cap.ROUND;
    int[] mLineWidth;
    int[] mLineColor;
    Paint.Cap[] mLineCap;

    public static PaintLineModelFactory newInstance(int width, int color, Paint.Cap cap) {
        PaintLineModelFactory factory = new PaintLineModelFactory();
        factory.setDefaultLineWidth(width);
        factory.setDefaultLineColor(color);
        factory.setDefaultLineCap(cap);
        return factory;
    }

    PathListener listener = new PathListener() {
        @Override
        public int getLineWidth(int line) {
            if (mLineWidth != null && mLineWidth.length > line) {
                return mLineWidth[line];
            } else {
                return defaultLineWidth;
            }
        }

        @Override
        public int getLineColor(int line) {
            if (mLineColor != null && mLineColor.length > line) {
                return mLineColor[line];
            } else {
                return defaultLineColor;
            }
        }

        @Override
        public Paint.Cap getLineCapStyle(int line) {
            if (mLineCap != null && mLineCap.length > line) {
                return mLineCap[line];
            } else {
                return defaultLineCap;
            }
        }
    };


    public PathListener getListener() {
        return listener;
    }

    /**
     * A replacement listener bypasses the arrays and defaults held here, since getListener just
     * returns this field.
     */
    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    public int[] getLineWidth() {
        return mLineWidth;
    }

    /**
     * The array is kept by reference, so later writes to the caller's array change what the
     * listener returns.
     */
    public PaintLineModelFactory setLineWidth(int[] lineWidth) {
        mLineWidth = lineWidth;
        return this;
    }

    public int[] getLineColor() {
        return mLineColor;
    }

    public PaintLineModelFactory setLineColor(int[] lineColor) {
        mLineColor = lineColor;
        return this;
    }

    public PaintLineModelFactory setLineCap(Paint.Cap[] lineCap) {
        mLineCap = lineCap;
        return this;
    }


    public int getDefaultLineWidth() {
        return defaultLineWidth;
    }

    /**
     * Clearing mLineWidth makes the new default apply to every line until setLineWidth is called
     * again.
     */
    public PaintLineModelFactory setDefaultLineWidth(int defaultLineWidth) {
        mLineWidth = null;
        this.defaultLineWidth = defaultLineWidth;
        return this;
    }

    public int getDefaultLineColor() {
        return defaultLineColor;
    }

    /**
     * Same clearing rule as setDefaultLineWidth, for colors.
     */
    public PaintLineModelFactory setDefaultLineColor(int defaultLineColor) {
        mLineColor = null;
        this.defaultLineColor = defaultLineColor;
        return this;
    }

    public Paint.Cap getDefaultLineCap() {
        return defaultLineCap;
    }

    /**
     * Same clearing rule, for caps.
     */
    public PaintLineModelFactory setDefaultLineCap(Paint.Cap defaultLineCap) {
        mLineCap = null;
        this.defaultLineCap = defaultLineCap;
        return this;
    }
}
