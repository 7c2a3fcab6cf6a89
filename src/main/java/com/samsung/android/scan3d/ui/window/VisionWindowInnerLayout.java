/*
 * Clips everything the children draw to a rounded rectangle inset from the view edges by the
 * stroke width. The clip path is rebuilt in onSizeChanged from dimensions read once at
 * construction, and dispatchDraw applies it around the children's drawing.
 */
package com.samsung.android.scan3d.ui.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.samsung.android.scan3d.R;

/**
 * This class draws four rounded corner mask on window surface.
 * Everything outside of roundedrect will be hided.
 */
public class VisionWindowInnerLayout extends RelativeLayout {

    /**
     * Outer corner radius in pixels, read from resources and used only to derive the mask radius.
     */
    private float mRoundRectRadius;
    private float mRoundRectStroke;
    /**
     * Corner radius of the mask: outer radius minus stroke, so the inset curve stays concentric
     * with the outer one; e.g. radius 24 px and stroke 4 px give 20 px.
     */
    private float mMaskRoundRadius;

    private Path mMask = null;

    public VisionWindowInnerLayout(Context context) {
        super(context);
        initialize(context);
    }

    public VisionWindowInnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VisionWindowInnerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public VisionWindowInnerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Save and restore bracket the clip so it affects only the children, not drawing done
        // later on this canvas.
        int save = canvas.save();
        canvas.clipPath(mMask);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset drops the rectangle for the previous size; without it each resize would add
        // another shape to the path.
        mMask.reset();
        float rectLeft = mRoundRectStroke;
        float rectTop = mRoundRectStroke;
        float rectRight = w - mRoundRectStroke;
        float rectBottom = h - mRoundRectStroke;
        mMask.addRoundRect(rectLeft, rectTop, rectRight, rectBottom, mMaskRoundRadius, mMaskRoundRadius,
                Path.Direction.CCW);
        mMask.close();
    }

    private void initialize(Context context) {
        mRoundRectRadius = context.getResources().getDimension(R.dimen.bv2_ar_roundrect_radius);
        mRoundRectStroke = context.getResources().getDimension(R.dimen.bv2_ar_roundrect_stroke);
        mMaskRoundRadius = mRoundRectRadius - mRoundRectStroke;
        mMask = new Path();
    }
}
