/*
 * Resizes a container view between a minimum and a maximum height in response to drags, flings and
 * programmatic requests, and reports each transition to an OnExpansionStatusListener and to a
 * map-based callback. The enable overloads record the requested heights. setup() runs once
 * initialization, an activity and a root view are all present, finds the container and registers a
 * global layout listener. On each layout pass that listener derives the real limits from the
 * parent's size and applies any expansion queued while limits were unknown. Touch input goes
 * through scrollForResize, startAnimation and closeAnimation, and mState is the state machine that
 * every path updates.
 */
package com.samsung.android.sdk.rcl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

import java.util.Map;

public class RclExpansionHelper {
    private static final String TAG = "RclExpansionHelper";

    /**
     * A minimum height of EXPANSION_HEIGHT_AUTO takes the container's measured height as the
     * minimum, and EXPANSION_HEIGHT_MAX makes the minimum equal the maximum.
     */
    public static final int EXPANSION_HEIGHT_AUTO = -1;
    public static final int EXPANSION_HEIGHT_MAX = -2;

    /**
     * Codes written under "$what" in the callback map before its runnable is run.
     */
    private static final int EXPANSION_ON_START = 1;
    private static final int EXPANSION_ON_PROGRESS = 2;
    private static final int EXPANSION_ON_FINISH = 3;
    private static final int EXPANSION_ON_REQUEST = 4;

    private static final int DURATION_ALPHA = 300;
    private static final int DURATION_SCROLL = 500;
    private static final int DURATION_SHORT_SCROLL = 300;

    /**
     * UNSPECIFIED is resolved when the layout listener applies new limits: PAN if the minimum
     * height is 0, otherwise RESIZE. PAN pins the root view's height to the maximum height.
     */
    public static final int EXPANSION_ADJUST_UNSPECIFIED = 0x00;
    public static final int EXPANSION_ADJUST_RESIZE = 0x01;
    public static final int EXPANSION_ADJUST_PAN = 0x02;

    /**
     * SHRUNK and EXPANDED are resting states. MOVING_UP and MOVING_DOWN cover drags and
     * animations, CLOSING covers the slide-out, and CLOSED makes touch input ignored until
     * setExpansion reopens the container.
     */
    private static final int STATE_MOVING_UP = 0x01;
    private static final int STATE_MOVING_DOWN = 0x02;
    private static final int STATE_SHRUNK = 0x03;
    private static final int STATE_EXPANDED = 0x04;
    private static final int STATE_CLOSING = 0x05;
    private static final int STATE_CLOSED = 0x06;

    private boolean mInitialized;
    private ViewGroup mContainer;
    private Activity mActivity;
    private View mRootView;
    private ViewTreeObserver mRootViewTreeObserver;

    private int mContainerId;
    private int mExpansionMode;
    private int mFixedHeight;
    private int mMinHeight;
    private int mMaxHeight;

    private boolean mIsLocked;
    private int mState;
    /**
     * Pending direction: 1 expands, -1 shrinks and 0 means none. It is applied by
     * consumePendingExpansion after the limits are measured.
     */
    private int mPendingExpansion;
    /**
     * True while a drag owns the gesture and resizes the container.
     */
    private boolean mIntercept;
    /**
     * Set when a drag starts inside the status bar area of a full-screen window; resizing and
     * fling-to-close are then skipped for that gesture.
     */
    private boolean mSwipefromTop;
    private int mMinimumFlingVelocity;
    private float mDownY;
    private float mDownX;
    /**
     * Container height when the drag was claimed; the dragged height is this value minus the
     * finger's vertical travel.
     */
    private int mInitialValue;
    private int mTouchSlopSquare;
    private long mLastEventTime;
    /**
     * Exponentially smoothed vertical velocity in pixels per second, positive when the finger
     * moves down.
     */
    private float mAverageVelocity;
    private float mLastRawY;
    /**
     * Layout height at the last progress report, used to drop repeated reports.
     */
    private int mLatestNotifyHeight;
    private ValueAnimator mAnimator;

    private OnExpansionStatusListener mOnExpansionStatusListener;
    private Map<String, Object> mExpansionStatusCallback;
    private CustomGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Heights exactly as the caller requested them, kept apart from the measured mMinHeight and
     * mMaxHeight so that saved state stores the request rather than a clamped value.
     */
    private int mRequestedMaxHeight;
    private int mRequestedMinHeight;
    /**
     * Space left above the container when the requested maximum is smaller than the parent's
     * available height.
     */
    private int mPaddingTop;

