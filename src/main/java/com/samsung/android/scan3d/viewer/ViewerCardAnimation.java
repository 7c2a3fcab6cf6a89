/*
 * Copies every frame and its duration from the given AnimationDrawable into this one, and reports
 * when playback reaches the last frame. selectDrawable is called as frames advance; at the final
 * index it stops playback and notifies the listener, but only if a listener is set.
 */
package com.samsung.android.scan3d.viewer;

import android.graphics.drawable.AnimationDrawable;

public class ViewerCardAnimation extends AnimationDrawable {
    private static final String TAG = "ViewerCardAnimation";
    private AnimationFinishListener animationFinishListener;

    public ViewerCardAnimation(AnimationDrawable animationDrawable) {
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            addFrame(animationDrawable.getFrame(i), animationDrawable.getDuration(i));
        }
    }

    @Override
    public boolean selectDrawable(int idx) {
        boolean ret = super.selectDrawable(idx);

        // For example, with five frames the notification fires at idx 4. Index 0 is excluded, so a
        // single-frame animation never notifies. Without a listener, playback is not stopped here.
        if((idx != 0) && (idx == getNumberOfFrames() - 1)) {
            if(animationFinishListener != null) {
                stop();
                animationFinishListener.onAnimationFinished();
            }
        }
        return ret;
    }

    public void setAnimationFinishListener(AnimationFinishListener listener){
        animationFinishListener = listener;
    }

    public interface AnimationFinishListener{
        void onAnimationFinished();
    }
}
