/*
 * Draws the scan guide in three passes: a half-transparent black fill over the whole view except a
 * central rectangle, then the guide drawable inside that rectangle, then an XOR paint over the
 * whole view whose alpha the caller sets. onLayout works out margins that fit the drawable into
 * the view at its own aspect ratio, and onDraw shrinks the rectangle further by the current scale.
 * setScale and setBackgroundAlpha only store a value and invalidate, so the change shows on the
 * next draw.
 */
package com.samsung.android.scan3d.main.arscan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

public class ScanGuideMask extends ImageView {
    private final String TAG = this.getClass().getSimpleName();

    private Paint mBackgroundPaint = null;
    private Paint mBlendingPaint = null;
    /**
     * Margins on each side left over once the drawable is fitted to the view at its own aspect
     * ratio; both stay 0 until the first layout.
     */
    private int mDefaultMarginWidth = 0;
    private int mDefaultMarginHeight = 0;

    /**
     * Fraction of the view size by which the guide rectangle is drawn; 1 keeps the fitted size,
     * and values above 1 make the margins negative so the rectangle spills past the view.
     */
    private float mImageScale = 1.0f;

    private Drawable mMaskImage = null;

    public ScanGuideMask(Context context) {
        super(context);
        init(context);
    }

    public ScanGuideMask(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanGuideMask(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScanGuideMask(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Margins are only recomputed when the bounds change. For a 1080x1920 view and a 500x500
        // image, scale is min(2.16, 3.84) = 2.16, the fitted image is 1080x1080, and the margins
        // come out as 0 and 420.
        if(changed) {
            int view_w = getMeasuredWidth();
            int view_h = getMeasuredHeight();
            int image_w = mMaskImage.getIntrinsicWidth();
            int image_h = mMaskImage.getIntrinsicHeight();

            float scale = Math.min((float)view_w/image_w, (float)view_h/image_h);

            float new_w = scale * image_w;
            float new_h = scale * image_h;

            mDefaultMarginWidth = (int)((view_w - new_w) / 2);
            mDefaultMarginHeight = (int)((view_h - new_h) / 2);

            Log.i(TAG, "view::" + view_w + ", " + view_h);
            Log.i(TAG, "image::" + image_w + ", " + image_h);
            Log.i(TAG, "NewImage::" + new_w + ", " + new_h);
            Log.i(TAG, "Margin::" + mDefaultMarginWidth + ", " + mDefaultMarginHeight);
        }
    }

    private void init(Context context){
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.BLACK);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 127 of 255, so the dark fill is about half opaque.
        mBackgroundPaint.setAlpha(127);

        mBlendingPaint = new Paint();
        // The XOR paint starts at alpha 0, so the last pass has no effect until setBackgroundAlpha
        // raises it.
        mBlendingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        mBlendingPaint.setColor(Color.BLACK);
        mBlendingPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBlendingPaint.setAlpha(0);

        mMaskImage = getResources().getDrawable(R.drawable.ic_scanner_scan_bg, null);
    }

    public void setScale(float scale){
        mImageScale = scale;
        invalidate();
    }

    public void setBackgroundAlpha(int alpha){
        mBlendingPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int canvas_width = getWidth();
        int canvas_height = getHeight();

        canvas.save();
        // Scale margin plus fitted margin: for a width of 1080, scale 0.8 and a fitted margin of
        // 0, this gives 1080 * 0.2 * 0.5 = 108, so the rectangle spans 108 to 972.
        int margin_x = (int) ((canvas_width * (1f - mImageScale) * 0.5f)) + mDefaultMarginWidth;
        int margin_y = (int) ((canvas_height * (1f - mImageScale) * 0.5f)) + mDefaultMarginHeight;

        // cut center border
        canvas.clipOutRect(margin_x, margin_y, canvas_width-margin_x, canvas_height -margin_y);

        // draw background
        canvas.drawPaint(mBackgroundPaint);
        // Restoring drops the clip, so the guide drawable can paint inside the rectangle that the
        // dark fill skipped.
        canvas.restore();

        canvas.save();
        mMaskImage.setBounds(margin_x, margin_y, canvas_width-margin_x, canvas_height -margin_y);
        mMaskImage.draw(canvas);
        canvas.restore();

        // draw blending background
        canvas.drawPaint(mBlendingPaint);
    }
}
