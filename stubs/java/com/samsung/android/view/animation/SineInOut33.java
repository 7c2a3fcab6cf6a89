package com.samsung.android.view.animation;

import android.view.animation.Interpolator;

/** Stands in for the platform's sine ease-in-out interpolator. */
public class SineInOut33 implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return (float) (1 - Math.cos(Math.PI * t)) / 2;
    }
}
