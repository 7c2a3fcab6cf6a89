/*
 * A two-option toggle view: a rounded track with a rounded thumb that slides between two text
 * labels and marks which option is selected. Every frame, the labels are drawn into a reused
 * offscreen bitmap twice. Text inside the thumb's rounded rectangle uses the foreground paints,
 * and text outside it uses the background paints, so a label turns two-tone while the thumb partly
 * covers it. In portrait the thumb moves along x. In landscape it moves along y and the labels are
 * rotated 270 degrees, with LEFT at the bottom. Taps, drags, setMode and both rename methods all
 * end in startSelectAnimation. Its end handler is the only code that assigns mSelectedMode and
 * fires onModeChanged or onModeChangeCancel.
 */
package com.samsung.android.scan3d.main.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.DisplayInfo;
import com.samsung.android.view.animation.SineInOut33;

public class ModeSwitch extends View {
    private final String TAG = getClass().getSimpleName();

    /**
     * NONE is the starting value of the selected mode. As a target it means no settle animation is
     * pending. Passed to startSelectAnimation, it lets the drag velocity pick the side.
     */
    public enum SIDE {
        NONE,
        LEFT,
        RIGHT
    };

    /**
     * onModeClicked fires on a down outside the thumb, on a down that interrupts a running settle,
     * and when a drag on the thumb passes the slop. The other two callbacks fire only from a
     * settle animation that was started with makeCallback true.
     */
    public interface ModeSwitchListener {
        void onModeChangeCancel();
        void onModeChanged(SIDE side);
        void onModeClicked();
    }

    /**
     * mSelectedMode is the last committed side and stays NONE until the first settle finishes.
     * mTargetMode is the side the running settle is heading to. It is reset to NONE when that
     * animation ends, and onLayout checks it first so a relayout mid-animation puts the thumb at
     * its destination.
     */
    private SIDE mSelectedMode = SIDE.NONE;
    private SIDE mTargetMode = SIDE.NONE;

    /**
     * These hold the outgoing labels only while a label crossfade runs; onDraw draws them only
     * when both are non-empty.
     */
    String prevLeftSideText = null;
    String prevRightSideText = null;

    /**
     * Field initializers run after the View super constructor, so getContext and getResources are
     * already usable here.
     */
    String LeftSideText = getContext().getString(R.string.portrait);
    String RightSideText = getContext().getString(R.string.object);

    private final float mRound = getResources().getDimension(R.dimen.mode_switch_round);
    private final float mTextSize = getResources().getDimension(R.dimen.mode_switch_text_size);

    private final float mMinMarginWidth = getResources().getDimension(R.dimen.mode_switch_margin_width);
    /**
     * mSelectedWidth is the thumb's length along its moving axis. init replaces it with the
     * landscape dimension, and every changed layout replaces it with half the view's width
     * (portrait) or height (landscape).
     */
    public float mSelectedWidth = getResources().getDimension(R.dimen.mode_switch_selected_width);
    /**
     * These are the thumb's leading-edge positions at its two ends: x in portrait, y in landscape.
     * mMaxTransX stays 0 until the first changed layout computes it.
     */
    private float mMinTransX = mMinMarginWidth;
    private float mMaxTransX = 0;

    Paint mBackgroundPaint = null;
    Paint mBackgroundTextPaint = null;
    /**
     * The Prev paints are copies of the current text paints whose alpha is faded to zero while the
     * old labels give way to new ones.
     */
    Paint mBackgroundPrevTextPaint = null;
    Paint mFouegroundPaint = null;
    Paint mForegroundTextPaint = null;
    Paint mForegroundPrevTextPaint = null;
    Path mClipPath = null;
    /**
     * Text goes into this bitmap rather than onto the view canvas so the clip and clip-out passes
     * never touch the track and thumb drawn beneath it. All three canvases wrap the same bitmap.
     * The last two are used only in landscape, each with its own rotation and clip stack.
     */
    Bitmap mTextBitmap = null;
    Canvas mTextCanvas = null;
    Canvas mTextCanvasLens = null;
    Canvas mTextCanvasApps = null;

    /**
     * These are the resting alphas that the crossfade and the no-animation rename restore; the
     * thumb paint also uses the foreground value.
     */
    private final int FOURGROUND_TEXT_ALPHA = 0xcc;
    private final int BACKGROUND_TEXT_ALPHA = 0xb3;

    /**
     * The squared slop is compared against a squared displacement, so no square root is needed.
     */
    private int mTouchSlopSquare;
    RectF mSelectedRect = null;