    /**
     * Each move keeps 75% of the old average and adds 25% of the new sample.
     */
    private static final float VELOCITY_OLD_WEIGHT = 0.75f;
    private static final float VELOCITY_NEW_WEIGHT = 0.25f;
    /**
     * When true, the next animated expansion fades the container in. It is set on reopening from
     * CLOSED, and it carries the animation flag of an expansion queued by setExpansion.
     */
    private boolean mIntroAnimation = false;
    private boolean mFlingToClose;

    /**
     * Starts shrunk, unlocked, with the mode unresolved and fling-to-close on.
     */
    public RclExpansionHelper() {
        mPaddingTop = 0;
        mSwipefromTop = false;
        mIntercept = false;
        mIntroAnimation = false;
        mFlingToClose = true;
        mState = STATE_SHRUNK;
        mIsLocked = false;
        mPendingExpansion = 0;
        mExpansionMode = EXPANSION_ADJUST_UNSPECIFIED;
    }

    /**
     * The first call only stores the values. A later call first queues the current direction
     * through onConfigurationChanged and reports the listener's new height, then stores the new
     * requests. mMaxHeight becomes -1 only when the requested maximum changed, which forces the
     * next layout pass to re-measure. Example: while shrunk, a new minimum of 0 reports maxHeight
     * - mFixedHeight, since a zero minimum shows the full height.
     */
    public void enable(int containerId, int minHeight, int maxHeight) {
        if (mInitialized) {
            onConfigurationChanged();
            if (mOnExpansionStatusListener != null) {
                if (mState == STATE_EXPANDED && mMaxHeight != maxHeight) {
                    mOnExpansionStatusListener.onMaxHeightChanged(maxHeight - mFixedHeight);
                } else if (mState == STATE_SHRUNK && mMinHeight != minHeight) {
                    if (minHeight == 0) {
                        mOnExpansionStatusListener.onMaxHeightChanged(maxHeight - mFixedHeight);
                    } else {
                        mOnExpansionStatusListener.onMaxHeightChanged(minHeight - mFixedHeight);
                    }
                }
            }
            mContainerId = containerId;
            if (mRequestedMinHeight != minHeight) {
                mRequestedMinHeight = minHeight;
                mMinHeight = minHeight;
            }
            if (mRequestedMaxHeight != maxHeight) {
                mRequestedMaxHeight = maxHeight;
                // -1 marks the maximum as unmeasured, so setExpansion only queues until the layout
                // listener computes it.
                mMaxHeight = -1;
            }
        } else {
            mInitialized = true;
            mContainerId = containerId;
            mRequestedMinHeight = mMinHeight = minHeight;
            mRequestedMaxHeight = maxHeight;
            mMaxHeight = -1;
        }
        setup();
    }

    /**
     * Restores the keys written by onSaveInstanceState.
     */
    public void enable(Bundle savedInstanceState) {
        mInitialized = true;
        mContainerId = savedInstanceState.getInt("$containerId");
        mExpansionMode = savedInstanceState.getInt("$expansionMode");
        mRequestedMinHeight = mMinHeight = savedInstanceState.getInt("$minHeight");
        mRequestedMaxHeight = savedInstanceState.getInt("$maxHeight");
        mFixedHeight = savedInstanceState.getInt("$fixedHeight");

        mMaxHeight = -1;
        // With mMaxHeight still -1, this only queues the saved direction, with no animation, for
        // the first layout pass.
        setExpansion(savedInstanceState.getBoolean("$isExpanded"), false);
        setup();
    }

