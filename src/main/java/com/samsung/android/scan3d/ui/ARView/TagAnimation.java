/*
 * Builds the timing pieces of a repeating tag pop animation. Each cycle grows a view from nothing
 * over 250 ms, holds it for 1000 ms, then shrinks it over 250 ms. That makes one 1500 ms period,
 * which is also the spacing of the RxJava interval ticks. Two Disposable fields hold the
 * subscriptions for a text view and a background layout, and clearAnimation disposes both.
 */
package com.samsung.android.scan3d.ui.ARView;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TagAnimation {
    private final static int enlarge_animation_MILLISECONDS = 250;
    private final static int reduce_animation_MILLISECONDS  = 250;
    private final static int stop_animation_MILLISECONDS    = 1000;
    /**
     * Total cycle length: 250 + 1000 + 250 = 1500 ms, so each interval tick lines up with the end
     * of the previous grow-hold-shrink run.
     */
    private final static int interval_MILLISECONDS          = enlarge_animation_MILLISECONDS +
            stop_animation_MILLISECONDS + reduce_animation_MILLISECONDS;

    private Context context;

    private static final String TAG = "TagAnimation";

    /**
     * Subscriptions for the two animated targets; clearAnimation disposes each one and resets it
     * to null.
     */
    private Disposable disposableTextView       = null;
    private Disposable disposableBackgroundLayout = null;

    /*
        Interface that can get notification while animation
        is active.
     */
    public interface AnimationListener {
        /*
            Notify when animation is about to run
         */
        void onAnimationStart();
        /*
            Notify when animation is terminated or paused
         */
        void onAnimationEnd();
    }

    public TagAnimation(Context context) {
        // Stores the application context rather than the caller's, so this object does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
    }

    private Observable<Long> getIntervalObservable() {
        // Emits 0 immediately and then a rising count every 1500 ms until it is disposed.
        return Observable.interval(0, interval_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    public void clearAnimation() {
        Log.d(TAG, "clear animation");
        // Skips a null or already-disposed subscription, so calling clearAnimation repeatedly is
        // harmless.
        if (disposableTextView != null && !disposableTextView.isDisposed()) {
            disposableTextView.dispose();
            disposableTextView = null;
        }
        if (disposableBackgroundLayout != null && !disposableBackgroundLayout.isDisposed()) {
            disposableBackgroundLayout.dispose();
            disposableBackgroundLayout = null;
        }
    }

    private ScaleAnimation enlargeAnimation() {
        // Scales both axes from 0 to 1 around the horizontal centre and bottom edge, so the tag
        // appears to grow up from its anchor.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(enlarge_animation_MILLISECONDS);
        return animation;
    }

    private ScaleAnimation reduceAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        // Starts shrinking after 250 + 1000 = 1250 ms and ends at 1500 ms, exactly one interval
        // period.
        animation.setStartOffset(enlarge_animation_MILLISECONDS + stop_animation_MILLISECONDS);
        animation.setDuration(reduce_animation_MILLISECONDS);
        return animation;
    }
}
