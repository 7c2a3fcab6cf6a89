/*
 * Builds a shutter control from three stacked layers: a frame holding the photo and record
 * buttons, a side-by-side pause/resume and stop group for an active recording, and an image view
 * that plays transition drawables above both. setState moves the control between the four State
 * values. When the (old, new) pair has an animated drawable, that pair first selects an in-between
 * layout and clicks are turned off; the drawable's end callback then commits oldState and applies
 * the final layout. The button click handlers call the same setState before notifying the caller's
 * listeners. A caller-supplied predicate can block touches for the whole group.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Contains all shutter buttons used in photo mode, video mode, and recording video mode.
 * Controls state changes among three modes and button clicks, and animation between them.
 * Touch events are intercepted when the touch allowance supplier disallows them.
 */
public class ShutterButtonGroupView extends FrameLayout {
    private static final String TAG = ShutterButtonGroupView.class.getSimpleName();
    /**
     * Keyed by (from, to) state pairs, and only these five transitions animate. For example,
     * Recording to RecordingPaused switches immediately, and both ways from a recording back to
     * Record reuse the same stop drawable.
     */
    private static final Map<Pair<State, State>, Integer> ANIMATION_IMAGE_MAP = new HashMap<>();

    static {
        ANIMATION_IMAGE_MAP.put(Pair.create(State.Photo, State.Record),
                R.drawable.avd_shutter_ico_normal_to_video);
        ANIMATION_IMAGE_MAP.put(Pair.create(State.Record, State.Photo),
                R.drawable.avd_shutter_ico_video_to_normal);
        ANIMATION_IMAGE_MAP.put(Pair.create(State.Record, State.Recording),
                R.drawable.avd_shutter_cell_division_capture);
        ANIMATION_IMAGE_MAP.put(Pair.create(State.Recording, State.Record),
                R.drawable.avd_shutter_cell_division_stop);
        ANIMATION_IMAGE_MAP.put(Pair.create(State.RecordingPaused, State.Record),
                R.drawable.avd_shutter_cell_division_stop);
    }

    private final View photoShutterButton;
    private final ImageView recordButton;
    private final FrameLayout singleShutterGroup;
    private final LinearLayout recordingGroup;
    private final ImageView recordingPauseButton;
    private final ImageView recordingResumeButton;
    private final ImageView recordingStopButton;
    /**
     * Two buttons wide and drawn above both groups, it shows the transition drawable and is set to
     * no image whenever no animation is pending.
     */
    private final ImageView animationImageView;

    /**
     * Last state whose final layout was applied. It trails state only while an animated transition
     * is pending, and together with state it forms the key for both lookup maps.
     */
    private State oldState = null;

    /**
     * Target state, assigned at the start of each accepted setState call before any animation
     * finishes; null only until the constructor's first setState.
     */
    private State state = null;

    /**
     * If clickable is false, then all buttons cannot be clickable.
     * It is reapplied to the buttons after each animation ends.
     */
    private boolean clickable = true;

    private OnClickButtonListener onClickPhotoShutterListener = null;
    private OnClickButtonListener onClickRecordListener = null;
    private OnClickButtonListener onClickRecordingPauseListener = null;
    private OnClickButtonListener onClickRecordingResumeListener = null;
    private OnClickButtonListener onClickRecordingStopListener = null;

    private Runnable onStartAnimationListener = null;
    private Runnable onEndAnimationListener = null;

    /**
     * Polled on every touch event; while null, all touches are allowed.
     */
    private Supplier<Boolean> touchAllowanceSupplier = null;

    /**
     * Non-null only while a transition drawable is pending; setState uses it to detect and cancel
     * that animation.
     */
    private AnimatedVectorDrawable animatedVectorDrawable = null;
    /**
     * Maps (oldState, state) to the method that sets child visibility. Equal pairs give final
     * layouts, and unequal pairs give the layout shown beneath a running animation.
     */
    private final Map<Pair<State, State>, Runnable> viewSetterMap = new HashMap<>();

