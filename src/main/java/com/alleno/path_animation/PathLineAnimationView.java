/*
 * Draws the paths of an SVG raw resource inside an ImageView as lines that are traced over time,
 * forward or in reverse. setSVG loads the resource through SvgHelper. Once the view has a nonzero
 * size, initData scales the paths to the padded content area and records each path's length in a
 * PathLineAnimatorModel. start and reverse go through runAnimation, which waits for loading if
 * needed, rebuilds one ValueAnimator per path in a fresh AnimatorSet with timing from the
 * PathAnimatorListener and line style from the PathListener, and starts the set. Each animator
 * writes its model's percent and invalidates, and onDraw turns percent, startPoint and direction
 * into dash patterns that reveal part of each path.
 */
package com.alleno.path_animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PathLineAnimationView extends ImageView implements View.OnAttachStateChangeListener {

    Context context;
    /**
     * paint keeps a DashPathEffect after any partial draw, because renderDash leaves it set;
     * simplePaint never gets an effect and is used to draw finished paths solid.
     */
    Paint paint, simplePaint;

    /**
     * haveLoaded becomes true once initData has built dataArray for the current SVG; setSVG clears
     * it, and onDraw and runAnimation do nothing useful until it is set again.
     */
    boolean haveLoaded = false;
    boolean haveSVG = false;
    boolean haveSize = false;
    /**
     * needStart records a start or reverse requested before loading, so initData can run it as
     * soon as the paths are ready.
     */
    boolean needStart = false;
    boolean isReverse = false;
    /**
     * isFinished is false from the set's start callback until its end callback; runAnimation
     * cancels the old set while it is false.
     */
    boolean isFinished = true;
    /**
     * startDelay applies to the whole AnimatorSet and comes before each path's own delay.
     */
    long startDelay = 0;
    public boolean needDebug = false;

    /**
     * One model per SVG path, at the same index as in mPaths; that index is what the timing and
     * style callbacks receive.
     */
    private List<PathLineAnimatorModel> dataArray;
    private List<SvgHelper.SvgPath> mPaths;

    private List<Animator> mAnimators;
    private List<Animator.AnimatorListener> mAnimatorListeners;
    private List<Animator.AnimatorListener> mReverseAnimatorListeners;
    /**
     * selfListener is the listener on set that forwards its events to the view's forward or
     * reverse listener lists.
     */
    Animator.AnimatorListener selfListener;

    int width, height;
    int paddingLeft, paddingRight, paddingTop, paddingBottom;
    private AnimatorSet set;
    private SvgHelper mSvg;
    Paint pathPaint = new Paint();

    /**
     * animatorListener supplies per-path timing for forward runs and reverseAnimatorListener for
     * reverse runs; listener supplies per-path width, color and cap. Each of them is optional.
     */
    PathAnimatorListener animatorListener;
    PathAnimatorListener reverseAnimatorListener;
    PathListener listener;

    public PathLineAnimationView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PathLineAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PathLineAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        // The attach-state listener is registered only on API 12 and later, so on older platforms
        // detaching the view does not cancel the animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            addOnAttachStateChangeListener(this);
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        isReverse = false;

        mReverseAnimatorListeners = new ArrayList<Animator.AnimatorListener>();
        mAnimatorListeners = new ArrayList<Animator.AnimatorListener>();
        mPaths = new ArrayList<>();
        dataArray = new ArrayList<PathLineAnimatorModel>();
        mAnimators = new ArrayList<Animator>();

        // The dash interval arrays are allocated once here and refilled in onDraw for every path.
        pattern2 = new float[2];
        pattern4 = new float[4];

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        simplePaint = new Paint();
        simplePaint.setAntiAlias(true);
        simplePaint.setStrokeCap(Paint.Cap.ROUND);
        simplePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Replaces all listeners on the current set with a fresh forwarding listener; set must already
     * exist, which is why runAnimation calls resetAnimator first.
     */
    public void resetListener() {
        set.removeAllListeners();
        final boolean reverseRun = isReverse;
        selfListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (needDebug)
                    Log.d("log", "onAnimationStart");
                isFinished = false;
                // The forward or reverse list is picked from isReverse when the run began,
                // not when the callback fires.
                if (reverseRun) {
                    for (int i = 0; i < mReverseAnimatorListeners.size(); i++) {
                        mReverseAnimatorListeners.get(i).onAnimationStart(animation);
                    }
                } else {
                    for (int i = 0; i < mAnimatorListeners.size(); i++) {
                        mAnimatorListeners.get(i).onAnimationStart(animation);
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (needDebug)
                    Log.d("log", "onAnimationEnd");
                // The Android animator framework also calls onAnimationEnd after
                // onAnimationCancel, so a cancelled run ends here too and both flags are marked
                // finished.
                isFinished = true;
                isFinishedSingleAnimation = true;
                if (reverseRun) {
                    for (int i = 0; i < mReverseAnimatorListeners.size(); i++) {
                        mReverseAnimatorListeners.get(i).onAnimationEnd(animation);
                    }
                } else {
                    for (int i = 0; i < mAnimatorListeners.size(); i++) {
                        mAnimatorListeners.get(i).onAnimationEnd(animation);
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (needDebug)
                    Log.d("log", "onAnimationCancel");
                if (reverseRun) {
                    for (int i = 0; i < mReverseAnimatorListeners.size(); i++) {
                        mReverseAnimatorListeners.get(i).onAnimationCancel(animation);
                    }
                } else {
                    for (int i = 0; i < mAnimatorListeners.size(); i++) {
                        mAnimatorListeners.get(i).onAnimationCancel(animation);
                    }

                }
            }
        };
        set.addListener(selfListener);
    }

    /**
     * Listeners added here hear only forward runs; reverse runs are forwarded to
     * mReverseAnimatorListeners instead.
     */
    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListeners.add(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListeners.remove(listener);
    }

    public void addReverseAnimatorListener(Animator.AnimatorListener listener) {
        mReverseAnimatorListeners.add(listener);
    }

    public void removeReverseAnimatorListener(Animator.AnimatorListener listener) {
        mReverseAnimatorListeners.remove(listener);
    }

    public void setOnPathAnimatorListener(PathAnimatorListener listener) {
        animatorListener = listener;
    }

    public void setOnReversePathAnimatorListener(PathAnimatorListener listener) {
        reverseAnimatorListener = listener;
    }

    public void setOnPathListener(PathListener listener) {
        this.listener = listener;
    }

    public void setSVG(int rawId) {
        if (needDebug)
            Log.d("log", "setSVG");
        // Clearing haveLoaded forces initData to rebuild the models; if the view has no size yet,
        // initData returns and onSizeChanged builds them later.
        haveLoaded = false;
        mPaths.clear();
        haveSVG = true;
        mSvg = new SvgHelper(pathPaint);
        mSvg.load(context, rawId);
        initData();
    }

    public void start() {
        if (needDebug)
            Log.d("log", "start-" + haveLoaded);
        isReverse = false;
        startDelay = 0;
        runAnimation();
    }

    public void start(long startDelay) {
        if (needDebug)
            Log.d("log", "start delay-" + haveLoaded);
        isReverse = false;
        this.startDelay = startDelay;
        runAnimation();
    }

    /**
     * Jumps the current set to its final values; any exception thrown by the set is swallowed.
     */
    public void end() {
        if (set != null) {

            try {

                set.end();

            } catch (Exception e) {
            }
        }
    }

    /**
     * AnimatorSet pause and resume need API 19. Calling these on an older platform does nothing.
     */
    @TargetApi(19)
    public void pause() {
        if (set != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (needDebug)
                Log.d("log", "pause-" + set.isRunning());
            try {

                set.pause();

            } catch (Exception e) {
            }
        }
    }

    @TargetApi(19)
    public void resume() {
        if (set != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (needDebug)
                Log.d("log", "resume-" + set.isPaused());
            try {

                set.resume();

            } catch (Exception e) {
            }
        }
    }

    /**
     * In a reverse run, resetProgress sets every percent to 1 and the update listeners drive it
     * back down to 0.
     */
    public void reverse() {
        isReverse = true;
        startDelay = 0;
        runAnimation();
    }

    public void reverse(long startDelay) {
        isReverse = true;
        this.startDelay = startDelay;
        runAnimation();
    }

    private void runAnimation() {
        // Before loading, only needStart is set; the direction and delay stored now are used when
        // initData later runs the animation.
        if (!haveLoaded) {
            needStart = true;
            return;
        }
        try {

            // A run still in progress is cancelled before its set is replaced, so its animators
            // stop writing percent.
            if (!isFinished)
                set.cancel();
        } catch (Exception e) {
        }
        isFinishedSingleAnimation = false;
        // Order matters here: progress is reset first, resetAnimator creates the set that
        // resetListener and the calls after it need, and line styles are read before the first
        // frame.
        resetProgress();
        resetAnimator();
        invalidateLineListenerValue();
        resetListener();
        set.setStartDelay(startDelay);
        set.start();
    }

    /**
     * Stops the set where it is and redraws the view with whatever state the cancel left;
     * exceptions are swallowed.
     */
    public void cancel() {
        if (set != null) {

            if (needDebug)
                Log.d("log", "cancel = " + isFinished);
            try {

                set.cancel();

            } catch (Exception e) {
            }
        }
        invalidate();
    }

    /**
     * Starting values depend on isReverse, so the direction must be set before this is called.
     */
    public void resetProgress() {
        for (int i = 0; i < dataArray.size(); i++) {
            PathLineAnimatorModel aModel = dataArray.get(i);
            if (!isReverse) {
                aModel.percent = 0;
            } else {
                aModel.percent = 1;
            }
        }
        invalidate();
    }

    public void initData() {
        // The size is read from the view only while width is still 0. After that the stored width
        // and height are kept until onSizeChanged updates them.
        if (width == 0) {
            width = getWidth();
            height = getHeight();
        }
        // Loading waits for a nonzero size and an SVG; once haveLoaded is true, later calls,
        // including those from onSizeChanged, return early until setSVG clears it.
        if (width == 0 || height == 0) {
            return;
        }

        if (!haveSVG) {
            return;
        }

        if (haveLoaded)
            return;

        try {
            PathMeasure pathMeasure;
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();

            mPaths.clear();
            // Paths are scaled to the area inside the padding, and onDraw translates by the left
            // and top padding to match; a 300x200 view with 10 padding on every side yields a
            // 280x180 viewport.
            mPaths.addAll(mSvg.getPathsForViewport(width - paddingLeft - paddingRight, height
                    - paddingBottom - paddingTop));
            dataArray.clear();

            pathMeasure = new PathMeasure();
            for (int i = 0; i < mPaths.size(); i++) {
                PathLineAnimatorModel aModel = new PathLineAnimatorModel();
                aModel.position = i;

                SvgHelper.SvgPath aPath = mPaths.get(i);
                // Length is measured along the open path and becomes the unit for every dash
                // interval in onDraw.
                pathMeasure.setPath(aPath.path, false);
                float mSegLength = pathMeasure.getLength();
                aModel.path = aPath.path;
                aModel.length = mSegLength;

                aModel.isInitialized = true;
                dataArray.add(aModel);
            }
            haveLoaded = true;

            // A start requested before loading runs now, with the direction and delay stored at
            // that request.
            if (needStart) {
                needStart = false;
                runAnimation();
            }
        } catch (Exception e) {
            // A failure is logged and swallowed; if it happens before haveLoaded is set, the view
            // stays unloaded.
            Log.d("log", "e = " + e.toString());
        }
    }

    private void resetAnimator() {
        mAnimators.clear();
        // This extra animator has no listener and the default duration, but it keeps the set
        // non-empty, so the set still starts and ends and fires the view's listeners even when the
        // SVG has no paths.
        ValueAnimator aValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimators.add(aValueAnimator);
        for (int i = 0; i < dataArray.size(); i++) {

            final PathLineAnimatorModel aModel = dataArray.get(i);
            aModel.animator = ValueAnimator.ofFloat(0f, 1f);
            aModel.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) (animation.getAnimatedValue())).floatValue();
                    // In reverse the same 0 to 1 value is flipped, so percent runs from 1 down to
                    // 0.
                    if (isReverse) {
                        aModel.percent = 1 - value;
                    } else {
                        aModel.percent = value;
                    }
                    invalidate();
                }
            });

            if (isReverse) {
                if (reverseAnimatorListener != null) {
                    aModel.interpolator = reverseAnimatorListener.getInterpolator(i);
                    aModel.duration = reverseAnimatorListener.getDuration(i);
                    aModel.delay = reverseAnimatorListener.getDelay(i);
                    aModel.direction = reverseAnimatorListener.getDirection(i);
                    aModel.startPoint = reverseAnimatorListener.getStartPoint(i);
                    aModel.repeatMode = reverseAnimatorListener.getRepeatMode(i);
                    aModel.repeatCount = reverseAnimatorListener.getRepeatCount(i);
                } else {
                    // Without a timing listener, each path takes 1000 ms with no delay, and its
                    // interpolator, direction, startPoint and repeat fields keep whatever values
                    // the model already holds.
                    aModel.duration = 1000;
                    aModel.delay = 0;
                }
            } else {
                if (animatorListener != null) {
                    aModel.interpolator = animatorListener.getInterpolator(i);
                    aModel.duration = animatorListener.getDuration(i);
                    aModel.delay = animatorListener.getDelay(i);
                    aModel.direction = animatorListener.getDirection(i);
                    aModel.startPoint = animatorListener.getStartPoint(i);
                    aModel.repeatMode = animatorListener.getRepeatMode(i);
                    aModel.repeatCount = animatorListener.getRepeatCount(i);
                } else {
                    aModel.duration = 1000;
                    aModel.delay = 0;
                }
            }
            aModel.animator.setDuration(aModel.duration);
            aModel.animator.setStartDelay(aModel.delay);
            if (aModel.interpolator != null) {
                aModel.animator.setInterpolator(aModel.interpolator);
            }
            // A repeatMode of 0 leaves the animator's repeat settings at their defaults and
            // ignores repeatCount.
            if (aModel.repeatMode != 0) {
                aModel.animator.setRepeatMode(aModel.repeatMode);
                aModel.animator.setRepeatCount(aModel.repeatCount);
            }

            mAnimators.add(aModel.animator);
        }
        set = new AnimatorSet();
        // All path animators start together and each waits its own delay; the set ends when the
        // last of them ends.
        set.playTogether(mAnimators);

        // resetListener, called right after this in runAnimation, removes this listener and adds
        // one bound to the new run's direction.
        set.addListener(selfListener);
    }

    public void invalidateLineListenerValue() {
        // Without a PathListener, the models keep their earlier width, color and cap.
        for (int i = 0; i < dataArray.size(); i++) {
            PathLineAnimatorModel aModel = dataArray.get(i);
            if (listener != null) {
                aModel.lineWidth = listener.getLineWidth(i);
                aModel.lineColor = listener.getLineColor(i);
                aModel.lineCap = listener.getLineCapStyle(i);
            }
        }
    }

    /**
     * In single-animation mode, once the set has ended, onDraw stops dashing: forward runs show
     * every path whole and reverse runs show nothing.
     */
    boolean isSingleAnimation = true;
    boolean isFinishedSingleAnimation = false;

    public void setSingleAnimation(boolean isSingleAnimation) {
        this.isSingleAnimation = isSingleAnimation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!haveLoaded) {
            return;
        }
        PathLineAnimatorModel aModel;
        int oldState = canvas.save();
        // Paths are in content-area coordinates, so the canvas is shifted by the left and top
        // padding and restored after the loop.
        canvas.translate(paddingLeft, paddingTop);

        for (int i = 0; i < dataArray.size(); i++) {
            aModel = dataArray.get(i);
            if (isSingleAnimation) {
                if (isFinishedSingleAnimation) {
                    // once finished, forward paths are drawn whole without dashing
                    if (!isReverse) {
                        simplePaint.setColor(aModel.lineColor);
                        simplePaint.setStrokeWidth(aModel.lineWidth);
                        simplePaint.setStrokeCap(aModel.lineCap);

                        canvas.drawPath(aModel.path, simplePaint);
                    }
                    continue;
                }
            }
            if (aModel.percent == 0)
                continue;
            if (aModel.path == null)
                continue;

            float mSegLength = aModel.length;

            paint.setColor(aModel.lineColor);
            paint.setStrokeWidth(aModel.lineWidth);
            paint.setStrokeCap(aModel.lineCap);

            // Direction 1 grows the visible part forward from startPoint and wraps past the end to
            // the start of the path. With length 100, startPoint 30 and percent 0.9, seg is 90:
            // the first pattern shows 30 to 100, then seg2 is 20, so the second shows 0 to 20, 90
            // units in all.
            if (aModel.direction == 1) {
                float seg = aModel.percent * mSegLength;
                float seg2 = seg + aModel.startPoint - mSegLength;

                pattern4[0] = 0;
                pattern4[1] = aModel.startPoint;
                pattern4[2] = seg;
                pattern4[3] = mSegLength;

                renderDash(canvas, aModel.path, pattern4, 0.0f);
                if (seg2 > 0) {
                    pattern2[0] = seg2;
                    pattern2[1] = mSegLength;
                    renderDash(canvas, aModel.path, pattern2, 0.0f);
                }
            } else {
                // Any other direction grows backward from startPoint and wraps around to the end.
                // With length 100, startPoint 30 and percent 0.5, seg is 50: the first pattern,
                // shifted by phase 100, shows 0 to 30, and because seg is at least startPoint the
                // second shows the 20 units from 80 to 100.
                float rate = aModel.percent;
                float seg = rate * mSegLength;
                if (aModel.startPoint > 0) {
                    pattern4[0] = 0;
                    pattern4[1] = mSegLength + aModel.startPoint - seg;
                    pattern4[2] = seg;
                    pattern4[3] = mSegLength;

                    renderDash(canvas, aModel.path, pattern4, mSegLength);
                }

                // The second pattern's period is four lengths plus startPoint, so its phase
                // reduces to length plus seg; the path stays off until length plus startPoint
                // minus seg and is drawn from there to its end.
                if (seg >= aModel.startPoint) {
                    pattern4[0] = mSegLength + aModel.startPoint;
                    pattern4[1] = mSegLength;
                    pattern4[2] = mSegLength;
                    pattern4[3] = mSegLength;

                    renderDash(canvas, aModel.path, pattern4, mSegLength * 5 + seg
                            + aModel.startPoint);
                }
            }
        }
        canvas.restoreToCount(oldState);
    }

    float[] pattern2;
    float[] pattern4;

    /**
     * Builds a new DashPathEffect for each call from the current interval values; it stays on
     * paint until the next call replaces it.
     */
    private void renderDash(Canvas canvas, Path path, float[] intervals, float phase) {
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, phase);
        paint.setPathEffect(dashPathEffect);
        canvas.drawPath(path, paint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        if (needDebug)
            Log.d("log", "onSaveInstanceState - view");
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (needDebug)
            Log.d("log", "onRestoreInstanceState - view");
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (needDebug)
            Log.d("log", "onSizeChanged - view");
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored so the stored size stays usable; a nonzero size may complete a
        // pending load and start a deferred run.
        if (w != 0 && h != 0) {
            haveSize = true;
            width = w;
            height = h;
            initData();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (needDebug)
            Log.d("log", "onViewAttachedToWindow - view");
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (needDebug)
            Log.d("log", "onViewDetachedFromWindow - view");
        cancel();
    }

}