    private float mLastRawX = 0f, mLastRawY = 0f;
    private float mDownX;
    private float mDownY;
    /**
     * This is a smoothed velocity in pixels per second along the switch axis. Positive means
     * rightward in portrait and upward in landscape. Its sign chooses the side when a settle is
     * started with NONE.
     */
    private float mAverageVelocity = 0f;
    private long mLastEventTime = 0L;
    /**
     * isScroll becomes true once a move passes the slop along the switch axis, or when a down on
     * the thumb interrupts a running settle. It is cleared on UP and CANCEL. isTouchSwitch records
     * whether the last down landed inside the thumb.
     */
    boolean isScroll = false;
    boolean isTouchSwitch = false;
    /**
     * This flag is shared across settle animators. Cancel sets it and start clears it, so a
     * cancelled settle never commits a mode in its end handler.
     */
    boolean isCancelAnimation = false;
    boolean isLandscape = false;

    /**
     * The settle animator animates a 0 to 1 fraction of the track, where 1 is the RIGHT end.
     */
    ValueAnimator mExpandAnimator = null;

    /**
     * The label crossfade waits 350 ms. Old labels then fade out over 10 ms, and new ones fade in
     * over 10 ms after a further 50 ms. A 410 ms driver keeps redrawing throughout.
     */
    private final int ANIMATION_FIRST_DELAY = 350;
    private final int ANIMATION_SECOND_DELAY = 50;
    private final int ANIMATION_DURATION = 10;
    private final int ANIMATION_TOTAL_DURATION = 410;

    private ModeSwitchListener mListener = null;

    private Context mContext = null;

    public ModeSwitch(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public ModeSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init(context);
    }

    /**
     * Passing null is allowed, because every callback site checks mListener first.
     */
    public void setModeSwitchListener(ModeSwitchListener listener) {
        mListener = listener;
    }

    /**
     * This animates with callbacks, so the listener hears onModeChanged, or onModeChangeCancel if
     * the mode is already selected. Passing NONE lets the last drag velocity decide.
     */
    public void setMode(SIDE mode) {
        startSelectAnimation(mode, true);
    }

