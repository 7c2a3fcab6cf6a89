/*
 * A TextView that caps how far the system font scale can enlarge sp text sizes, and that can draw
 * a stroke outline under its text. Each text size request is recorded as a unit and value before
 * any capping, so changing maxFontScale replays the original request. An sp size whose scale
 * exceeds the cap is turned into pixels using the cap. XML attributes and text appearances both go
 * through setStyledAttrs, which reads the cap, the text size and the stroke settings. With a
 * stroke set, onDraw paints the text twice: first as a stroke in the stroke colour, then normally
 * on top.
 */
package com.samsung.android.scan3d.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

public class ScaleLimitableTextView extends TextView {
    private static final String TAG = "ScaleLimitableTextView";

    public static final float FONT_SCALE_TINY = 0.8f;
    public static final float FONT_SCALE_EXTRA_SMALL = 0.9f;
    public static final float FONT_SCALE_SMALL = 1.0f;
    public static final float FONT_SCALE_MEDIUM = 1.1f;
    public static final float FONT_SCALE_LARGE = 1.3f;
    public static final float FONT_SCALE_HUGE = 1.7f;
    public static final float FONT_SCALE_EXTRA_LARGE = 1.5f;
    public static final float FONT_SCALE_EXTRA_HUGE = 2.0f;

    /**
     * Positive infinity means no cap, because no real font scale can exceed it.
     */
    private float maxFontScale = Float.POSITIVE_INFINITY;

    /**
     * The unit and value last passed to setTextSize, kept uncapped so that updateTextSize can
     * replay them.
     */
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    private float textSizeValue = 0.0f;

    private float strokeWidth = 0.0f;
    private int strokeColor = 0;

    /**
     * Snapshot of the paint and text colours, taken before the outline settings change the view's
     * own paint and restored afterwards.
     */
    private TextPaint lastPaint = new TextPaint();
    private ColorStateList lastTextColors = ColorStateList.valueOf(Color.TRANSPARENT);

    public ScaleLimitableTextView(Context context) {

        this(context, null);
    }