    /**
     * Initialize shutter button group and run state transition without animation to photo mode.
     */
    public ShutterButtonGroupView(final Context context, @Nullable final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources resources = getResources();
        final int buttonSize = resources.getDimensionPixelSize(R.dimen.camera_ui_shutter_button_size);

        // The photo and record buttons share this frame at the same size and position, and the
        // view setters toggle which one is visible.
        singleShutterGroup = new FrameLayout(context);
        addView(singleShutterGroup, new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
        {
            photoShutterButton = new ImageView(context);
            setContentDescriptionAndTooltip(photoShutterButton, resources.getText(R.string.camera_capture));
            photoShutterButton.setBackgroundResource(R.drawable.camera_ui_shutter_background);
            photoShutterButton.setOnClickListener(view -> onClickPhotoShutterButton());
            singleShutterGroup.addView(photoShutterButton,
                    new LayoutParams(buttonSize, buttonSize));

            recordButton = new ImageView(context);
            setContentDescriptionAndTooltip(recordButton, resources.getText(R.string.camera_record));
            recordButton.setImageResource(R.drawable.camera_ui_record_icon);
            recordButton.setBackgroundResource(R.drawable.camera_ui_shutter_background);
            recordButton.setOnClickListener(view -> onClickRecordButton());
            singleShutterGroup.addView(recordButton,
                    new LayoutParams(buttonSize, buttonSize));
        }

        recordingGroup = new LinearLayout(context);
        recordingGroup.setOrientation(LinearLayout.HORIZONTAL);
        // Fixed left-to-right so pause or resume stays on the left and stop on the right, even
        // under a right-to-left locale.
        recordingGroup.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
        addView(recordingGroup, new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
        {
            // Pause and resume overlap in this left frame, and the recording setters show one or
            // the other depending on whether recording is paused.
            final FrameLayout groupLeft = new FrameLayout(context);
            recordingGroup.addView(groupLeft, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            {
                recordingPauseButton = new ImageView(context);
                setContentDescriptionAndTooltip(recordingPauseButton, resources.getText(R.string.camera_record_pause));
                recordingPauseButton.setImageResource(R.drawable.camera_ui_recording_left_pause);
                recordingPauseButton.setBackgroundResource(R.drawable.camera_ui_recording_left_background);
                recordingPauseButton.setOnClickListener(view -> onClickRecordingPauseButton());
                groupLeft.addView(recordingPauseButton, new LayoutParams(buttonSize, buttonSize));

                recordingResumeButton = new ImageView(context);
                setContentDescriptionAndTooltip(recordingResumeButton, resources.getText(R.string.camera_record_resume));
                recordingResumeButton.setImageResource(R.drawable.camera_ui_recording_left_resume);
                recordingResumeButton.setBackgroundResource(R.drawable.camera_ui_recording_left_background);
                recordingResumeButton.setOnClickListener(view -> onClickRecordingResumeButton());
                groupLeft.addView(recordingResumeButton, new LayoutParams(buttonSize, buttonSize));
            }

            final FrameLayout groupRight = new FrameLayout(context);
            recordingGroup.addView(groupRight, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            {
                recordingStopButton = new ImageView(context);
                setContentDescriptionAndTooltip(recordingStopButton, resources.getText(R.string.camera_record_stop));
                recordingStopButton.setImageResource(R.drawable.camera_ui_recording_right_stop);
                recordingStopButton.setBackgroundResource(R.drawable.camera_ui_recording_right_background);
                recordingStopButton.setOnClickListener(view -> onClickRecordingStopButton());
                groupRight.addView(recordingStopButton, new LayoutParams(buttonSize, buttonSize));
            }
        }

        // Added last so it draws over both groups. Twice the button width covers the wider
        // recording group, and CENTER scaling leaves the drawable at its own size.
        animationImageView = new ImageView(context);
        animationImageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(animationImageView, new LayoutParams(buttonSize * 2, buttonSize, Gravity.CENTER_HORIZONTAL));

        // Must run before the first setState, because setViewsForCurrentState reads viewSetterMap
        // to pick the layout.
        initializeViewSetterMap();

        // Both state fields are null until here. The non-animated path also sets oldState to
        // Photo, so the (Photo, Photo) setter shows the photo button.
        setState(State.Photo, false);
    }

    public ShutterButtonGroupView(final Context context) {
        this(context, null);
    }

    public ShutterButtonGroupView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Second guard inside normal dispatch: returning true diverts the event from the child
        // buttons to this view itself.
        if (touchAllowanceSupplier != null && !touchAllowanceSupplier.get()) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports the event as not handled by the group when touches are disallowed.
        if (touchAllowanceSupplier != null && !touchAllowanceSupplier.get()) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outermost guard: a disallowed event is neither passed to children nor consumed. A
        // rejected ACTION_DOWN therefore also means the parent sends no later events of that
        // gesture here.
        if (touchAllowanceSupplier != null && !touchAllowanceSupplier.get()) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Sets whether all buttons are clickable.
     * The value is kept and reapplied to the buttons after each animation.
     *
     * @param isClickable Whether it is clickable or not.
     */
    @Override
    public void setClickable(boolean isClickable) {
        Log.v(TAG, "setClickable(clickable=" + isClickable + ")");
        this.clickable = isClickable;
        // Only the five buttons change. The flag is kept so the animation paths can restore it
        // after they turn clicks off.
        setChildrenClickable(isClickable);
    }

    public State getState() {
        return state;
    }

    /**
     * Set State with animation.
     *
     * @param state the state to set as current state.
     */
    public void setState(final State state) {
        setState(state, true);
    }

    /**
     * Set State with animation (optional).
     * A running animation is stopped first.
     *
     * @param state     the state to set as current state.
     * @param animation whether it requires animation.
     */
    public void setState(final State state, final boolean animation) {
        // A repeated target is ignored even mid-animation, so asking for the state an animation is
        // already heading to lets that animation finish.
        if (this.state == state) {
            Log.v(TAG, "setState(state=" + state + ", animate=" + animation + "): same state. Skipping");
            return;
        }

        Log.v(TAG, "setState(state=" + state + ", animate=" + animation + ")");

        // Assigned first so getState and isAnimating reflect the target at once; oldState is
        // updated later, depending on which path runs.
        this.state = state;

        // A running animation is cancelled without its end callback firing, so clicks are
        // restored and the end listener is notified here. oldState therefore keeps its earlier
        // value, and the next transition is looked up from there.
        if (animatedVectorDrawable != null) {
            animatedVectorDrawable.stop();
            animatedVectorDrawable.clearAnimationCallbacks();
            animatedVectorDrawable = null;

            animationImageView.setImageDrawable(null);

            setChildrenClickable(clickable);
            if (onEndAnimationListener != null) {
                onEndAnimationListener.run();
            }
        }

        if (animation) {
            // Looks up (oldState, target). After a cancelled animation, oldState is still the
            // earlier committed state. For example, Photo heading to Record and then redirected to
            // Recording looks up (Photo, Recording), finds nothing, and jumps straight to the
            // Recording layout.
            final Integer drawableId = ANIMATION_IMAGE_MAP.getOrDefault(Pair.create(oldState, state), 0);

            if (drawableId == null || drawableId == 0) {
                Log.v(TAG, "No drawable found for <" + oldState + ", " + state + ">");

                // With no drawable the move is immediate. Setting oldState first makes the setter
                // lookup use the (state, state) pair, which has a final layout for each of the
                // four states.
                oldState = state;
                setViewsForCurrentState();
            } else {
                final Drawable drawable = getResources().getDrawable(drawableId, null);
                // Only an AnimatedVectorDrawable reports its end through this callback; any other
                // drawable type falls back to an immediate change.
                if (drawable instanceof AnimatedVectorDrawable) {
                    animatedVectorDrawable = (AnimatedVectorDrawable) drawable;

                    animatedVectorDrawable.registerAnimationCallback(
                            new Animatable2.AnimationCallback() {
                                @Override
                                public void onAnimationStart(Drawable drawable) {
                                    super.onAnimationStart(drawable);

                                    Log.v(TAG, "animation started: " + oldState + " -> " + state);
                                }

                                @Override
                                public void onAnimationEnd(Drawable drawable) {
                                    super.onAnimationEnd(drawable);

                                    Log.v(TAG, "animation ended: " + oldState + " -> " + state);

                                    animatedVectorDrawable = null;
                                    animationImageView.setImageDrawable(null);

                                    // Committing oldState here ends isAnimating and switches the
                                    // layout lookup from the transition pair to the final pair.
                                    // For example, (Record, Recording) gives way to (Recording,
                                    // Recording), which shows pause and stop.
                                    oldState = state;
                                    setViewsForCurrentState();

                                    // Restores the caller's clickable choice rather than forcing
                                    // true, so a group turned off by setClickable(false) stays off
                                    // after the animation.
                                    setChildrenClickable(clickable);

                                    if (onEndAnimationListener != null) {
                                        onEndAnimationListener.run();
                                    }
                                }
                            });

                    // With oldState not yet updated, this applies the in-between layout for the
                    // transition pair. For example, Record to Recording hides both button groups,
                    // so only the animation is seen.
                    setViewsForCurrentState();
                    setChildrenClickable(false); // disable all clicks during animation

                    animatedVectorDrawable.start();
                    animationImageView.setImageDrawable(drawable);

                    // The start listener fires only on this path. Immediate changes notify neither
                    // listener, while the end listener also fires when a running animation is
                    // cancelled.
                    if (onStartAnimationListener != null) {
                        onStartAnimationListener.run();
                    }
                } else  {
                    Log.e(TAG, "No animated image for <" + oldState + ", " + state + ">, drawable=" + drawable);
                    // A non-animated drawable resource falls back to the same immediate change as
                    // a missing entry.
                    oldState = state;
                    setViewsForCurrentState();
                }
            }
        } else {
            oldState = state;
            setViewsForCurrentState();
        }
    }

    public State getOldState() {
        return oldState;
    }

    /**
     * True only between starting a transition drawable and its end callback; every other setState
     * path sets oldState equal to state in the same call.
     */
    public boolean isAnimating() {
        return state != oldState;
    }

    public OnClickButtonListener getOnClickPhotoShutterListener() {
        return onClickPhotoShutterListener;
    }

    public void setOnClickPhotoShutterListener(final OnClickButtonListener onClickPhotoShutterListener) {
        this.onClickPhotoShutterListener = onClickPhotoShutterListener;
    }

    public OnClickButtonListener getOnClickRecordListener() {
        return onClickRecordListener;
    }

    public void setOnClickRecordListener(final OnClickButtonListener onClickRecordListener) {
        this.onClickRecordListener = onClickRecordListener;
    }

    public OnClickButtonListener getOnClickRecordingPauseListener() {
        return onClickRecordingPauseListener;
    }

    public void setOnClickRecordingPauseListener(final OnClickButtonListener onClickRecordingPauseListener) {
        this.onClickRecordingPauseListener = onClickRecordingPauseListener;
    }

    public OnClickButtonListener getOnClickRecordingResumeListener() {
        return onClickRecordingResumeListener;
    }

    public void setOnClickRecordingResumeListener(final OnClickButtonListener onClickRecordingResumeListener) {
        this.onClickRecordingResumeListener = onClickRecordingResumeListener;
    }

    public OnClickButtonListener getOnClickRecordingStopListener() {
        return onClickRecordingStopListener;
    }

    public void setOnClickRecordingStopListener(final OnClickButtonListener onClickRecordingStopListener) {
        this.onClickRecordingStopListener = onClickRecordingStopListener;
    }

    public Runnable getOnStartAnimationListener() {
        return onStartAnimationListener;
    }

    public void setOnStartAnimationListener(Runnable onStartAnimationListener) {
        this.onStartAnimationListener = onStartAnimationListener;
    }

    public Runnable getOnEndAnimationListener() {
        return onEndAnimationListener;
    }

    public void setOnEndAnimationListener(Runnable onEndAnimationListener) {
        this.onEndAnimationListener = onEndAnimationListener;
    }

    /**
     * Sets supplier to handle touch event.
     * If it returns false, then current touch event will be ignored and false will be returned.
     *
     * @param supplier the supplier that gets boolean status whether user can touch or not.
     */
    public void setTouchAllowanceSupplier(Supplier<Boolean> supplier) {
        this.touchAllowanceSupplier = supplier;
    }

    public void onClickPhotoShutterButton() {
        // Checks the button's own flag because this public method can also be called directly.
        // During an animation, or after setClickable(false), the call is only logged; this button
        // never changes the state.
        if (photoShutterButton.isClickable()) {
            Log.v(TAG, "onClickPhotoShutterButton");
            if (onClickPhotoShutterListener != null) {
                onClickPhotoShutterListener.onClickButton();
            }
        } else {
            Log.e(TAG, "onClickPhotoShutterButton called when it is not clickable");
        }
    }

    public void onClickRecordButton() {
        if (recordButton.isClickable()) {
            Log.v(TAG, "onClickRecordButton");
            // The state moves before the listener runs, so the listener sees getState() as
            // Recording. When leaving Record, isAnimating() is also true while the drawable plays.
            setState(State.Recording, true);
            if (onClickRecordListener != null) {
                onClickRecordListener.onClickButton();
            }
        } else {
            Log.v(TAG, "onClickRecordButton called when it is not clickable");
        }
    }

    public void onClickRecordingPauseButton() {
        if (recordingPauseButton.isClickable()) {
            Log.v(TAG, "onClickRecordingPauseButton");
            // Recording to RecordingPaused has no drawable, so the paused layout with the resume
            // button is already shown when the listener runs.
            setState(State.RecordingPaused, true);
            if (onClickRecordingPauseListener != null) {
                onClickRecordingPauseListener.onClickButton();
            }
        } else {
            Log.v(TAG, "onClickRecordingPauseButton called when it is not clickable");
        }
    }

    public void onClickRecordingResumeButton() {
        if (recordingResumeButton.isClickable()) {
            Log.v(TAG, "onClickRecordingResumeButton");
            // Also immediate, since RecordingPaused to Recording has no drawable entry.
            setState(State.Recording, true);
            if (onClickRecordingResumeListener != null) {
                onClickRecordingResumeListener.onClickButton();
            }
        } else {
            Log.v(TAG, "onClickRecordingResumeButton called when it is not clickable");
        }
    }

    public void onClickRecordingStopButton() {
        if (recordingStopButton.isClickable()) {
            Log.v(TAG, "onClickRecordingStopButton");
            // Animates with the stop drawable from either Recording or RecordingPaused back to
            // Record.
            setState(State.Record, true);
            if (onClickRecordingStopListener != null) {
                onClickRecordingStopListener.onClickButton();
            }
        } else {
            Log.v(TAG, "onClickRecordingStopButton called when it is not clickable");
        }
    }

    private void setViewsForCurrentState() {
        Log.v(TAG, "setViewsForCurrentState");
        // A pair with no entry only logs, leaving every visibility as it was.
        Runnable runnable = viewSetterMap.getOrDefault(Pair.create(oldState, state), null);

        if (runnable != null) {
            runnable.run();
        } else {
            Log.e(TAG, "No view setter found for <" + oldState + ", " + state + ">");
        }
    }

    private void setViewsForPhoto() {
        Log.v(TAG, "setViewsForPhoto");
        singleShutterGroup.setVisibility(View.VISIBLE);
        {
            recordingGroup.setVisibility(View.GONE);
        }
        photoShutterButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
    }

    /**
     * Used in both directions between Photo and Record, so the photo button stays shown under
     * either animation. The Record layout is applied only when the animation ends.
     */
    private void setViewsForPhotoToRecord() {
        Log.v(TAG, "setViewsForPhotoToRecord");
        singleShutterGroup.setVisibility(View.VISIBLE);
        {
            recordingGroup.setVisibility(View.GONE);
        }
        photoShutterButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
    }

    private void setViewsForRecord() {
        Log.v(TAG, "setViewsForRecord");
        singleShutterGroup.setVisibility(View.VISIBLE);
        {
            recordingGroup.setVisibility(View.GONE);
        }
        photoShutterButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both groups without touching the inner buttons, so the drawable alone is seen. It
     * serves entering and leaving a recording, and the final setter then sets the inner buttons.
     */
    private void setViewsForRecordToRecording() {
        Log.v(TAG, "setViewsForRecordToRecording");
        singleShutterGroup.setVisibility(View.GONE);
        {
            recordingGroup.setVisibility(View.GONE);
        }
    }

    private void setViewsForRecording() {
        Log.v(TAG, "setViewsForRecording");
        singleShutterGroup.setVisibility(View.GONE);
        {
            recordingGroup.setVisibility(View.VISIBLE);
        }
        recordingPauseButton.setVisibility(View.VISIBLE);
        recordingResumeButton.setVisibility(View.GONE);
        recordingStopButton.setVisibility(View.VISIBLE);
    }

    private void setViewsForRecordingPaused() {
        Log.v(TAG, "setViewsForRecordingPaused");
        singleShutterGroup.setVisibility(View.GONE);
        {
            recordingGroup.setVisibility(View.VISIBLE);
        }
        recordingPauseButton.setVisibility(View.GONE);
        recordingResumeButton.setVisibility(View.VISIBLE);
        recordingStopButton.setVisibility(View.VISIBLE);
    }

    private void initializeViewSetterMap() {
        Log.v(TAG, "initializeViewSetterMap");
        viewSetterMap.put(Pair.create(State.Photo, State.Photo),
                this::setViewsForPhoto);
        viewSetterMap.put(Pair.create(State.Photo, State.Record),
                this::setViewsForPhotoToRecord);
        viewSetterMap.put(Pair.create(State.Record, State.Photo),
                this::setViewsForPhotoToRecord);
        viewSetterMap.put(Pair.create(State.Record, State.Record),
                this::setViewsForRecord);
        viewSetterMap.put(Pair.create(State.Record, State.Recording),
                this::setViewsForRecordToRecording);
        viewSetterMap.put(Pair.create(State.Recording, State.Record),
                this::setViewsForRecordToRecording);
        // Leaving a paused recording shares the in-between layout and the stop drawable with
        // leaving an active one.
        viewSetterMap.put(Pair.create(State.RecordingPaused, State.Record),
                this::setViewsForRecordToRecording);
        viewSetterMap.put(Pair.create(State.Recording, State.Recording),
                this::setViewsForRecording);
        viewSetterMap.put(Pair.create(State.RecordingPaused, State.RecordingPaused),
                this::setViewsForRecordingPaused);

        // Other combinations have no view setter.
    }

    /**
     * Applies one flag to all five buttons, hidden ones included, so the isClickable checks in the
     * click handlers hold whichever layout is shown.
     */
    private void setChildrenClickable(boolean isClickable) {
        Log.v(TAG, "setChildrenClickable(clickable=" + isClickable + ")");
        setClickableAndFocusable(photoShutterButton, isClickable);
        setClickableAndFocusable(recordButton, isClickable);
        setClickableAndFocusable(recordingPauseButton, isClickable);
        setClickableAndFocusable(recordingResumeButton, isClickable);
        setClickableAndFocusable(recordingStopButton, isClickable);
    }

    private void setClickableAndFocusable(View view, boolean isClickable) {
        // Focusability follows clickability, so turned-off buttons cannot take input focus either.
        view.setFocusable(isClickable);
        view.setClickable(isClickable);
    }

    /**
     * The same text serves screen readers and the tooltip.
     */
    private void setContentDescriptionAndTooltip(View view, CharSequence contentDescription) {
        view.setContentDescription(contentDescription);
        view.setTooltipText(contentDescription);
    }

    /**
     * Called with no arguments after the button's state change, if any, has been applied.
     */
    public interface OnClickButtonListener {
        void onClickButton();
    }

    /**
     * Photo and Record each show one round button. Recording and RecordingPaused show the
     * two-button group, differing in whether pause or resume is offered.
     */
    public enum State {
        Photo,
        Record,
        Recording,
        RecordingPaused;
    }
}