    /**
     * This returns the committed side, not the side an animation is heading to; it is NONE until a
     * settle has finished.
     */
    public SIDE getMode() {
        return mSelectedMode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout");
        Log.d(TAG, "left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + bottom);
        super.onLayout(changed, left, top, right, bottom);

        // Geometry is recomputed only when the bounds change, which is why mMaxTransX stays 0
        // before the first real layout.
        if (changed) {
            if (!isLandscape) {
                // The thumb is centred across the track; the cast truncates the padding to whole
                // pixels.
                int paddingVertical = (int) ((getMeasuredHeight() - getResources().getDimension(R.dimen.mode_switch_selected_height)) / 2f);
                mSelectedRect.top = paddingVertical;
                mSelectedRect.bottom = paddingVertical + getResources().getDimension(R.dimen.mode_switch_selected_height);

                mMinTransX = mMinMarginWidth;
                // Example: width 400 and margin 8 give a thumb 200 wide and mMaxTransX = 400 - 8 -
                // 200 = 192, so the thumb spans 8..208 on the left or 192..392 on the right.
                mSelectedWidth = (right - left) / 2f;
                mMaxTransX = getMeasuredWidth() - mMinMarginWidth - mSelectedWidth;

                if (mTargetMode == SIDE.LEFT) {
                    mSelectedRect.left = mMinTransX;
                    mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                } else if (mTargetMode == SIDE.RIGHT) {
                    mSelectedRect.left = mMaxTransX;
                    mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                } else {
                    // With no target, only a selected LEFT goes to the left end; RIGHT and NONE
                    // both put the thumb at the right end.
                    if (mSelectedMode == SIDE.LEFT) {
                        mSelectedRect.left = mMinTransX;
                        mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                    } else {
                        mSelectedRect.left = mMaxTransX;
                        mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                    }
                }
            } else {
                // In landscape the thumb is centred horizontally instead, and its length runs
                // along y.
                int paddingHorizontal = (int) ((getMeasuredWidth() - getResources().getDimension(R.dimen.mode_switch_selected_width_land)) / 2f);
                mSelectedRect.left = paddingHorizontal;
                mSelectedRect.right = paddingHorizontal + getResources().getDimension(R.dimen.mode_switch_selected_width_land);

                mMinTransX = mMinMarginWidth;
                mSelectedWidth = (bottom - top) / 2f;
                mMaxTransX = getMeasuredHeight() - mMinMarginWidth - mSelectedWidth;

                // The landscape axis is flipped: LEFT sits at mMaxTransX (bottom) and RIGHT at
                // mMinTransX (top). With no target and no LEFT selection, the thumb goes to the
                // top.
                if (mTargetMode == SIDE.LEFT) {
                    mSelectedRect.top = mMaxTransX;
                    mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                } else if (mTargetMode == SIDE.RIGHT) {
                    mSelectedRect.top = mMinTransX;
                    mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                } else {
                    if (mSelectedMode == SIDE.LEFT) {
                        mSelectedRect.top = mMaxTransX;
                        mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                    } else {
                        mSelectedRect.top = mMinTransX;
                        mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                    }
                }
            }
        }
    }

    /**
     * init runs only from the constructors, so the orientation chosen here holds for the life of
     * the view even if the display rotates later.
     */
    private void init(Context context) {
        Log.d(TAG, "init");
        int rotation = DisplayInfo.getDisplayMetric(context).rotation;
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.parseColor("#ffffff"));
        mBackgroundPaint.setAlpha(0x33);
        mBackgroundPaint.setAntiAlias(true);

        mFouegroundPaint = new Paint();
        mFouegroundPaint.setColor(Color.parseColor("#ffffff"));
        mFouegroundPaint.setAlpha(FOURGROUND_TEXT_ALPHA);
        mFouegroundPaint.setAntiAlias(true);

        mBackgroundTextPaint = new Paint();
        mBackgroundTextPaint.setColor(Color.parseColor("#fafafa"));
        mBackgroundTextPaint.setAlpha(BACKGROUND_TEXT_ALPHA);
        mBackgroundTextPaint.setTextAlign(Paint.Align.CENTER);
        mBackgroundTextPaint.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
        mBackgroundTextPaint.setTextSize(mTextSize);
        mBackgroundTextPaint.setAntiAlias(true);

        mForegroundTextPaint = new Paint();
        mForegroundTextPaint.setColor(Color.parseColor("#252525"));
        mForegroundTextPaint.setAlpha(FOURGROUND_TEXT_ALPHA);
        mForegroundTextPaint.setTextAlign(Paint.Align.CENTER);
        mForegroundTextPaint.setTypeface(Typeface.create("sec-roboto-light", Typeface.BOLD));
        mForegroundTextPaint.setTextSize(mTextSize);
        mForegroundTextPaint.setAntiAlias(true);

        // The copy constructor carries over colour, typeface, size and alignment, so the old
        // labels look identical to the new ones except for their animated alpha.
        mBackgroundPrevTextPaint = new Paint(mBackgroundTextPaint);
        mForegroundPrevTextPaint = new Paint(mForegroundTextPaint);

        // Unfolded foldables and tablets always use the horizontal layout, whatever the rotation.
        // Otherwise, only 90 and 270 degree rotations switch to the vertical layout.
        if (DisplayInfo.isUnfoldedFoldable(context) || DisplayInfo.isTablet()) {
            // The top of 0 is temporary; the first changed layout re-centres the rectangle.
            mSelectedRect = new RectF(mMinMarginWidth, 0f, mMinMarginWidth + mSelectedWidth, getResources().getDimension(R.dimen.mode_switch_selected_height));
            isLandscape = false;
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            mSelectedWidth = getResources().getDimension(R.dimen.mode_switch_selected_width_land);
            mSelectedRect = new RectF(mMinMarginWidth, 0f, mMinMarginWidth + mSelectedWidth, getResources().getDimension(R.dimen.mode_switch_selected_height_land));
            isLandscape = true;
        } else {
            mSelectedRect = new RectF(mMinMarginWidth, 0f, mMinMarginWidth + mSelectedWidth, getResources().getDimension(R.dimen.mode_switch_selected_height));
            isLandscape = false;
        }

        mClipPath = new Path();

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int touchSlop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
    }

    AnimatorSet mChangeModeAnimation = null;

