/*
 * Draws a rounded focus box over the mode menu: a filled background painted behind existing pixels
 * and an outlined stroke on top. Colours and sizes are read from resources once, in the
 * constructor. setFocusArea sets the box from a given bound, and onDrawOver paints it after the
 * list items on each frame while the box is not empty.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;

public class ModeMenuFocusAreaDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = ModeMenuFocusAreaDecoration.class.getSimpleName();
    private final Paint focusBackgroundPaint = new Paint();
    private final Paint focusStrokePaint = new Paint();
    /**
     * Starts as an empty rect, so nothing is drawn until setFocusArea gives it a size.
     */
    private final RectF focusBackgroundRect = new RectF();

    private final float focusStrokeWidth;

    private final float focusStrokeRadius;

    private final float focusHeight;

    public ModeMenuFocusAreaDecoration(Context context) {
        Resources resources = context.getResources();

        focusBackgroundPaint.setColor(
                resources.getColor(R.color.camera_ui_menu_focused_background_color, null));
        focusBackgroundPaint.setAntiAlias(true);
        // DST_OVER puts the fill under what is already drawn, so item text drawn earlier stays
        // visible over the background.
        focusBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        focusStrokePaint.setStyle(Paint.Style.STROKE);
        focusStrokePaint.setColor(
                resources.getColor(R.color.camera_ui_menu_item_focus_stroke_color, null));

        focusStrokeWidth = resources.getDimension(R.dimen.camera_ui_menu_focus_stroke_width);
        focusStrokePaint.setStrokeWidth(focusStrokeWidth);
        focusStrokePaint.setAntiAlias(true);

        focusStrokeRadius = resources.getDimension(R.dimen.camera_ui_menu_focus_stroke_radius);

        focusHeight = resources.getDimension(R.dimen.camera_ui_menu_focus_height);
    }

    /**
     * Keeps the bound's left and right edges but replaces its height with focusHeight less one
     * stroke width, centred on the bound. With focusHeight 40 and stroke 2, the half height is 19,
     * so a bound centred at y=50 becomes 31..69. The stroke is centred on that edge and reaches
     * out to 30..70, a total height of 40.
     */
    public void setFocusArea(RectF bound) {
        focusBackgroundRect.set(bound);
        float centerY = focusBackgroundRect.centerY();
        float focusAreaHeightHalf = (focusHeight / 2) - (focusStrokeWidth / 2);
        focusBackgroundRect.top = centerY - focusAreaHeightHalf;
        focusBackgroundRect.bottom = centerY + focusAreaHeightHalf;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent,
                           @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // The background is drawn first so the stroke lies on top of the fill's edge.
        if (!focusBackgroundRect.isEmpty()) {
            canvas.drawRoundRect(focusBackgroundRect, focusStrokeRadius, focusStrokeRadius,
                    focusBackgroundPaint);

            canvas.drawRoundRect(focusBackgroundRect, focusStrokeRadius, focusStrokeRadius,
                    focusStrokePaint);
        }
    }
}
