/*
 * Rebuilds another AnimationDrawable from its frames and their durations, and adds completion
 * reporting. When the last frame is selected and a finish listener is set, the animation is
 * stopped and the listener is called. Without a listener it plays as a plain AnimationDrawable.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.graphics.drawable.AnimationDrawable;

public class CardAnimation extends AnimationDrawable {
    private AnimationFinishListener animationFinishListener;

    public CardAnimation(AnimationDrawable source) {
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            this.addFrame(source.getFrame(i), source.getDuration(i));
        }
    }

    @Override
    public boolean selectDrawable(int idx) {
        boolean result = super.selectDrawable(idx);

        // Index 0 is skipped, so a one-frame animation never reports completion; stop runs before
        // the callback, so the listener sees a stopped animation.
        if (idx != 0) {
            if (idx == (getNumberOfFrames() - 1)) {
                if (this.animationFinishListener != null) {
                    stop();
                    this.animationFinishListener.onAnimationFinished();
                }
            }
        }

        return result;
    }

    public void setAnimationFinishListener(AnimationFinishListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }

    public interface AnimationFinishListener {
        void onAnimationFinished();
    }
}
