/*
 * Sizes a TextureView to keep a stored width-to-height ratio inside the space its parent offers:
 * setAspectRatio stores the ratio and requests layout, and onMeasure applies it.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView
        extends TextureView
{
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height)
    {
        if ((width < 0) || (height < 0)) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.mRatioWidth = width;
        this.mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // A zero in either part means no ratio is set, so the view takes the full size from the
        // specs.
        if ((this.mRatioWidth == 0) || (this.mRatioHeight == 0))
        {
            setMeasuredDimension(width, height);
        }
        else
        {
            // Example, ratio 4:3: for 1080x1920 the full-height width would be 2560, more than
            // 1080, so the result is 1080x810; for 1920x1080 it is 1440x1080. Integer division
            // truncates.
            if (width < height * this.mRatioWidth / this.mRatioHeight) {
                setMeasuredDimension(width, width * this.mRatioHeight / this.mRatioWidth);
            } else {
                setMeasuredDimension(height * this.mRatioWidth / this.mRatioHeight, height);
            }
        }
    }
}
