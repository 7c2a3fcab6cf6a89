package com.samsung.android.scan3d.viewer;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

public class ViewerAnimation {
    private String TAG;
    private boolean isAnimating;

    {
        TAG = ViewerAnimation.class.getSimpleName();
        isAnimating = false;
    }

    public ViewerAnimation() {}

    /***
     * Method to start FadeIn animation
     *
     * @param view      target view
     * @param startTime start time to begin animation
     * @param interpolator  animation interpolator
     */
    public void fadeIn(View view, int startTime, Interpolator interpolator) {
        isAnimating = true;
        // new Handler() uses the calling thread's Looper, so call this from a thread that has one,
        // such as the UI thread.
        new Handler().postDelayed(() -> {
            // The view appears only after startTime ms and then fades in over 200 ms. isAnimating
            // clears at startTime + 200, e.g. 300 + 200 = 500 ms.
            view.setVisibility(View.VISIBLE);
            Animation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
            animationFadeIn.setInterpolator(interpolator);
            animationFadeIn.setDuration(200);
            view.setAnimation(animationFadeIn);
            new Handler().postDelayed(() -> isAnimating = false, 200);
        }, startTime);
    }

    /***
     * Method to start FadeOut animation
     *
     * @param view      target view
     * @param startTime not used; the fade out starts immediately
     * @param interpolator animation interpolator
     */
    public void fadeOut(View view, int startTime, Interpolator interpolator){
        isAnimating = true;
        Animation animationFadeOut = new AlphaAnimation(1.f, 0.0f);
        animationFadeOut.setInterpolator(interpolator);
        animationFadeOut.setDuration(200);
        view.setAnimation(animationFadeOut);
        // A zero delay runs on the next loop pass, so the view is hidden and isAnimating cleared
        // without waiting the 200 ms fade.
        new Handler().postDelayed(() -> {
            view.setVisibility(View.INVISIBLE);
            isAnimating = false;
        }, 0);
    }
}