    /**
     * This cancels any running crossfade and builds a new one. The label strings are swapped only
     * in the set's start listener, and the thumb settle starts immediately, without callbacks.
     * Cancelling first lets the old set's end handler clear the previous texts; listeners are
     * removed afterwards so the discarded set fires nothing more.
     */
    public void changeModeName(String LeftSide, String RightSide, SIDE mode) {
        Log.d(TAG, "changeModeName::" + LeftSide + ", " + RightSide + ", " + mode);

        if (mChangeModeAnimation != null && (mChangeModeAnimation.isRunning() || mChangeModeAnimation.isStarted())) {
            mChangeModeAnimation.cancel();
        }
        if (mChangeModeAnimation != null)
            mChangeModeAnimation.removeAllListeners();
        mChangeModeAnimation = new AnimatorSet();

        // ObjectAnimator reaches Paint.setAlpha through the "Alpha" property name. The fade-out
        // start values are read from the current paints now, when the animators are built.
        ObjectAnimator foreground_prev_animation = ObjectAnimator.ofInt(mForegroundPrevTextPaint, "Alpha", mForegroundTextPaint.getAlpha(), 0x0);
        foreground_prev_animation.setInterpolator(new SineInOut33());
        foreground_prev_animation.setDuration(ANIMATION_DURATION);
        ObjectAnimator background_prev_animation = ObjectAnimator.ofInt(mBackgroundPrevTextPaint, "Alpha", mBackgroundTextPaint.getAlpha(), 0x0);
        background_prev_animation.setInterpolator(new SineInOut33());
        background_prev_animation.setDuration(ANIMATION_DURATION);
        ObjectAnimator foreground_animation = ObjectAnimator.ofInt(mForegroundTextPaint, "Alpha", 0x0, FOURGROUND_TEXT_ALPHA);
        foreground_animation.setInterpolator(new SineInOut33());
        foreground_animation.setStartDelay(ANIMATION_SECOND_DELAY);
        foreground_animation.setDuration(ANIMATION_DURATION);
        ObjectAnimator background_animation = ObjectAnimator.ofInt(mBackgroundTextPaint, "Alpha", 0x0, BACKGROUND_TEXT_ALPHA);
        background_animation.setInterpolator(new SineInOut33());
        background_animation.setStartDelay(ANIMATION_SECOND_DELAY);
        background_animation.setDuration(ANIMATION_DURATION);

        // The paint animators change alpha without invalidating the view, so this driver only
        // exists to post a redraw on every frame for the full 410 ms.
        ValueAnimator total_animation = ValueAnimator.ofInt(0, ANIMATION_TOTAL_DURATION);
        total_animation.setDuration(ANIMATION_TOTAL_DURATION);
        total_animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.i(TAG, "onAnimationUpdate::" + prevLeftSideText + ", " + prevRightSideText + ", " + LeftSideText + ", " + RightSideText + ", " + animation.getAnimatedValue());
                postInvalidate();
            }
        });

        mChangeModeAnimation.playTogether(foreground_prev_animation, background_prev_animation, foreground_animation, background_animation, total_animation);
        mChangeModeAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "onAnimationStart");
                // The current labels become the previous ones. The previous paints take the alpha
                // that was visible, so the old text continues without a jump. The new labels begin
                // fully transparent.
                prevLeftSideText = LeftSideText;
                prevRightSideText = RightSideText;
                LeftSideText = LeftSide;
                RightSideText = RightSide;

                mForegroundPrevTextPaint.setAlpha(mForegroundTextPaint.getAlpha());
                mBackgroundPrevTextPaint.setAlpha(mBackgroundTextPaint.getAlpha());

                mForegroundTextPaint.setAlpha(0x0);
                mBackgroundTextPaint.setAlpha(0x0);
                postInvalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the previous texts stops onDraw from drawing them. Animator also calls
                // this end handler after a cancel.
                prevLeftSideText = null;
                prevRightSideText = null;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mChangeModeAnimation.setStartDelay(ANIMATION_FIRST_DELAY);
        mChangeModeAnimation.start();

        startSelectAnimation(mode, false);
    }

    /**
     * Listeners are removed before cancel, so the old set's start and end handlers never run. The
     * texts and alphas are set directly instead, and only the thumb still animates, without
     * callbacks.
     */
    public void changeModeName_noAnimation(String LeftSide, String RightSide, SIDE mode) {
        Log.d(TAG, "changeModeName_noAnimation::" + LeftSide + ", " + RightSide + ", " + mode);
        if (mChangeModeAnimation != null) {
            mChangeModeAnimation.removeAllListeners();
            mChangeModeAnimation.cancel();
        }
        prevLeftSideText = null;
        prevRightSideText = null;
        LeftSideText = LeftSide;
        RightSideText = RightSide;

        mForegroundTextPaint.setAlpha(FOURGROUND_TEXT_ALPHA);
        mBackgroundTextPaint.setAlpha(BACKGROUND_TEXT_ALPHA);
        postInvalidate();

        startSelectAnimation(mode, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text is centred on the axis across the switch. Example: height 40, ascent -12 and
        // descent 4 give baseY = 20 - (-8)/2 = 24. In landscape the text is rotated, so baseY is
        // computed from the width and used as an x coordinate.
        float baseY = (float) ((canvas.getHeight() / 2f) - (mBackgroundTextPaint.descent() + mBackgroundTextPaint.ascent()) / 2f);
        if (isLandscape) {
            baseY = (float) ((canvas.getWidth() / 2f) - (mBackgroundTextPaint.descent() + mBackgroundTextPaint.ascent()) / 2f);
        }
        Log.d(TAG, "onDraw");
        if (!isLandscape) {
            // The bitmap and its canvas are rebuilt only when the view canvas changes size;
            // otherwise they are reused and cleared each frame.
            if (mTextBitmap == null || mTextBitmap.getWidth() != canvas.getWidth() || mTextBitmap.getHeight() != canvas.getHeight()) {
                mTextBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }
            if (mTextCanvas == null || mTextCanvas.getWidth() != mTextBitmap.getWidth() || mTextCanvas.getHeight() != mTextBitmap.getHeight()) {
                mTextCanvas = new Canvas(mTextBitmap);
            }


            // The reused bitmap still holds the last frame, so it has to be cleared before
            // drawing.
            mTextCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            mClipPath.reset();
            // Clipping to the thumb's rounded rectangle here, and clipping it out below, splits
            // each label into a part in the foreground paint and a part in the background paint.
            mClipPath.addRoundRect(mSelectedRect, mRound, mRound, Path.Direction.CCW);
            mTextCanvas.save();
            mTextCanvas.clipPath(mClipPath);
            if (!TextUtils.isEmpty(prevLeftSideText) && !TextUtils.isEmpty(prevRightSideText)) {
                // Centre-aligned paints put each label at the middle of its half, at 25% and 75%
                // of the width.
                mTextCanvas.drawText(prevLeftSideText, (canvas.getWidth() * 1f) * 0.25f, baseY, mForegroundPrevTextPaint);
                mTextCanvas.drawText(prevRightSideText, (canvas.getWidth() * 1f) * 0.75f, baseY, mForegroundPrevTextPaint);
            }
            mTextCanvas.drawText(LeftSideText, (canvas.getWidth() * 1f) * 0.25f, baseY, mForegroundTextPaint);
            mTextCanvas.drawText(RightSideText, (canvas.getWidth() * 1f) * 0.75f, baseY, mForegroundTextPaint);
            mTextCanvas.restore();

            mTextCanvas.save();
            mTextCanvas.clipOutPath(mClipPath);
            if (!TextUtils.isEmpty(prevLeftSideText) && !TextUtils.isEmpty(prevRightSideText)) {
                mTextCanvas.drawText(prevLeftSideText, (canvas.getWidth() * 1f) * 0.25f, baseY, mBackgroundPrevTextPaint);
                mTextCanvas.drawText(prevRightSideText, (canvas.getWidth() * 1f) * 0.75f, baseY, mBackgroundPrevTextPaint);
            }
            mTextCanvas.drawText(LeftSideText, (canvas.getWidth() * 1f) * 0.25f, baseY, mBackgroundTextPaint);
            mTextCanvas.drawText(RightSideText, (canvas.getWidth() * 1f) * 0.75f, baseY, mBackgroundTextPaint);
            mTextCanvas.restore();
        } else {
            // Both landscape canvases draw into one bitmap. The first draws the LEFT label
            // anchored at 75% of the height (lower half), and the second draws the RIGHT label at
            // 25% (upper half). Each rotates 270 degrees about its own anchor.
            if (mTextBitmap == null || mTextBitmap.getWidth() != canvas.getWidth() || mTextBitmap.getHeight() != canvas.getHeight()) {
                mTextBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }
            if (mTextCanvasLens == null || mTextCanvasLens.getWidth() != mTextBitmap.getWidth() || mTextCanvasLens.getHeight() != mTextBitmap.getHeight()) {
                mTextCanvasLens = new Canvas(mTextBitmap);
            }
            if (mTextCanvasApps == null || mTextCanvasApps.getWidth() != mTextBitmap.getWidth() || mTextCanvasApps.getHeight() != mTextBitmap.getHeight()) {
                mTextCanvasApps = new Canvas(mTextBitmap);
            }

            mTextCanvasLens.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mTextCanvasApps.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            mClipPath.reset();
            mClipPath.addRoundRect(mSelectedRect, mRound, mRound, Path.Direction.CCW);
            // The save made before clipping is popped by the restores after the current labels,
            // which remove that pass's rotation and clip together.
            mTextCanvasLens.save();
            mTextCanvasLens.clipPath(mClipPath);
            mTextCanvasApps.save();
            mTextCanvasApps.clipPath(mClipPath);
            if (!TextUtils.isEmpty(prevLeftSideText) && !TextUtils.isEmpty(prevRightSideText)) {
                // keep the rotation for the previous text from adding up with the one below
                mTextCanvasLens.save();
                mTextCanvasApps.save();
                mTextCanvasLens.rotate(270f, baseY, (canvas.getHeight() * 1f) * 0.75f);
                mTextCanvasLens.drawText(prevLeftSideText, baseY, (canvas.getHeight() * 1f) * 0.75f, mForegroundPrevTextPaint);
                mTextCanvasApps.rotate(270f, baseY, (canvas.getHeight() * 1f) * 0.25f);
                mTextCanvasApps.drawText(prevRightSideText, baseY, (canvas.getHeight() * 1f) * 0.25f, mForegroundPrevTextPaint);
                mTextCanvasLens.restore();
                mTextCanvasApps.restore();
            }

            // This rotation stays in place until the following restore. That restore also drops
            // the clip, so the clip-out pass starts from an untransformed canvas.
            mTextCanvasLens.rotate(270f, baseY, (canvas.getHeight() * 1f) * 0.75f);
            mTextCanvasLens.drawText(LeftSideText, baseY, (canvas.getHeight() * 1f) * 0.75f, mForegroundTextPaint);
            mTextCanvasApps.rotate(270f, baseY, (canvas.getHeight() * 1f) * 0.25f);
            mTextCanvasApps.drawText(RightSideText, baseY, (canvas.getHeight() * 1f) * 0.25f, mForegroundTextPaint);
            mTextCanvasLens.restore();
            mTextCanvasApps.restore();

            // The same two-canvas sequence repeats with the thumb clipped out, drawing the parts
            // of the labels outside the thumb with the background paints.
            mTextCanvasLens.save();
            mTextCanvasLens.clipOutPath(mClipPath);
            mTextCanvasApps.save();
            mTextCanvasApps.clipOutPath(mClipPath);
            if (!TextUtils.isEmpty(prevLeftSideText) && !TextUtils.isEmpty(prevRightSideText)) {
                mTextCanvasLens.save();
                mTextCanvasApps.save();
                mTextCanvasLens.rotate(270f, baseY, (canvas.getHeight() * 1f) * 0.75f);
                mTextCanvasLens.drawText(prevLeftSideText, baseY, (canvas.getHeight() * 1f) * 0.75f, mBackgroundPrevTextPaint);
                mTextCanvasApps.rotate(270f, baseY, (canvas.getHeight() * 1f) * 0.25f);
                mTextCanvasApps.drawText(prevRightSideText, baseY, (canvas.getHeight() * 1f) * 0.25f, mBackgroundPrevTextPaint);
                mTextCanvasLens.restore();
                mTextCanvasApps.restore();
            }

            mTextCanvasLens.rotate(270f, baseY, (canvas.getHeight() * 1f) * 0.75f);
            mTextCanvasLens.drawText(LeftSideText, baseY, (canvas.getHeight() * 1f) * 0.75f, mBackgroundTextPaint);
            mTextCanvasApps.rotate(270f, baseY, (canvas.getHeight() * 1f) * 0.25f);
            mTextCanvasApps.drawText(RightSideText, baseY, (canvas.getHeight() * 1f) * 0.25f, mBackgroundTextPaint);
            mTextCanvasLens.restore();
            mTextCanvasApps.restore();
        }

        // Drawing order matters: the track first, then the thumb, then the text layer on top of
        // both.
        canvas.drawRoundRect(0, 0, canvas.getWidth(), canvas.getHeight(), mRound, mRound, mBackgroundPaint);
        canvas.drawRoundRect(mSelectedRect, mRound, mRound, mFouegroundPaint);
        canvas.drawBitmap(mTextBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Portrait and landscape follow the same state machine but read opposite axes.
        // ACTION_POINTER events are not handled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.w(TAG, "ACTION_DOWN::Start");
                if (!isLandscape) {
                    mLastRawX = event.getRawX();
                    mLastEventTime = event.getEventTime();
                    mAverageVelocity = 0f;
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    Log.d(TAG, "onTouchDown::" + mDownX + ", " + mDownY + ", " + event.getX() + ", " + event.getY());
                    // A down on the thumb only arms dragging, unless a settle is running. In that
                    // case the settle is cancelled where it stands and the gesture counts as a
                    // drag right away.
                    if (mSelectedRect.contains(event.getX(), event.getY())) {
                        isTouchSwitch = true;
                        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
                            Log.w(TAG, "ACTION_DOWN::Stop ExpandAnimator");
                            mExpandAnimator.cancel();

                            isScroll = true;
                            if (mListener != null)
                                mListener.onModeClicked();
                        }
                    } else {
                        isTouchSwitch = false;
                        // A down off the thumb reports a click. If a settle is running, returning
                        // false drops the rest of this gesture, so it cannot toggle again.
                        if (mListener != null)
                            mListener.onModeClicked();
                        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
                            Log.w(TAG, "ACTION_DOWN::Ignore Touch Event");
                            return false;
                        }
                    }
                } else {
                    mLastRawY = event.getRawY();
                    mLastEventTime = event.getEventTime();
                    mAverageVelocity = 0f;
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    Log.d(TAG, "onTouchDown::" + mDownX + ", " + mDownY + ", " + event.getX() + ", " + event.getY());
                    if (mSelectedRect.contains(event.getX(), event.getY())) {
                        isTouchSwitch = true;
                        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
                            Log.w(TAG, "ACTION_DOWN::Stop ExpandAnimator");
                            mExpandAnimator.cancel();

                            isScroll = true;
                            if (mListener != null)
                                mListener.onModeClicked();
                        }
                    } else {
                        isTouchSwitch = false;
                        if (mListener != null)
                            mListener.onModeClicked();
                        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
                            Log.w(TAG, "ACTION_DOWN::Ignore Touch Event");
                            return false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isLandscape) {
                    if (event.getEventTime() - mLastEventTime > 0L) {
                        // Example: moving 12 px in 16 ms gives 750 px/s. Starting from 0, the
                        // average becomes 0.75 * 0 + 0.25 * 750 = 187.5.
                        float velocityT = ((event.getRawX() - mLastRawX) / (float) (event.getEventTime() - mLastEventTime)) * 1000f;
                        mAverageVelocity = mAverageVelocity * 0.75f + velocityT * 0.25f;
                    }

                    if (!isScroll) {
                        // The int casts truncate before squaring. Example: slop 8 gives a
                        // threshold of 64, so a 9 px move (81) passes, provided the move is more
                        // horizontal than vertical.
                        if ((int)(event.getRawX() - mDownX) * (int)(event.getRawX() - mDownX) > mTouchSlopSquare && Math.abs(event.getRawX() - mDownX) > Math.abs(event.getRawY() - mDownY)) {
                            isScroll = true;
                            if (isTouchSwitch && mListener != null)
                                mListener.onModeClicked();
                        }
                    }
                    Log.d(TAG, "isScroll::" + isScroll + ", " + isTouchSwitch);

                    // dX is measured from the previous event, not from the down point. mLastRawX
                    // is updated on every move, so the first drag step does not jump by the slop
                    // already travelled.
                    float dX = event.getRawX() - mLastRawX;
                    if (isScroll && isTouchSwitch) {
                        // A step that would pass either margin snaps the thumb exactly to that end
                        // instead of overshooting.
                        if (mSelectedRect.left + dX < mMinMarginWidth) {
                            mSelectedRect.left = mMinTransX;
                            mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                        } else if (mSelectedRect.right + dX > getMeasuredWidth() - mMinMarginWidth) {
                            mSelectedRect.left = mMaxTransX;
                            mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                        } else {
                            mSelectedRect.offset(dX, 0);
                        }
                        postInvalidate();
                    }
                    mLastRawX = event.getRawX();
                    mLastEventTime = event.getEventTime();
                } else {
                    if (event.getEventTime() - mLastEventTime > 0L) {
                        // The subtraction is reversed here so that upward motion is positive;
                        // upward movement heads toward RIGHT, which is at the top.
                        float velocityT = ((mLastRawY - event.getRawY()) / (float) (event.getEventTime() - mLastEventTime)) * 1000f;
                        mAverageVelocity = mAverageVelocity * 0.75f + velocityT * 0.25f;
                    }

                    if (!isScroll) {
                        if ((int)(event.getRawY() - mDownY) * (int)(event.getRawY() - mDownY) > mTouchSlopSquare && Math.abs(event.getRawY() - mDownY) > Math.abs(event.getRawX() - mDownX)) {
                            isScroll = true;
                            if (isTouchSwitch && mListener != null)
                                mListener.onModeClicked();
                        }
                    }
                    Log.d(TAG, "isScroll::" + isScroll + ", " + isTouchSwitch);

                    float dY = event.getRawY() - mLastRawY;
                    if (isScroll && isTouchSwitch) {
                        // The vertical drag uses the same clamping against the top margin and the
                        // bottom margin.
                        if (mSelectedRect.top + dY < mMinMarginWidth) {
                            mSelectedRect.top = mMinTransX;
                            mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                        } else if (mSelectedRect.bottom + dY > getMeasuredHeight() - mMinMarginWidth) {
                            mSelectedRect.top = mMaxTransX;
                            mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                        } else {
                            mSelectedRect.offset(0, dY);
                        }
                        postInvalidate();
                    }
                    mLastRawY = event.getRawY();
                    mLastEventTime = event.getEventTime();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Three outcomes on release. With accessibility enabled, any release toggles. A
                // tap off the thumb toggles to the opposite side, and from NONE it goes to LEFT. A
                // drag on the thumb settles with NONE, so velocity picks the side. A tap on the
                // thumb without dragging, or a drag that began off it, changes nothing.
                AccessibilityManager AM = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                Log.w(TAG, "ACTION_UP::" + isScroll + ", " + AM.isEnabled());
                if (AM.isEnabled() || (!isScroll && !isTouchSwitch)) {
                    if (mSelectedMode == SIDE.LEFT) {
                        startSelectAnimation(SIDE.RIGHT, true);
                    } else {
                        startSelectAnimation(SIDE.LEFT, true);
                    }
                } else if (isScroll && isTouchSwitch) {
                    startSelectAnimation(SIDE.NONE, true);
                }
                isScroll = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.w(TAG, "ACTION_CANCEL::" + isScroll);
                // Only the drag flag is reset; no settle is started, so the thumb remains wherever
                // the drag left it.
                isScroll = false;
                break;
        }
        return true;
    }

    private void startSelectAnimation(SIDE mode, boolean makeCallback) {
        Log.d(TAG, "startSelectAnimation");
        // The cancel must come before mTargetMode is assigned below. The old animator's end
        // handler runs during cancel, resets the target to NONE, and is kept from committing by
        // isCancelAnimation.
        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
            mExpandAnimator.cancel();
        }

        // percent is the thumb's position as a fraction of the track. In landscape it is inverted,
        // so 0 is always the LEFT end and 1 the RIGHT end in both layouts.
        float percent = (mSelectedRect.left - mMinTransX) / (mMaxTransX - mMinTransX);
        if (isLandscape) {
            percent = 1 - (mSelectedRect.top - mMinTransX) / (mMaxTransX - mMinTransX);
        }
        // The duration scales with the distance left. Example: at percent 0.4, heading LEFT takes
        // 500 * 0.4 = 200 ms and heading RIGHT takes 500 * 0.6 = 300 ms; already at the end means
        // 0 ms.
        float duration = 500f;

        // With NONE, a zero or negative velocity settles LEFT; only a positive velocity settles
        // RIGHT.
        if (mode == SIDE.LEFT || (mode == SIDE.NONE && mAverageVelocity <= 0)) {
            mExpandAnimator = ValueAnimator.ofFloat(percent, 0.0f);
            duration = duration * percent;
            Log.d(TAG, "Start Animation to Lens::" + mAverageVelocity + ", ratio::" + percent + ", duration::" + duration);
            mTargetMode = SIDE.LEFT;
        } else {
            mExpandAnimator = ValueAnimator.ofFloat(percent, 1f);
            duration = duration * (1.0f - percent);
            Log.d(TAG, "Start Animation to Apps::" + mAverageVelocity + ", ratio::" + percent + ", duration::" + duration);
            mTargetMode = SIDE.RIGHT;
        }

        mExpandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction maps back to a position: measured from mMinTransX in portrait, and
                // from mMaxTransX downward in landscape, so 1 always lands on the RIGHT end.
                float ratio = (float) animation.getAnimatedValue();
                if (!isLandscape) {
                    float newTransX = mMinTransX + ((mMaxTransX - mMinTransX) * ratio);
                    mSelectedRect.left = newTransX;
                    mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                } else {
                    float newTransY = mMaxTransX - ((mMaxTransX - mMinTransX) * ratio);
                    mSelectedRect.top = newTransY;
                    mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                }
                postInvalidate();
            }
        });
        mExpandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "onAnimationStart");
                isCancelAnimation = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "onAnimationEnd::" + String.valueOf(mSelectedMode) + " mTargetMode :" + String.valueOf(mTargetMode));
                // A finished, uncancelled settle commits its target. It reports onModeChanged if
                // the side changed and onModeChangeCancel if it landed on the side already
                // selected. Paths that start a settle with makeCallback false commit silently.
                if (!isCancelAnimation) {
                    if (mTargetMode != SIDE.NONE && mSelectedMode != mTargetMode) {
                        mSelectedMode = mTargetMode;
                        if (makeCallback && mListener != null)
                            mListener.onModeChanged(mSelectedMode);
                    } else if (mTargetMode != SIDE.NONE && mSelectedMode == mTargetMode) {
                        if (makeCallback && mListener != null)
                            mListener.onModeChangeCancel();
                    }
                }
                // The target is cleared even after a cancel, so onLayout falls back to the
                // committed side.
                mTargetMode = SIDE.NONE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "onAnimationCancel");
                isCancelAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d(TAG, "onAnimationRepeat");
            }

        });

        mExpandAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.1f, 1f));
        // The cast truncates the fractional milliseconds.
        mExpandAnimator.setDuration((long) duration);
        mExpandAnimator.start();
    }

    /**
     * Only the track paint changes. Nothing here invalidates the view, so the new colour appears
     * at the next redraw.
     */
    public void setDarkSwitch(boolean isDarkSwitch) {
        Log.d(TAG, "setDarkSwitch : " + isDarkSwitch);
        if (isDarkSwitch) {
            mBackgroundPaint.setColor(Color.parseColor("#000000"));
            mBackgroundPaint.setAlpha(0x2d);
        } else {
            mBackgroundPaint.setColor(Color.parseColor("#ffffff"));
            mBackgroundPaint.setAlpha(0x33);
        }
    }
}
