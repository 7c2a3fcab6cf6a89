/*
 * Draws straight lines between the centers of nine marker views supplied by the caller, forming a
 * fixed skeleton. updateDrawing stores the list, takes half of the first view's width as the
 * offset from a view's top-left corner to its center, and schedules a redraw. onDraw then joins
 * fixed pairs of indexes. clearDrawing hides the lines by making the paint transparent, and the
 * next updateDrawing restores the line color.
 */
package com.samsung.android.scan3d.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

import java.util.ArrayList;

public class DrawLineView extends View {
    private static final String TAG = "DrawLineView";
    /**
     * One Paint is shared by every line; its color switches between the resource color and
     * transparent.
     */
    Paint paint;
    /**
     * Half the width of marker 0, added to every getX and getY to move from a view's top-left
     * corner to its center; all markers are treated as having this width.
     */
    float mCircleWidth;
    /**
     * While non-null, this list must hold at least nine views, since onDraw reads indexes 0 to 8.
     */
    private ArrayList<View> mCirclePosList;

    DrawLineViewCallback mCallback;

    public DrawLineView(Context context) {
        super(context);
        init();
    }

    public DrawLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The list is kept, so onDraw still issues every line, only in a transparent color.
     */
    public void clearDrawing() {
        paint.setColor(android.graphics.Color.TRANSPARENT);
        postInvalidate();
    }

    public void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setColor(getContext().getColor(R.color.viewer_manual_rigging_line));
        paint.setAntiAlias(true);
        // DST_OVER paints each new line behind the pixels already on the canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    public interface DrawLineViewCallback {
        void showFaceToast();
        void hideFaceToast();
    }

    public void setCallback(DrawLineViewCallback callback){
        this.mCallback = callback;
    }

    public void updateDrawing(ArrayList<View> posList) {
        paint.setColor(getContext().getColor(R.color.viewer_manual_rigging_line));
        mCirclePosList = posList;
        // posList must be non-null and non-empty, because index 0 is read before the check below.
        mCircleWidth = mCirclePosList.get(0).getWidth()/2;

        if(mCirclePosList == null || mCirclePosList.size() == 0){
            return;
        }

        // This loop reads indexes 0 to 8, so posList needs at least nine entries.
        for(int i=0; i<9; i++){
            float x = mCirclePosList.get(i).getX();
            float y = mCirclePosList.get(i).getY();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mCirclePosList != null){
            // Midpoint of markers 5 and 6, used as the far end of the line from marker 0; for
            // example, x values 100 and 140 give 120. abs only matters when the sum is negative.
            float mHeadTouchPoint = Math.abs(mCirclePosList.get(5).getX() + mCirclePosList.get(6).getX()) / 2 ;
            float mHeadTouchPoint2 = Math.abs(mCirclePosList.get(5).getY() + mCirclePosList.get(6).getY()) / 2 ;
            canvas.drawLine(mCirclePosList.get(0).getX() + mCircleWidth, mCirclePosList.get(0).getY() + mCircleWidth, mHeadTouchPoint +mCircleWidth, mHeadTouchPoint2 + mCircleWidth, paint);
            // The remaining six lines join the fixed pairs 1–2, 1–3, 2–4, 5–6, 5–7 and 6–8, each
            // offset by mCircleWidth so they meet the marker centers.
            canvas.drawLine(mCirclePosList.get(1).getX() + mCircleWidth, mCirclePosList.get(1).getY() + mCircleWidth, mCirclePosList.get(2).getX() + mCircleWidth, mCirclePosList.get(2).getY() + mCircleWidth, paint);
            canvas.drawLine(mCirclePosList.get(1).getX() + mCircleWidth, mCirclePosList.get(1).getY() + mCircleWidth, mCirclePosList.get(3).getX() + mCircleWidth, mCirclePosList.get(3).getY() + mCircleWidth, paint);
            canvas.drawLine(mCirclePosList.get(2).getX() + mCircleWidth, mCirclePosList.get(2).getY() + mCircleWidth, mCirclePosList.get(4).getX() + mCircleWidth, mCirclePosList.get(4).getY() + mCircleWidth, paint);
            canvas.drawLine(mCirclePosList.get(5).getX() + mCircleWidth, mCirclePosList.get(5).getY() + mCircleWidth, mCirclePosList.get(6).getX() + mCircleWidth, mCirclePosList.get(6).getY() + mCircleWidth, paint);
            canvas.drawLine(mCirclePosList.get(5).getX() + mCircleWidth, mCirclePosList.get(5).getY() + mCircleWidth, mCirclePosList.get(7).getX() + mCircleWidth, mCirclePosList.get(7).getY() + mCircleWidth, paint);
            canvas.drawLine(mCirclePosList.get(6).getX() + mCircleWidth, mCirclePosList.get(6).getY() + mCircleWidth, mCirclePosList.get(8).getX() + mCircleWidth, mCirclePosList.get(8).getY() + mCircleWidth, paint);
        }
    }
}
