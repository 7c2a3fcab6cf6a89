/*
 * Lottie view that scales each loaded composition to fit inside the width and height written in
 * its XML layout attributes. The constructor reads both as pixel sizes. setComposition then
 * applies the smaller of the two axis ratios, so the whole animation fits in that box.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;

public class FixSizeLottieAnimationView extends LottieAnimationView {
    boolean canFix = false;
    int targetW;
    int targetH;

    public FixSizeLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int[] values = {android.R.attr.layout_width, android.R.attr.layout_height};
        try {
            TypedArray typedArr = context.obtainStyledAttributes(attrs, values);
            // -1 is returned when the attribute is absent; if reading throws, canFix stays false
            // and compositions keep the scale Lottie gives them.
            targetW = typedArr.getDimensionPixelSize(0, -1);
            targetH = typedArr.getDimensionPixelSize(1, -1);
            canFix = true;
            typedArr.recycle();

        } catch (Exception e) {
            Log.d("log", "error  =" + e.toString());
            canFix = false;
        }
    }

    @Override
    public void setComposition(@NonNull LottieComposition composition) {
        super.setComposition(composition);
        Log.d("log", "setComposition()");
        if (!canFix) {
            return;
        }
        Rect rect = composition.getBounds();
        // Zero-size bounds would mean dividing by zero, and a zero target leaves nothing to show,
        // so the scale is set to 0 instead.
        if (rect.height() == 0 || rect.width() == 0 || targetW == 0 || targetH == 0) {
            setScale(0);
            return;
        }
        float scale1 = (float) targetW / (float) rect.width();
        float scale2 = (float) targetH / (float) rect.height();
        // For example, a 300x200 target over 600x200 bounds gives 0.5 and 1.0; the minimum, 0.5,
        // draws 300x100 inside the box.
        setScale(Math.min(scale2, scale1));
    }
}
