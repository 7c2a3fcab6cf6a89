/*
 * A text view that can paint an outline behind its glyphs. When enabled by attribute, each draw
 * first strokes the text in a separate color and width, then fills it with the view's normal
 * colors on top.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.samsung.android.scan3d.R;

public class StrokeTextView extends AppCompatTextView {
    private final String TAG = getClass().getSimpleName();

    boolean isStroke = false;
    int strokeColor = 0;
    float strokeWidth = 2f;

    /**
     * This constructor reads no attributes, so the outline stays off.
     */
    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        isStroke = a.getBoolean(R.styleable.StrokeTextView_is_stroke, false);
        strokeWidth = a.getDimension(R.styleable.StrokeTextView_stroke_width, 2f);
        // Attribute fallbacks are outline off, a width of 2 pixels, and this color when
        // stroke_color is unset.
        strokeColor = a.getColor(R.styleable.StrokeTextView_stroke_color, 0x99252525);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The normal color list and paint alpha are saved first, because the stroke pass replaces
        // the text color and both must be put back for the fill pass.
        ColorStateList states = getTextColors();
        int a = getPaint().getAlpha();
        if (isStroke) {
            // Draw the outline first with the stroke color
            setTextColor(strokeColor);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }
        // Draw the filled text on top with the original colors
        getPaint().setStyle(Paint.Style.FILL);
        getPaint().setAlpha(a);
        setTextColor(states);
        super.onDraw(canvas);
    }
}
