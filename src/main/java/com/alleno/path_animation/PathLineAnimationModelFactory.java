/*
 * Supplies per-line animation settings (interpolator, duration, delay, repeat mode, repeat count,
 * direction and start point) through a PathAnimatorListener. Each listener getter reads the line
 * index from its per-line array when that array is non-null and long enough, and otherwise returns
 * the shared default field. Each default setter nulls its matching array, so per-line arrays must
 * be set after defaults or they are lost. newInstance only constructs the object, leaving the
 * field initializers as the defaults and every array null. All setters return this so calls can be
 * chained.
 */
package com.alleno.path_animation;

import android.animation.TimeInterpolator;

public class PathLineAnimationModelFactory {

    /**
     * Fallbacks used whenever a line has no entry in the matching array; they hold these values
     * until a default setter changes them.
     */
    int defaultDuration = 300;
    int defaultDelay = 0;
    int defaultDirection = 1;
    int defaultStartPoint = 0;
    int defaultRepeatMode = 1;
    int defaultRepeatCount = 0;
    /**
     * With no interpolator array and this left null, getInterpolator returns null for every line.
     */
    TimeInterpolator defaultInterpolator = null;
    /**
     * Per-line overrides indexed by line number; entry i applies to line i, and lines at or past
     * the array length use the default.
     */
    int[] mDuration;
    int[] mDelay;
    int[] mDirection;
    int[] mStartPoint;
    int[] mRepeatMode;
    int[] mRepeatCount;
    TimeInterpolator[] mInterpolator;

    public static PathLineAnimationModelFactory newInstance() {
        PathLineAnimationModelFactory factory = new PathLineAnimationModelFactory();
        return factory;
    }


    PathAnimatorListener animatorListener = new PathAnimatorListener() {

        @Override
        public TimeInterpolator getInterpolator(int line) {
            if (mInterpolator != null && mInterpolator.length > line) {
                return mInterpolator[line];
            } else {
                return defaultInterpolator;
            }
        }

        // The stored int is widened to long here; getDelay does the same.
        @Override
        public long getDuration(int line) {
            if (mDuration != null && mDuration.length > line) {
                return mDuration[line];
            } else {
                return defaultDuration;
            }
        }

        @Override
        public long getDelay(int line) {
            if (mDelay != null && mDelay.length > line) {
                return mDelay[line];
            } else {
                return defaultDelay;
            }
        }

        // The stored value is returned unchanged, with no check that it is a valid repeat mode.
        @Override
        public int getRepeatMode(int line) {
            if (mRepeatMode != null && mRepeatMode.length > line) {
                return mRepeatMode[line];
            } else {
                return defaultRepeatMode;
            }
        }

        @Override
        public int getRepeatCount(int line) {
            if (mRepeatCount != null && mRepeatCount.length > line) {
                return mRepeatCount[line];
            } else {
                return defaultRepeatCount;
            }
        }

        @Override
        public int getDirection(int line) {
            if (mDirection != null && mDirection.length > line) {
                return mDirection[line];
            } else {
                return defaultDirection;
            }
        }

        @Override
        public int getStartPoint(int line) {
            if (mStartPoint != null && mStartPoint.length > line) {
                return mStartPoint[line];
            } else {
                return defaultStartPoint;
            }
        }
    };

    public int[] getDuration() {
        return mDuration;
    }

    /**
     * The array is stored by reference, so later changes to the caller's array are seen by the
     * listener.
     */
    public PathLineAnimationModelFactory setDuration(int[] duration) {
        mDuration = duration;
        return this;
    }

    public int[] getDelay() {
        return mDelay;
    }

    public PathLineAnimationModelFactory setDelay(int[] delay) {
        mDelay = delay;
        return this;
    }

    public int[] getDirection() {
        return mDirection;
    }

    public PathLineAnimationModelFactory setDirection(int[] direction) {
        mDirection = direction;
        return this;
    }

    public int[] getStartPoint() {
        return mStartPoint;
    }

    public PathLineAnimationModelFactory setStartPoint(int[] startPoint) {
        mStartPoint = startPoint;
        return this;
    }

    public int[] getRepeatMode() {
        return mRepeatMode;
    }

    public PathLineAnimationModelFactory setRepeatMode(int[] repeatMode) {
        mRepeatMode = repeatMode;
        return this;
    }

    public int[] getRepeatCount() {
        return mRepeatCount;
    }

    public PathLineAnimationModelFactory setRepeatCount(int[] repeatCount) {
        mRepeatCount = repeatCount;
        return this;
    }

    public TimeInterpolator[] getInterpolator() {
        return mInterpolator;
    }

    /**
     * Entries may be null, and a null entry is returned as is rather than replaced by the default.
     */
    public PathLineAnimationModelFactory setInterpolator(TimeInterpolator[] interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    public PathAnimatorListener getAnimatorListener() {
        return animatorListener;
    }

    /**
     * A replacement listener stops the arrays and defaults in this object from being read through
     * getAnimatorListener.
     */
    public PathLineAnimationModelFactory setAnimatorListener(PathAnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
        return this;
    }


    public int getDefaultDuration() {
        return defaultDuration;
    }

    /**
     * Nulling mDuration makes the new default cover all lines; a duration array set before this
     * call is discarded.
     */
    public PathLineAnimationModelFactory setDefaultDuration(int defaultDuration) {
        mDuration = null;
        this.defaultDuration = defaultDuration;
        return this;
    }

    public int getDefaultDelay() {
        return defaultDelay;
    }

    /**
     * Same clearing rule as setDefaultDuration, for delays.
     */
    public PathLineAnimationModelFactory setDefaultDelay(int defaultDelay) {
        mDelay = null;
        this.defaultDelay = defaultDelay;
        return this;
    }

    public int getDefaultDirection() {
        return defaultDirection;
    }

    /**
     * Same clearing rule, for directions.
     */
    public PathLineAnimationModelFactory setDefaultDirection(int defaultDirection) {
        mDirection = null;
        this.defaultDirection = defaultDirection;
        return this;
    }

    public int getDefaultStartPoint() {
        return defaultStartPoint;
    }

    /**
     * Same clearing rule, for start points.
     */
    public PathLineAnimationModelFactory setDefaultStartPoint(int defaultStartPoint) {
        mStartPoint = null;
        this.defaultStartPoint = defaultStartPoint;
        return this;
    }

    public int getDefaultRepeatMode() {
        return defaultRepeatMode;
    }

    /**
     * Same clearing rule, for repeat modes.
     */
    public PathLineAnimationModelFactory setDefaultRepeatMode(int defaultRepeatMode) {
        mRepeatMode = null;
        this.defaultRepeatMode = defaultRepeatMode;
        return this;
    }

    public int getDefaultRepeatCount() {
        return defaultRepeatCount;
    }

    /**
     * Same clearing rule, for repeat counts.
     */
    public PathLineAnimationModelFactory setDefaultRepeatCount(int defaultRepeatCount) {
        mRepeatCount = null;
        this.defaultRepeatCount = defaultRepeatCount;
        return this;
    }

    public TimeInterpolator getDefaultInterpolator() {
        return defaultInterpolator;
    }

    /**
     * Clears mInterpolator too, so a null default here means every line then gets a null
     * interpolator.
     */
    public PathLineAnimationModelFactory setDefaultInterpolator(TimeInterpolator defaultInterpolator) {
        mInterpolator = null;
        this.defaultInterpolator = defaultInterpolator;
        return this;
    }
}