    public ScaleLimitableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLimitableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (null != attrs) {
            parseAttributeSet(attrs);
        }
    }

    @Override
    public void setTextAppearance(int resid) {
        super.setTextAppearance(resid);

        TypedArray a = null;
        try {
            // Errors while reading the style are logged rather than thrown, and the TypedArray is
            // recycled in every case.
            a = getContext().obtainStyledAttributes(resid, R.styleable.ScaleLimitableTextView);

            setStyledAttrs(a);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Failed to parse styled attributes", e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        android.util.Log.v(TAG, "setTextSize(unit=" + getComplexUnitString(unit) + ", size=" + size + ")");
        // The raw request is saved before capping, so a later setMaxFontScale recomputes from the
        // requested sp value and not from pixels that were already capped.
        textSizeUnit = unit;
        textSizeValue = size;

        int computedUnit = unit;
        float computedSize = size;

        // Only sp sizes respond to font scale, so every other unit passes through unchanged.
        if (unit == TypedValue.COMPLEX_UNIT_SP) {
            float fontScale;

            Resources r = getSystemResources();
            fontScale = r.getConfiguration().fontScale;

            android.util.Log.v(TAG, "fontScale=" + fontScale);

            if (fontScale > maxFontScale) {
                android.util.Log.v(TAG, "Applying text size computed with maxFontScale:" + maxFontScale);
                // Converting as dip applies the density but not the system font scale, and the cap
                // then takes its place; for example, 16sp at density 2 with fontScale 1.5 and cap
                // 1.3 gives 16*2*1.3 = 41.6px instead of 48px.
                computedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, computedSize, r.getDisplayMetrics());
                computedSize = computedSize * maxFontScale;

                // If we arrived here, we're already applied the scale...
                computedUnit = TypedValue.COMPLEX_UNIT_PX;
            }
        }

        android.util.Log.v(TAG, "computedUnit=" + getComplexUnitString(computedUnit));
        android.util.Log.v(TAG, "computedSize=" + computedSize);

        super.setTextSize(computedUnit, computedSize);
    }

    public float getMaxFontScale() {
        return maxFontScale;
    }

    public void setMaxFontScale(float scale) {
        android.util.Log.v(TAG, "maxFontScale=" + scale);
        maxFontScale = scale;

        // Replays the recorded size so the new cap takes effect on the current text at once.
        updateTextSize();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;

        invalidate();
    }

    public void setOutline(float width, int color) {
        // A stroke is centred on the glyph edge and the normal pass drawn on top covers its inner
        // half, so doubling leaves about the given width visible outside the glyphs.
        setStroke(width * 2, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A colour of 0 is fully transparent, so both a visible colour and a positive width are
        // needed for the outline pass.
        if (strokeColor != 0 && strokeWidth > 0.0f) {
            saveDrawingProperties();

            setOutlineDrawingProperties();
            super.onDraw(canvas);

            // Restoring before the second super.onDraw makes the fill pass use the original style
            // and colours, drawn over the stroke.
            restoreDrawingProperties();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring uses the same paint as the stroke pass, and the saved state is restored
        // afterwards so later drawing is unaffected.
        saveDrawingProperties();

        if (strokeColor != 0 && strokeWidth > 0.0f) {
            setOutlineDrawingProperties();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        restoreDrawingProperties();
    }

    private void saveDrawingProperties() {
        // Copies the paint fields rather than keeping a reference, since getPaint returns the very
        // object the outline settings change.
        lastPaint.set(getPaint());
        lastTextColors = getTextColors();
    }

    private void restoreDrawingProperties() {
        getPaint().set(lastPaint);
        setTextColor(lastTextColors);
    }

    private void setOutlineDrawingProperties() {
        TextPaint paint = getPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        setTextColor(strokeColor);
    }

    private void parseAttributeSet(AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.ScaleLimitableTextView);

            setStyledAttrs(a);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Failed to parse styled attributes", e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    private void setStyledAttrs(TypedArray a) {
        // When the style does not set the cap, it is reset to no cap, so applying such a text
        // appearance clears any earlier cap.
        maxFontScale = a.getFloat(R.styleable.ScaleLimitableTextView_maxFontScale, Float.POSITIVE_INFINITY);

        TypedValue value = new TypedValue();
        if (a.getValue(R.styleable.ScaleLimitableTextView_android_textSize, value)) {
            android.util.Log.v(TAG, "Found android:textSize: " + value);

            int unit = value.getComplexUnit();
            float size = TypedValue.complexToFloat(value.data);
            // Going through the overridden setTextSize records the size and applies the cap read
            // just above.
            setTextSize(unit, size);
        } else {
            android.util.Log.v(TAG, "Couldn't find android:textSize: " + value);
        }

        android.util.Log.v(TAG, "maxFontScale=" + maxFontScale);
        android.util.Log.v(TAG, "textSizeUnit=" + getComplexUnitString(textSizeUnit));
        android.util.Log.v(TAG, "textSizeValue=" + textSizeValue);

        // -1 marks a missing width; only a positive width sets an outline, and setOutline doubles
        // it. A missing colour stays transparent, which makes onDraw skip the stroke.
        float strokeWidth = a.getDimension(R.styleable.ScaleLimitableTextView_strokeWidth, -1.0f);
        int strokeColor = a.getColor(R.styleable.ScaleLimitableTextView_strokeColor, Color.TRANSPARENT);

        if (strokeWidth > 0.0f) {
            setOutline(strokeWidth, strokeColor);
        }
    }

    @NonNull
    private Resources getSystemResources() {
        Resources resources;
        Context context = getContext();
        // Without a context, the system resources supply the font scale and display metrics.
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        return resources;
    }

    private void updateTextSize() {
        android.util.Log.v(TAG, "updateTextSize");

        setTextSize(textSizeUnit, textSizeValue);
    }

    /**
     * Used only to make log output readable; unknown units show their number.
     */
    private static String getComplexUnitString(int unit) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return "px";

            case TypedValue.COMPLEX_UNIT_DIP:
                return "dip";

            case TypedValue.COMPLEX_UNIT_SP:
                return "sp";

            case TypedValue.COMPLEX_UNIT_PT:
                return "pt";

            case TypedValue.COMPLEX_UNIT_IN:
                return "in";

            case TypedValue.COMPLEX_UNIT_MM:
                return "mm";

            default:
                return "UNKNOWN(" + unit + ")";
        }
    }
 }