    /**
     * end() jumps a running animator to its final height and fires its end listener. The layout
     * listener is not removed here; it removes itself on its next pass because mInitialized is now
     * false.
     */
    public void disable() {
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.end();
        }
        mInitialized = false;
        mContainerId = 0;
        mExpansionMode = EXPANSION_ADJUST_UNSPECIFIED;
        mMaxHeight = 0;
        mMinHeight = 0;
        mFixedHeight = 0;
        mRequestedMaxHeight = 0;
        mRequestedMinHeight = 0;
    }

    /**
     * mFixedHeight is subtracted from every height passed to onMaxHeightChanged. A resting
     * container reports again at once, for example max 1000 and fixed 120 report 880.
     */
    public void setFixedHeight(int top) {
        mFixedHeight = top;
        if (mOnExpansionStatusListener != null) {
            if (mState == STATE_EXPANDED) {
                mOnExpansionStatusListener.onMaxHeightChanged(mMaxHeight - mFixedHeight);
            } else if (mState == STATE_SHRUNK) {
                mOnExpansionStatusListener.onMaxHeightChanged(mMinHeight - mFixedHeight);
            }
        }
    }

    /**
     * Requested heights are saved rather than measured ones, so a restore re-measures against the
     * new layout.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("$containerId", mContainerId);
        outState.putBoolean("$isExpanded", isExpanded());
        outState.putInt("$expansionMode", mExpansionMode);
        outState.putInt("$minHeight", mRequestedMinHeight);
        outState.putInt("$maxHeight", mRequestedMaxHeight);
        outState.putInt("$fixedHeight", mFixedHeight);
    }

    /**
     * Remembers the current direction as pending so that, once the limits change,
     * consumePendingExpansion snaps to the matching end. It does nothing while another direction
     * is pending or while closing or closed.
     */
    private void onConfigurationChanged() {
        if (mContainer != null && mPendingExpansion == 0) {
            if (mState == STATE_SHRUNK || mState == STATE_MOVING_DOWN) {
                mPendingExpansion = -1;
            }
            if (mState == STATE_EXPANDED || mState == STATE_MOVING_UP) {
                mPendingExpansion = 1;
            }
        }
    }

    /**
     * Runs on every layout pass of the container's tree. It recomputes the limits, resizes the
     * container and root view to them, and unregisters itself once the helper is disabled or the
     * container is detached.
     */
    class CustomGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The observer is captured only once the container is attached, and it is later used
            // to unregister this listener.
            if (mRootViewTreeObserver == null && mContainer.isAttachedToWindow()) {
                mRootViewTreeObserver = mContainer.getViewTreeObserver();
            }
            if (mInitialized && mContainer.isAttachedToWindow()) {
                // While closed, the limits are left untouched until setExpansion reopens the
                // container.
                if (mState == STATE_CLOSED) {
                    return;
                }
                int maxHeight;
                int minHeight;
                // Example: parent height 2000 with top padding 100 and requested max 1500 gives
                // 1900 available, mPaddingTop 400 and maxHeight 1500.
                maxHeight = ((ViewGroup) mContainer.getParent()).getMeasuredHeight()
                        - ((ViewGroup) mContainer.getParent()).getPaddingTop()
                        - ((ViewGroup) mContainer.getParent()).getPaddingBottom();
                // A requested maximum of -1 fills the parent's available height.
                if (mRequestedMaxHeight != -1) {
                    mPaddingTop = maxHeight - mRequestedMaxHeight;
                    if (mPaddingTop < 0) {
                        mPaddingTop = 0;
                    }
                    maxHeight = Math.min(mRequestedMaxHeight, maxHeight);
                }
                if (mMinHeight == RclExpansionHelper.EXPANSION_HEIGHT_MAX) {
                    minHeight = maxHeight;
                } else if (mMinHeight == EXPANSION_HEIGHT_AUTO) {
                    minHeight = mContainer.getMeasuredHeight();
                } else {
                    // Using the original request lets a minimum that was clamped on a small parent
                    // grow back once the parent gets bigger.
                    if (mRequestedMinHeight >= 0) {
                        minHeight = mRequestedMinHeight;
                    } else {
                        minHeight = mMinHeight;
                    }
                }
                if (minHeight > maxHeight) {
                    minHeight = maxHeight;
                }
                // The work below runs only when a limit changed; notifyExpansionState still runs
                // on every pass.
                if (minHeight != mMinHeight || maxHeight != mMaxHeight) {
                    // Captures the direction before the old limits are overwritten.
                    onConfigurationChanged();
                    if (mOnExpansionStatusListener != null) {
                        if (mState == STATE_SHRUNK && (mMinHeight != minHeight || minHeight == 0)) {
                            if (minHeight == 0) {
                                mOnExpansionStatusListener.onMaxHeightChanged(maxHeight - mFixedHeight);
                            } else {
                                mOnExpansionStatusListener.onMaxHeightChanged(minHeight - mFixedHeight);
                            }
                        } else if (mState == STATE_EXPANDED && mMaxHeight != maxHeight) {
                            mOnExpansionStatusListener.onMaxHeightChanged(maxHeight - mFixedHeight);
                        } else if (mIntercept && mMaxHeight != maxHeight) {
                            // During a drag the baseline shifts by the change in the maximum.
                            // Example: max 1000 to 1100 moves mInitialValue from 600 to 700.
                            mInitialValue += (maxHeight - mMaxHeight);
                            mLatestNotifyHeight = mInitialValue;
                            mOnExpansionStatusListener.onMaxHeightChanged(maxHeight - mFixedHeight);
                        }
                    }

                    mMinHeight = minHeight;
                    mMaxHeight = maxHeight;
                    if (mExpansionMode == EXPANSION_ADJUST_UNSPECIFIED) {
                        if (mMinHeight == 0) {
                            mExpansionMode = EXPANSION_ADJUST_PAN;
                        } else {
                            mExpansionMode = EXPANSION_ADJUST_RESIZE;
                        }
                    }
                    if (mExpansionMode == EXPANSION_ADJUST_PAN) {
                        // Only assigns and requests layout when the height differs, so an
                        // unchanged pass does not trigger another layout.
                        if (mRootView.getLayoutParams().height != mMaxHeight) {
                            mRootView.getLayoutParams().height = mMaxHeight;
                            mRootView.requestLayout();
                        }
                    }
                    // A resting container follows its new limit; a moving one is left to
                    // consumePendingExpansion.
                    if (mState == STATE_EXPANDED && mContainer.getLayoutParams().height != mMaxHeight) {
                        mContainer.getLayoutParams().height = mMaxHeight;
                        mContainer.requestLayout();
                    } else if (mState == STATE_SHRUNK && mContainer.getLayoutParams().height != mMinHeight) {
                        mContainer.getLayoutParams().height = mMinHeight;
                        mContainer.requestLayout();
                    }
                    // Applies the queued direction, or snaps a height lying between the limits to
                    // the nearer end.
                    consumePendingExpansion();
                }
                // Catches a resting state whose layout height already sits at the opposite limit.
                notifyExpansionState();
            } else {
                mRootViewTreeObserver.removeOnGlobalLayoutListener(this);
                mOnGlobalLayoutListener = null;
                mRootViewTreeObserver = null;
            }
        }
    }

    /**
     * Only the first activity is kept; later calls are ignored.
     */
    public void setActivity(Activity activity) {
        if (mActivity != null) {
            return;
        }
        mActivity = activity;
        setup();
    }

    public void setRootView(View rootView) {
        mRootView = rootView;
        setup();
    }

    /**
     * Called from enable, setActivity and setRootView, so those calls may come in any order; it
     * proceeds only once all three are in place. It throws if the id is not found in the activity.
     * The listener is added only once, and the touch slop is squared so a move can be compared as
     * dY*dY without a square root.
     */
    private void setup() {
        if (!mInitialized) {
            return;
        }
        if (mActivity == null || mRootView == null) {
            return;
        }
        mContainer = mActivity.findViewById(mContainerId);
        if (mContainer == null) {
            throw new IllegalArgumentException("No view found for id 0x" +
                    Integer.toHexString(mContainerId));
        }
        if (mOnGlobalLayoutListener == null) {
            mOnGlobalLayoutListener = new CustomGlobalLayoutListener();
            mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
            if (mContainer.isAttachedToWindow()) {
                mRootViewTreeObserver = mContainer.getViewTreeObserver();
            }
        }
        final ViewConfiguration vc = ViewConfiguration.get(mContainer.getContext().getApplicationContext());
        int touchSlop = vc.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mMinimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    private int getPaddingTop() { // parent padding plus the extra top padding
        return ((ViewGroup) mContainer.getParent()).getPaddingTop() + mPaddingTop;
    }

    private void statusLog(String s) {
        Log.d(TAG, s + " mState:" + mState + " mIntercept:" + mIntercept + " isLocked:" + mIsLocked + " height:" +
                (mContainer == null ? "null" : mContainer.getMeasuredHeight()) +
                " mMinHeight:" + mMinHeight +
                " mMaxHeight:" + mMaxHeight +
                " mPendingExpansion:" + mPendingExpansion +
                " mAnimator running:" + (mAnimator == null ? "null" : mAnimator.isRunning()));
    }

    /**
     * Applies the queued direction after new limits are measured. An explicit direction wins;
     * otherwise a height between the limits snaps to the nearer end. Example: min 400, max 1200
     * and height 700 is below 800, so it shrinks.
     */
    private void consumePendingExpansion() {
        boolean noAnimation = mIntroAnimation;
        // After cancelling a running animator, noAnimation becomes true. That value is passed as
        // setExpansion's animation flag and also skips the pre-draw hook below.
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
            noAnimation = true;
        }
        int height = mContainer.getMeasuredHeight();
        if (mPendingExpansion == 0 && height != mMinHeight && height != mMaxHeight) {
            if (height < (mMinHeight + mMaxHeight) / 2) {
                mPendingExpansion = -1;
            } else {
                mPendingExpansion = 1;
            }
        }

        // With a zero minimum, shrinking a container that still has height would leave nothing
        // visible, so it expands instead.
        if (mPendingExpansion == -1 && mMinHeight == 0 && height > 0) {
            mPendingExpansion = 1;
        }

        if (mPendingExpansion != 0) {
            setExpansion(mPendingExpansion == 1, noAnimation);
            // skip one frame so the new height is drawn at once
            if (!noAnimation) {
                mContainer.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                                return false;
                            }
                        });
            }
        }
        mPendingExpansion = 0;
    }

    /**
     * Returns true once a drag is claimed, so the parent takes the rest of the gesture.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onTouchEventInternal(event);
    }

    /**
     * Always returns true so that later events of the gesture keep arriving.
     */
    public boolean onTouchEvent(MotionEvent event) {
        onTouchEventInternal(event);
        return true;
    }

    private boolean onTouchEventInternal(MotionEvent event) {
        // Locked, closing or closed containers ignore touch input and never claim it.
        if (mIsLocked || mState == RclExpansionHelper.STATE_CLOSING || mState == RclExpansionHelper.STATE_CLOSED) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastRawY = event.getRawY();
                mLastEventTime = event.getEventTime();
                mAverageVelocity = 0.0f;
                mSwipefromTop = false;

                mDownX = event.getRawX();
                mDownY = event.getRawY();

                // Touching during an animation stops it and continues as a drag from the current
                // height.
                if (mAnimator != null && mAnimator.isStarted()) {
                    mAnimator.cancel();
                    mIntercept = true;
                    mInitialValue = mContainer.getMeasuredHeight();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag settles at once without animating: moving up expands, and
                // moving down shrinks, or closes when the minimum is 0.
                if (mIntercept) {
                    mIntercept = false;
                    mSwipefromTop = false;
                    if (mState == RclExpansionHelper.STATE_MOVING_UP) {
                        startAnimation(true, false);
                        notifyExpansionEnd(true);
                    } else if (mState == RclExpansionHelper.STATE_MOVING_DOWN) {
                        if (mMinHeight == 0) {
                            closeAnimation(false);
                        } else {
                            startAnimation(false, false);
                            notifyExpansionEnd(false);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The guard avoids dividing by zero. Example: 30 px in 10 ms is 3000 px/s, and
                // from an average of 0 the new average is 750.
                if (event.getEventTime() - mLastEventTime > 0) {
                    float velocityY = ((event.getRawY() - mLastRawY) / (event.getEventTime() - mLastEventTime)) * 1000;
                    mAverageVelocity = VELOCITY_OLD_WEIGHT * mAverageVelocity + VELOCITY_NEW_WEIGHT * velocityY;
                }
                mLastRawY = event.getRawY();
                mLastEventTime = event.getEventTime();

                if (!mIntercept) {
                    // Moves that are more horizontal than vertical are left to other views.
                    if (Math.abs(event.getRawY() - mDownY) < Math.abs(event.getRawX() - mDownX)) {
                        return false;
                    }

                    int dY = (int) (event.getRawY() - mDownY);
                    if (dY * dY <= mTouchSlopSquare) {
                        return false;
                    }

                    int currentHeight = mContainer.getMeasuredHeight();
                    // At the minimum with room to grow, or at any height between the limits, both
                    // directions are claimed. At the maximum, only a downward drag is claimed.
                    if ((mMinHeight < mMaxHeight && currentHeight == mMinHeight) ||
                            (currentHeight != mMinHeight && currentHeight != mMaxHeight)) {
                        mIntercept = true;
                    } else if (currentHeight == mMaxHeight && dY > 0) {
                        mIntercept = true;
                        // A full-screen window whose drag began within the status bar height
                        // counts as a swipe from the top.
                        int sysUiVisibility = mActivity.getWindow().getAttributes().flags;
                        final boolean statusBarHidden = ((sysUiVisibility & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
                        int sbId = mActivity.getApplicationContext().getResources().getIdentifier("status_bar_height",
                                "dimen", "android");
                        if (statusBarHidden && sbId > 0 &&
                                mDownY <= mActivity.getApplicationContext().getResources().getDimensionPixelSize(sbId)) {
                            mSwipefromTop = true;
                        }
                    }

                    if (mIntercept) {
                        // Rebasing on the claiming event keeps the slop distance from making the
                        // height jump.
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        mInitialValue = mContainer.getMeasuredHeight();
                        mLatestNotifyHeight = mInitialValue;
                        // Reports the maximum so the listener can lay out the full height while
                        // dragging.
                        if (mOnExpansionStatusListener != null && mInitialValue != mMaxHeight) {
                            mOnExpansionStatusListener.onMaxHeightChanged(mMaxHeight - mFixedHeight);
                        }
                    }
                }

                if (mIntercept && !mSwipefromTop) {
                    // A positive dy, with the finger moving down, shrinks the container.
                    scrollForResize((int) (event.getRawY() - mDownY));
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!mIntercept) {
                    break;
                }
                mIntercept = false;

                // Fling-to-close needs a downward smoothed velocity above the system fling minimum
                // while resting at the minimum height. Dragging down at the minimum leaves the
                // height clamped, so no progress is reported and the state stays resting.
                if (mFlingToClose && !mSwipefromTop && mAverageVelocity > mMinimumFlingVelocity &&
                        (mState == STATE_SHRUNK || mState == STATE_EXPANDED) &&
                        (mContainer.getMeasuredHeight() == mMinHeight)) {
                    closeAnimation(true);
                    return true;
                }

                mSwipefromTop = false;
                // The direction follows the sign of the velocity, not the position: any downward
                // average shrinks, and an upward or zero average expands.
                if (mState == RclExpansionHelper.STATE_MOVING_UP || mState == RclExpansionHelper.STATE_MOVING_DOWN) {
                    if (mAverageVelocity > 0) {
                        if (mMinHeight == 0) {
                            closeAnimation(true);
                        } else {
                            startAnimation(false);
                        }
                    } else {
                        startAnimation(true);
                    }
                }
                break;
        }
        return mIntercept;
    }

    /**
     * Example: mInitialValue 800 and dy 150 give 650, clamped into min 400 to max 1200. The state
     * moves only when a progress step was accepted, comparing against the previous layout height.
     */
    private void scrollForResize(int dy) {
        if (dy == 0) {
            return;
        }
        int previousHeight = mContainer.getLayoutParams().height;
        mContainer.getLayoutParams().height = mInitialValue - dy;
        if (mContainer.getLayoutParams().height <= mMinHeight) {
            mContainer.getLayoutParams().height = mMinHeight;
        }
        if (mContainer.getLayoutParams().height >= mMaxHeight) {
            mContainer.getLayoutParams().height = mMaxHeight;
        }
        mContainer.requestLayout();

        if (notifyExpansionProgress()) {
            if (previousHeight > mContainer.getLayoutParams().height) {
                mState = STATE_MOVING_DOWN;
            }
            if (previousHeight < mContainer.getLayoutParams().height) {
                mState = STATE_MOVING_UP;
            }
        }
    }

    private void startAnimation(final boolean expansion) {
        startAnimation(expansion, true);
    }

    /**
     * Without animation the height jumps, and notifyExpansionState reports only when the resting
     * state is left at the opposite limit.
     */
    private void startAnimation(final boolean expansion, boolean animation) {
        if (!animation) {
            mContainer.getLayoutParams().height = (expansion) ? mMaxHeight : mMinHeight;
            mContainer.requestLayout();
            notifyExpansionState();
            return;
        }
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
        if (expansion) {
            // Already at the target, so only the finish is reported.
            if (mContainer.getMeasuredHeight() == mMaxHeight) {
                if (mIntroAnimation) {
                    mIntroAnimation = false;
                }
                notifyExpansionEnd(true);
                return;
            }
            mAnimator = ValueAnimator.ofInt(mContainer.getMeasuredHeight(), mMaxHeight);
        } else {
            if (mContainer.getMeasuredHeight() == mMinHeight) {
                if (mIntroAnimation) {
                    mIntroAnimation = false;
                }
                notifyExpansionEnd(false);
                return;
            }
            mAnimator = ValueAnimator.ofInt(mContainer.getMeasuredHeight(), mMinHeight);
        }

        // Continuing a drag uses a short decelerating settle; starting from rest reports the start
        // and uses the longer curve.
        if (mState == STATE_MOVING_UP || mState == STATE_MOVING_DOWN) {
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.setDuration(DURATION_SHORT_SCROLL);
        } else {
            notifyExpansionStart(expansion);
            mAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.10f, 1.00f));
            mAnimator.setDuration(DURATION_SCROLL);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mContainer.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                mContainer.requestLayout();
                notifyExpansionProgress();
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            // Cancel is followed by end, so a cancelled run skips the finish report and lets the
            // new run report it instead.
            boolean notifyEnd = true;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnimator = null;
                if (notifyEnd) {
                    notifyExpansionEnd(expansion);
                }
                // Keeps the progress baseline in step with the final height.
                mLatestNotifyHeight = mContainer.getLayoutParams().height;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                notifyEnd = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
        // Reopening fades the container in from alpha 0 over 300 ms.
        if (mIntroAnimation) {
            mIntroAnimation = false;
            mContainer.setAlpha(0);
            mContainer.animate().alpha(1).setDuration(DURATION_ALPHA).start();
        }
    }

    /**
     * Without animation, closes at once. With animation, slides the container down until its top
     * reaches mMaxHeight, for example y 600 and max 1500 give a translation of 900. Either way it
     * is left invisible at its minimum height and CLOSED.
     */
    private void closeAnimation(final boolean animation) {
        if (!animation) {
            if (mInitialized && mOnExpansionStatusListener != null) {
                mOnExpansionStatusListener.onFinish(false);
                mOnExpansionStatusListener.onClose();
            }
            mContainer.setVisibility(View.INVISIBLE);
            mContainer.getLayoutParams().height = mMinHeight;
            mContainer.requestLayout();
            mState = STATE_CLOSED;
            return;
        }
        final int preState = mState;
        mState = STATE_CLOSING;
        mContainer.animate()
                .translationY(mMaxHeight - mContainer.getY())
                .setDuration(DURATION_SHORT_SCROLL)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mContainer.animate().setListener(null);
                        mContainer.setTranslationY(0);
                        mContainer.setVisibility(View.INVISIBLE);
                        mContainer.getLayoutParams().height = mMinHeight;
                        mContainer.requestLayout();
                        if (mInitialized && mOnExpansionStatusListener != null) {
                            // onFinish is reported only when the close interrupted a drag; onClose
                            // is always reported.
                            if (preState == STATE_MOVING_DOWN || preState == STATE_MOVING_UP) {
                                mOnExpansionStatusListener.onFinish(false);
                            }
                            mOnExpansionStatusListener.onClose();
                        }
                        mState = STATE_CLOSED;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    /**
     * Touch input is ignored until unlock() or any setExpansion call.
     */
    public void lock() {
        mIsLocked = true;
    }

    public void unlock() {
        mIsLocked = false;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public boolean isExpanded() {
        if (mContainer == null) {
            return false;
        }
        return mState == STATE_EXPANDED;
    }

    public boolean setExpansion(final boolean expansion) {
        return setExpansion(expansion, true);
    }

    /**
     * Returns true when the change is applied or queued, and false when the limits are equal. It
     * queues when there is no activity, a limit is unmeasured, or a close is running.
     */
    private boolean setExpansion(final boolean expansion, boolean animation) {
        mIsLocked = false;

        if (mActivity == null || mMinHeight < 0 || mMaxHeight < 0 || mState == STATE_CLOSING) {
            mPendingExpansion = (expansion) ? 1 : -1;
            mIntroAnimation = animation;
            return true;
        }
        if (mMinHeight == mMaxHeight) {
            return false;
        }
        // Reopening from CLOSED fades the container in.
        if (mState == STATE_CLOSED) {
            mIntroAnimation = true;
        }
        mContainer.setVisibility(View.VISIBLE);

        mPendingExpansion = 0;
        startAnimation(expansion, animation);
        return true;
    }

    public void setExpansionStatusListener(OnExpansionStatusListener l) {
        mOnExpansionStatusListener = l;
    }

    /**
     * The map must hold a Runnable under "$runnable". Each report writes "$what" and its payload
     * keys, then runs it.
     */
    public void setExpansionStatusCallback(Object callback) {
        mExpansionStatusCallback = (Map<String, Object>) callback;
    }

    /**
     * Reconciles the resting state with the layout height and reports a full start-finish pair
     * when they disagree.
     */
    private void notifyExpansionState() {
        if (mState == STATE_EXPANDED && mContainer.getLayoutParams().height == mMinHeight && mMinHeight < mMaxHeight) {
            notifyExpansionStart(false);
            notifyExpansionEnd(false);
        } else if (mState == STATE_SHRUNK && mContainer.getLayoutParams().height == mMaxHeight) {
            notifyExpansionStart(true);
            notifyExpansionEnd(true);
        }
    }

    /**
     * Sets the moving state first, so the callback and listener see it.
     */
    private void notifyExpansionStart(boolean expansion) {
        if (expansion) {
            mState = STATE_MOVING_UP;
        } else {
            mState = STATE_MOVING_DOWN;
        }
        if (mExpansionStatusCallback != null) {
            Runnable r = (Runnable) mExpansionStatusCallback.get("$runnable");
            mExpansionStatusCallback.put("$what", EXPANSION_ON_START);
            mExpansionStatusCallback.put("$isExpanded", expansion);
            r.run();
        }
        if (mOnExpansionStatusListener != null) {
            mOnExpansionStatusListener.onStart(expansion);
        }
        if (mMaxHeight == mMinHeight) { // fixed height
            return;
        }
        mLatestNotifyHeight = mContainer.getMeasuredHeight();
    }

    /**
     * Returns false when the limits are equal or the height is unchanged. Returns true when the
     * height moved, even if the integer percentage did not change. Example: min 400, max 1200 and
     * height 800 report 50.
     */
    private boolean notifyExpansionProgress() {
        if (mMaxHeight == mMinHeight) { // fixed height
            return false;
        }
        int currentHeight = mContainer.getLayoutParams().height;
        if (currentHeight == mLatestNotifyHeight) {
            return false;
        }
        // Movement that begins from rest starts a transition first.
        if (mState == STATE_SHRUNK || mState == STATE_EXPANDED) {
            notifyExpansionStart(mState == STATE_SHRUNK);
        }
        int percentageNotify = (currentHeight - mMinHeight) * 100 / (mMaxHeight - mMinHeight);
        int percentageLatestNotify = (mLatestNotifyHeight - mMinHeight) * 100 / (mMaxHeight - mMinHeight);
        if (percentageNotify == percentageLatestNotify) { // Skip for a trivial change
            return true;
        }

        mLatestNotifyHeight = currentHeight;
        if (mExpansionStatusCallback != null) {
            Runnable r = (Runnable) mExpansionStatusCallback.get("$runnable");
            mExpansionStatusCallback.put("$what", EXPANSION_ON_PROGRESS);
            mExpansionStatusCallback.put("$progress", percentageNotify);
            r.run();
        }
        if (mOnExpansionStatusListener != null) {
            mOnExpansionStatusListener.onProgress(percentageNotify);
        }
        return true;
    }

    /**
     * Reports the resting height through onMaxHeightChanged before the finish.
     */
    private void notifyExpansionEnd(boolean expansion) {
        mState = (expansion) ? STATE_EXPANDED : STATE_SHRUNK;
        if (mOnExpansionStatusListener != null) {
            if (mState == STATE_SHRUNK) {
                mOnExpansionStatusListener.onMaxHeightChanged(mMinHeight - mFixedHeight);
            } else {
                mOnExpansionStatusListener.onMaxHeightChanged(mMaxHeight - mFixedHeight);
            }
        }
        if (mExpansionStatusCallback != null) {
            Runnable r = (Runnable) mExpansionStatusCallback.get("$runnable");
            mExpansionStatusCallback.put("$what", EXPANSION_ON_FINISH);
            mExpansionStatusCallback.put("$isExpanded", expansion);
            r.run();
        }
        if (mOnExpansionStatusListener != null) {
            mOnExpansionStatusListener.onFinish(expansion);
        }
    }

    /**
     * Only posts the request to the callback; it does not change the height.
     */
    public void requestExpansion(final boolean expansion) {
        if (mExpansionStatusCallback != null) {
            Runnable r = (Runnable) mExpansionStatusCallback.get("$runnable");
            mExpansionStatusCallback.put("$what", EXPANSION_ON_REQUEST);
            mExpansionStatusCallback.put("$isExpanded", expansion);
            r.run();
        }
    }

    /**
     * Ends a running animator first. RESIZE restores the root view to MATCH_PARENT and PAN pins it
     * to the maximum; other values are only stored.
     */
    public void setExpansionMode(int mode) {
        if (mExpansionMode == mode) {
            return;
        }
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.end();
        }
        mExpansionMode = mode;
        // With unmeasured limits the mode is stored and applied on a later layout pass.
        if (mMinHeight < 0 || mMaxHeight < 0) {
            return;
        }
        switch (mode) {
            case EXPANSION_ADJUST_RESIZE:
                if (mRootView.getLayoutParams().height != mContainer.getLayoutParams().height) {
                    mRootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mRootView.requestLayout();
                }
                break;
            case EXPANSION_ADJUST_PAN:
                if (mRootView.getLayoutParams().height != mMaxHeight) {
                    mRootView.getLayoutParams().height = mMaxHeight;
                    mRootView.requestLayout();
                }
                break;
        }
    }

    public int getExpansionMode() {
        return mExpansionMode;
    }

    public int getContainerId() {
        return mContainerId;
    }

    /**
     * When disabled, a downward fling at the minimum snaps instead of closing.
     */
    public void enableFlingToClose(boolean enabled) {
        this.mFlingToClose = enabled;
    }

    /**
     * Heights passed to onMaxHeightChanged have mFixedHeight already subtracted.
     */
    public interface OnExpansionStatusListener {
        void onStart(final boolean expansion);

        void onProgress(int percentage);

        void onFinish(final boolean expansion);

        void onClose();

        void onMaxHeightChanged(int height);
    }
}
