/*
 * Builds ObjectAnimator instances for float, ARGB color and int properties, plus alpha fades for a
 * View, but never starts them. Each short overload forwards to the full one with a shared default
 * curve. Fade builders read the view's alpha when called and use it as the start value. Fade-out
 * sets a visibility when the animation ends, while fade-in makes the view visible at once. Callers
 * start, cancel and combine the returned animators.
 */
package com.samsung.android.scan3d.main.arscan.scaninterface;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class AnimationGenerator {
    /**
     * Cubic Bezier curve with control points (0,0) and (0.1,1): the value jumps ahead early and
     * then eases slowly into its end. Every overload without an interpolator parameter uses it.
     */
    private static final PathInterpolator DEFULAT_PATH_INTERPOLATOR = new PathInterpolator(0.f, 0.f, 0.1f, 1.f);

    /**
     * The property is found by reflection from propertyName, so the target needs a matching float
     * setter. Duration and start delay are in milliseconds, and the platform rejects a negative
     * duration.
     */
    public static ObjectAnimator getFloatAnimator(Object target, String propertyName, float fromValue,
                                                  float toValue, int duration, int startDelay,
                                                  Interpolator interpolator) {
        ObjectAnimator objAnimator = ObjectAnimator.ofFloat(target, propertyName, fromValue, toValue);
        objAnimator.setInterpolator(interpolator);
        objAnimator.setDuration(duration);
        objAnimator.setStartDelay(startDelay);
        return objAnimator;
    }

    public static ObjectAnimator getFloatAnimator(Object target, String propertyName, float fromValue,
                                                  float toValue, int duration, int startDelay) {
        return getFloatAnimator(target, propertyName, fromValue, toValue, duration, startDelay,
                DEFULAT_PATH_INTERPOLATOR);
    }

    /**
     * ofArgb blends each color channel separately, so the property setter must take an int color
     * and midway values are blended colors, not the integer midpoint.
     */
    public static ObjectAnimator getArgbAnimator(Object target, String propertyName, int fromValue,
                                                 int toValue, int duration, int startDelay,
                                                 Interpolator interpolator) {
        ObjectAnimator objAnimator = ObjectAnimator.ofArgb(target, propertyName, fromValue,
                toValue);
        objAnimator.setInterpolator(interpolator);
        objAnimator.setDuration(duration);
        objAnimator.setStartDelay(startDelay);
        return objAnimator;
    }

    public static ObjectAnimator getArgbAnimator(Object target, String propertyName, int fromValue,
                                                 int toValue, int duration, int startDelay) {
        return getArgbAnimator(target, propertyName, fromValue, toValue, duration, startDelay,
                DEFULAT_PATH_INTERPOLATOR);
    }

    /**
     * Intermediate values are truncated to int, with no per-channel blending.
     */
    public static ObjectAnimator getIntAnimator(Object target, String propertyName, int fromValue,
                                                 int toValue, int duration, int startDelay,
                                                 Interpolator interpolator) {
        ObjectAnimator objAnimator = ObjectAnimator.ofInt(target, propertyName, fromValue,
                toValue);
        objAnimator.setInterpolator(interpolator);
        objAnimator.setDuration(duration);
        objAnimator.setStartDelay(startDelay);
        return objAnimator;
    }

    public static ObjectAnimator getIntAnimator(Object target, String propertyName, int fromValue,
                                                 int toValue, int duration, int startDelay) {
        return getIntAnimator(target, propertyName, fromValue, toValue, duration, startDelay,
                DEFULAT_PATH_INTERPOLATOR);
    }

    /**
     * The start alpha is read now, so an animator built at alpha 0.6 fades from 0.6 to 0 even if
     * alpha changes before start. The platform also calls onAnimationEnd after a cancel, so a
     * cancelled fade still applies visibilityWhenFinished.
     */
    public static ObjectAnimator getFadeOutAnimator(final View view, int duration, int startDelay,
                                                  final int visibilityWhenFinished,
                                                  Interpolator interpolator) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "Alpha", view.getAlpha(), 0);

        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setStartDelay(startDelay);
        alphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibilityWhenFinished);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return alphaAnimator;
    }

    public static ObjectAnimator getFadeOutAnimator(final View view, int duration, int startDelay,
                                           final int visibilityWhenFinished) {
        return getFadeOutAnimator(view, duration, startDelay, visibilityWhenFinished, DEFULAT_PATH_INTERPOLATOR);
    }

    /**
     * VISIBLE is set at build time, before any start delay. A view at alpha 0 with a 200 ms delay
     * is therefore visible but transparent for those 200 ms, then rises to 1.
     */
    public static ObjectAnimator getFadeInAnimator(View view, int duration, int startDelay, Interpolator interpolator) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "Alpha", view.getAlpha(), 1);

        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setStartDelay(startDelay);
        return alphaAnimator;
    }

    public static ObjectAnimator getFadeInAnimator(View view, int duration, int startDelay) {
        return getFadeInAnimator(view, duration, startDelay, DEFULAT_PATH_INTERPOLATOR);
    }
}
