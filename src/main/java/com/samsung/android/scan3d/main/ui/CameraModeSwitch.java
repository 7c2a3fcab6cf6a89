/*
 * A two-choice switch view draws a rounded track with a rounded thumb (mSelectedRect) over two
 * text labels, and the user taps or drags the thumb to choose LEFT or RIGHT. init fixes the
 * orientation once, and onLayout sets the thumb size and its travel range mMinTransX..mMaxTransX
 * along the long axis. When isLandscape is set, the track runs vertically, with LEFT at the
 * bottom, and the labels are drawn rotated. onTouchEvent moves the thumb and keeps a smoothed
 * velocity, then startSelectAnimation slides the thumb to one end, commits mSelectedMode and
 * reports through CameraModeSwitchListener. onDraw renders the labels into an offscreen bitmap,
 * dark inside the thumb and light outside it, and changeModeName cross-fades old label texts into
 * new ones while the thumb moves.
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

public class CameraModeSwitch extends View {
    private final String TAG = getClass().getSimpleName();

    /**
     * NONE as a current mode means nothing is committed yet; as a target for startSelectAnimation
     * it lets the release velocity pick the side.
     */
    public enum SIDE {
        NONE, LEFT, RIGHT,
    }

    private Context mContext;
    /**
     * The committed mode, returned by getMode; it changes only in the end callback of a select
     * animation that was not cancelled.
     */
    private SIDE mSelectedMode = SIDE.NONE;
    /**
     * The end that the running select animation is heading to; onLayout prefers it over
     * mSelectedMode, and the end callback resets it to NONE.
     */
    private SIDE mTargetMode = SIDE.NONE;

    /**
     * Non-null only between the start and end of a label cross-fade; onDraw draws the old texts
     * only when both are non-empty.
     */
    String prevLeftSideText = null;
    String prevRightSideText = null;
    String LeftSideText = getContext().getString(R.string.camera_photo);
    String RightSideText = getContext().getString(R.string.camera_video);
    /**
     * Resource dimensions are read at construction; mSelectedWidth is later replaced by onLayout
     * with half of the view's long side.
     */
    private final float mRound = getResources().getDimension(R.dimen.mode_switch_round);
    private final float mTextSize = getResources().getDimension(R.dimen.mode_switch_text_size);
    private final float mMinMarginWidth = getResources().getDimension(R.dimen.mode_switch_margin_width);
    public float mSelectedWidth = getResources().getDimension(R.dimen.mode_switch_selected_width);
    /**
     * Thumb travel range along the main axis; mMaxTransX stays 0 until the first changed layout
     * computes it.
     */
    private float mMinTransX = mMinMarginWidth;
    private float mMaxTransX = 0;

    Paint mBackgroundPaint = null;
    Paint mBackgroundTextPaint = null;
    Paint mBackgroundPrevTextPaint = null;
    /**
     * Fills the thumb; its alpha matches the foreground text alpha, 204 of 255.
     */
    Paint mFouegroundPaint = null;
    Paint mForegroundTextPaint = null;
    Paint mForegroundPrevTextPaint = null;

    /**
     * Rebuilt on every draw from mSelectedRect so the text clipping follows the thumb as it moves.
     */
    Path mClipPath = null;
    /**
     * Offscreen layer holding the labels, drawn over the track and thumb at the end of onDraw.
     */
    Bitmap mTextBitmap = null;
    Canvas mTextCanvas = null;
    /**
     * Both canvases wrap the same bitmap, so each can hold its own rotation about its own label
     * anchor.
     */
    Canvas mTextCanvasLens = null;
    Canvas mTextCanvasApps = null;
    RectF mSelectedRect = null;
    /**
     * 204 is 80% and 179 about 70% of full alpha; the label fade-ins in changeModeName end at
     * these values.
     */
    private final int FOURGROUND_TEXT_ALPHA = 204;
    private final int BACKGROUND_TEXT_ALPHA = 179;

    /**
     * The previous event's raw position and time, used to turn each move into a velocity sample.
     */
    private float mLastRawX = 0, mLastRawY = 0;
    /**
     * Smoothed release velocity in pixels per second; its sign decides the side when the target is
     * NONE.
     */
    private float mAverageVelocity = 0;
    private long mLastEventTime = 0;
    /**
     * isScroll becomes true once a drag passes the touch slop along the main axis; isTouchSwitch
     * records whether the down landed on the thumb.
     */
    boolean isScroll = false;
    boolean isTouchSwitch = false;
    /**
     * Set by the select animator's cancel callback so its end callback does not commit the target.
     */
    boolean isCancelAnimation = false;
    boolean isLandscape = false;
    ValueAnimator mExpandAnimator = null;

    /**
     * changeModeName waits 350 ms, then the new labels fade in 50 ms after the old ones begin
     * fading; the redraw driver runs for the full 410 ms.
     */
    private final int ANIMATION_FIRST_DELAY = 350;
    private final int ANIMATION_SECOND_DELAY = 50;
    private final int ANIMATION_DURATION = 10;
    private final int ANIMATION_TOTAL_DURATION = ANIMATION_FIRST_DELAY + ANIMATION_SECOND_DELAY + ANIMATION_DURATION;

    public interface CameraModeSwitchListener {
        void onModeChanged(SIDE newMode);
        void onModeChangeNotify(boolean start);
    }
    private CameraModeSwitchListener mListener = null;
    AnimatorSet mChangeModeAnimation = null;

    /**
     * Holds the squared touch slop after init, so drag distances can be compared without a square
     * root (a slop of 8 px gives 64).
     */
    private int mTouchSlopSquare;
    private float mDownX, mDownY;

    /**
     * Must be set before setMode or any touch, because startSelectAnimation calls
     * onModeChangeNotify on it without a null check.
     */
    public void setCameraModeSwitchListener(CameraModeSwitchListener listener) {
        this.mListener = listener;
    }

    /**
     * Animates with callback true, so a completed change ends with onModeChanged; passing NONE
     * lets the last drag velocity pick the side.
     */
    public void setMode(SIDE mode) {
        startSelectAnimation(mode, true);
    }

    public SIDE getMode() {return mSelectedMode;}

    public CameraModeSwitch(Context context) {
        super(context);
        mContext = context;
        init(mContext);
    }

    public CameraModeSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(mContext);
    }

    /**
     * Runs only when the bounds changed. It sizes the thumb to half the long side and centres it
     * across the short side. It also recomputes the travel range and snaps the thumb to the end
     * for the target mode, or for the selected mode if no target is set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout");
        Log.d(TAG, "left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + bottom);
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // A wider-than-tall view is laid out horizontally; for example, width 400 and margin 8
            // give a thumb width of 200 and mMaxTransX of 192, so the right edge lands at 392.
            if ((right - left) > (bottom - top)) {
                // Centres the thumb vertically by splitting the leftover height equally above and
                // below it.
                int offset_y = (int) ((getMeasuredHeight() - getResources().getDimension(R.dimen.mode_switch_selected_height)) / 2.0);
                mSelectedRect.top = offset_y;
                mSelectedRect.bottom = mSelectedRect.top + getResources().getDimension(R.dimen.mode_switch_selected_height);
                mMinTransX = mMinMarginWidth;
                mSelectedWidth = (right - left) / 2.0f;
                mMaxTransX = getMeasuredWidth() - mMinMarginWidth - mSelectedWidth;
                // Using the target first means a relayout during a select animation puts the thumb
                // at its destination rather than its old end.
                if (mTargetMode == SIDE.LEFT) {
                    mSelectedRect.left = mMinTransX;
                    mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                } else if (mTargetMode == SIDE.RIGHT) {
                    mSelectedRect.left = mMaxTransX;
                    mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                } else {
                    // Both RIGHT and NONE fall into the else branch, so before any selection the
                    // thumb rests at the right end.
                    if (mSelectedMode == SIDE.LEFT) {
                        mSelectedRect.left = mMinTransX;
                        mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                    } else {
                        mSelectedRect.left = mMaxTransX;
                        mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                    }
                }
            } else {
                // Vertical track: the thumb is centred across the width and travels along the
                // height.
                int offset_x = (int) ((getMeasuredWidth() - getResources().getDimension(R.dimen.mode_switch_selected_width_land)) / 2.0);
                mSelectedRect.left = offset_x;
                mSelectedRect.right = mSelectedRect.left + getResources().getDimension(R.dimen.mode_switch_selected_width_land);
                mMinTransX = mMinMarginWidth;
                mSelectedWidth = (bottom - top) / 2.0f;
                mMaxTransX = getMeasuredHeight() - mMinMarginWidth - mSelectedWidth;
                // The vertical mapping is mirrored: LEFT sits at the bottom end (mMaxTransX) and
                // RIGHT at the top (mMinTransX), matching the label positions in onDraw.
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
     * Builds the paints and the initial thumb rect, and decides isLandscape once from the display
     * state at construction; it is not changed anywhere else in this class.
     */
    private void init(Context context) {
        Log.d(TAG, "init");
        // Read once here, so a later rotation does not switch the view between horizontal and
        // vertical layout.
        int rotation = DisplayInfo.getDisplayMetric(context).rotation;

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.parseColor("#ffffff"));
        // Integer math gives 255 * 20 / 100 = 51, a 20% white track.
        mBackgroundPaint.setAlpha(255 * 20 / 100);
        mBackgroundPaint.setAntiAlias(true);

        mFouegroundPaint = new Paint();
        mFouegroundPaint.setColor(Color.parseColor("#ffffff"));
        mFouegroundPaint.setAlpha(FOURGROUND_TEXT_ALPHA);
        mFouegroundPaint.setAntiAlias(true);

        mBackgroundTextPaint =  new Paint();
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

        // The previous-text paints start as copies, so they share typeface, size and centre
        // alignment; only their alpha differs during a cross-fade.
        mBackgroundPrevTextPaint = new Paint(mBackgroundTextPaint);
        mForegroundPrevTextPaint = new Paint(mForegroundTextPaint);

        // Unfolded foldables and tablets always use the horizontal layout, whatever the rotation.
        if (DisplayInfo.isUnfoldedFoldable(context) || (DisplayInfo.isTablet())) {
            mSelectedRect = new RectF(mMinTransX, 0, mSelectedWidth + mMinTransX, getResources().getDimension(R.dimen.mode_switch_selected_height));
            isLandscape = false;
        } else {
            // On other devices a rotation of 90 or 270 switches to the vertical layout with the
            // landscape thumb dimensions.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                mSelectedWidth = getResources().getDimension(R.dimen.mode_switch_selected_width_land);
                mSelectedRect = new RectF(mMinTransX, 0, mSelectedWidth + mMinTransX, getResources().getDimension(R.dimen.mode_switch_selected_height_land));
                isLandscape = true;
            } else {
                mSelectedRect = new RectF(mMinTransX, 0, mSelectedWidth + mMinTransX, getResources().getDimension(R.dimen.mode_switch_selected_height));
                isLandscape = false;
            }
        }

        mClipPath = new Path();
        mTouchSlopSquare = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Squared once here; onTouchEvent compares it against the squared distance from the down
        // point.
        mTouchSlopSquare *= mTouchSlopSquare;
    }

    /**
     * Replaces any pending cross-fade with a new AnimatorSet. After a 350 ms delay, the start
     * callback swaps in the new texts and moves the old ones to the prev fields. The old texts
     * then fade out over 10 ms, and the new ones fade in 50 ms later. The thumb animation starts
     * at once with callback false, so it ends with onModeChangeNotify(false) rather than
     * onModeChanged.
     */
    public void changeModeName(String str_left, String str_right, SIDE side) {
        Log.d(TAG, "changeModeName::" + str_left + ", " + str_right + ", " + side);
        // Stops an earlier fade so two sets never animate the same paints at once.
        if (mChangeModeAnimation != null && (mChangeModeAnimation.isRunning() || mChangeModeAnimation.isStarted())) {
            mChangeModeAnimation.cancel();
        }

        // The discarded set keeps no listener, so it cannot change the text fields after being
        // replaced.
        if (mChangeModeAnimation != null) {
            mChangeModeAnimation.removeAllListeners();
        }
        mChangeModeAnimation = new AnimatorSet();

        // ObjectAnimator drives Paint.setAlpha through the "Alpha" property name; the start value
        // is the current foreground alpha as read when the set is built.
        ObjectAnimator foregroundAnimator_prev = ObjectAnimator.ofInt(mForegroundPrevTextPaint, "Alpha", new int[] {mForegroundTextPaint.getAlpha(), 0});
        foregroundAnimator_prev.setInterpolator(new SineInOut33());
        foregroundAnimator_prev.setDuration(ANIMATION_DURATION);

        ObjectAnimator backgroundAnimator_prev = ObjectAnimator.ofInt(mBackgroundPrevTextPaint, "Alpha", new int[] {mBackgroundTextPaint.getAlpha(), 0});
        backgroundAnimator_prev.setInterpolator(new SineInOut33());
        backgroundAnimator_prev.setDuration(ANIMATION_DURATION);

        // New labels fade from 0 up to their normal alpha, starting 50 ms into the set.
        ObjectAnimator foregroundAnimator = ObjectAnimator.ofInt(mForegroundTextPaint, "Alpha", new int[] {0, FOURGROUND_TEXT_ALPHA});
        foregroundAnimator.setInterpolator(new SineInOut33());
        foregroundAnimator.setStartDelay(ANIMATION_SECOND_DELAY);
        foregroundAnimator.setDuration(ANIMATION_DURATION);

        ObjectAnimator backgroundAnimator = ObjectAnimator.ofInt(mBackgroundTextPaint, "Alpha", new int[] {0, BACKGROUND_TEXT_ALPHA});
        backgroundAnimator.setInterpolator(new SineInOut33());
        backgroundAnimator.setStartDelay(ANIMATION_SECOND_DELAY);
        backgroundAnimator.setDuration(ANIMATION_DURATION);

        // Its value is only logged; it exists to call postInvalidate on every frame for the whole
        // 410 ms, since alpha changes alone do not redraw the view.
        ValueAnimator _animator = ValueAnimator.ofInt(0, ANIMATION_TOTAL_DURATION);
        _animator.setDuration(ANIMATION_TOTAL_DURATION);
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.i(TAG, "onAnimationUpdate::" + prevLeftSideText + ", " + prevRightSideText + ", " + LeftSideText + ", " + RightSideText + ", " + animation.getAnimatedValue());
                postInvalidate();
            }
        });
        mChangeModeAnimation.playTogether(foregroundAnimator_prev, backgroundAnimator_prev, foregroundAnimator, backgroundAnimator, _animator);
        mChangeModeAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "onAnimationStart");
                prevLeftSideText = LeftSideText;
                prevRightSideText = RightSideText;
                LeftSideText = str_left;
                RightSideText = str_right;
                // The old texts continue at the alpha the labels had, while the new texts start
                // invisible, so the fade has no visible jump.
                mForegroundPrevTextPaint.setAlpha(mForegroundTextPaint.getAlpha());
                mBackgroundPrevTextPaint.setAlpha(mBackgroundTextPaint.getAlpha());
                mForegroundTextPaint.setAlpha(0);
                mBackgroundTextPaint.setAlpha(0);
                postInvalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing both prev texts turns off the old-label draws in onDraw.
                prevLeftSideText = null;
                prevRightSideText = null;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        // Applies to the set as a whole, so every child delay and duration counts from 350 ms
        // after start.
        mChangeModeAnimation.setStartDelay(ANIMATION_FIRST_DELAY);
        mChangeModeAnimation.start();

        // The thumb starts moving now, before the label swap, with no onModeChanged callback.
        startSelectAnimation(side, false);
    }

    /**
     * Shows the new texts at full alpha at once and drops any old texts, then moves the thumb with
     * callback false, like changeModeName.
     */
    public void changeModeName_noAnimation(String str_left, String str_right, SIDE side) {
        Log.d(TAG, "changeModeName_noAnimation::" + str_left + ", " + str_right + ", " + side);
        prevLeftSideText = null;
        prevRightSideText = null;
        LeftSideText = str_left;
        RightSideText = str_right;
        // Restores full alpha here because an interrupted fade could have left the paints partly
        // transparent.
        mForegroundTextPaint.setAlpha(FOURGROUND_TEXT_ALPHA);
        mBackgroundTextPaint.setAlpha(BACKGROUND_TEXT_ALPHA);
        postInvalidate();
        startSelectAnimation(side, false);
    }

    /**
     * Clears and redraws the label bitmap each frame. Labels inside the rounded thumb use the
     * foreground paints and labels outside it use the background paints. As the thumb slides, each
     * label changes colour exactly at the thumb edge. Old labels are drawn first and the current
     * labels on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres text on the axis: half the height minus half of (descent + ascent); for example,
        // height 100, ascent -30 and descent 8 give 50 + 11 = 61.
        float baseline = (float) canvas.getHeight() / 2 - (mBackgroundTextPaint.descent() + mBackgroundTextPaint.ascent()) / 2;
        if (isLandscape) {
            // In the vertical layout the same formula, applied to the width, gives the x anchor of
            // the rotated text.
            baseline = (float) canvas.getWidth() / 2 - (mBackgroundTextPaint.descent() + mBackgroundTextPaint.ascent()) / 2;
        }

        Log.d(TAG, "onDraw");
        if (!isLandscape) {
            // The bitmap is reallocated only when the canvas size changes; otherwise it is reused
            // and cleared.
            if (mTextBitmap == null || mTextBitmap.getWidth() != canvas.getWidth() || mTextBitmap.getHeight() != canvas.getHeight()) {
                mTextBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }

            if (mTextCanvas == null || mTextCanvas.getWidth() != mTextBitmap.getWidth() || mTextCanvas.getHeight() != mTextBitmap.getHeight()) {
                mTextCanvas = new Canvas(mTextBitmap);
            }
            // CLEAR mode wipes the bitmap to fully transparent, so text from the last frame does
            // not build up.
            mTextCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            
            mClipPath.reset();
            // The clip uses the same corner radius as the drawn thumb, so the colour change
            // follows its rounded corners.
            mClipPath.addRoundRect(mSelectedRect, mRound, mRound, Path.Direction.CCW);
            mTextCanvas.save();
            mTextCanvas.clipPath(mClipPath);
            if (!TextUtils.isEmpty(prevLeftSideText) && !TextUtils.isEmpty(prevRightSideText)) {
                // Labels are centred at 1/4 and 3/4 of the width, the middle of each half, which
                // is where the half-width thumb rests at either end.
                mTextCanvas.drawText(prevLeftSideText, canvas.getWidth() * 0.25f, baseline, mForegroundPrevTextPaint);
                mTextCanvas.drawText(prevRightSideText, canvas.getWidth() * 0.75f, baseline, mForegroundPrevTextPaint);
            }
            mTextCanvas.drawText(LeftSideText, canvas.getWidth() * 0.25f, baseline, mForegroundTextPaint);
            mTextCanvas.drawText(RightSideText, canvas.getWidth() * 0.75f, baseline, mForegroundTextPaint);
            mTextCanvas.restore();

            mTextCanvas.save();
            // clipOutPath restricts drawing to everything outside the thumb, which complements the
            // previous pass.
            mTextCanvas.clipOutPath(mClipPath);
            if (!TextUtils.isEmpty(prevLeftSideText) && !TextUtils.isEmpty(prevRightSideText)) {
                mTextCanvas.drawText(prevLeftSideText, canvas.getWidth() * 0.25f, baseline, mBackgroundPrevTextPaint);
                mTextCanvas.drawText(prevRightSideText, canvas.getWidth() * 0.75f, baseline, mBackgroundPrevTextPaint);
            }
            mTextCanvas.drawText(LeftSideText, canvas.getWidth() * 0.25f, baseline, mBackgroundTextPaint);
            mTextCanvas.drawText(RightSideText, canvas.getWidth() * 0.75f, baseline, mBackgroundTextPaint);
            mTextCanvas.restore();
        } else {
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
            mTextCanvasLens.save();
            mTextCanvasLens.clipPath(mClipPath);
            mTextCanvasApps.save();
            mTextCanvasApps.clipPath(mClipPath);
            // Prev draws rotate back right after drawing so the current draws start from the
            // unrotated matrix.
            if (!TextUtils.isEmpty(prevLeftSideText) && !TextUtils.isEmpty(prevRightSideText)) {
                // Rotates 270 degrees about the text anchor so the label reads bottom-to-top. The
                // left label goes at 3/4 of the height and the right label at 1/4. Each prev draw
                // rotates back afterwards, so the current draws start from an unrotated matrix.
                mTextCanvasLens.rotate(270, baseline, canvas.getHeight() * 0.75f);
                mTextCanvasLens.drawText(prevLeftSideText, baseline, canvas.getHeight() * 0.75f, mForegroundPrevTextPaint);
                mTextCanvasLens.rotate(-270, baseline, canvas.getHeight() * 0.75f);
                mTextCanvasApps.rotate(270, baseline, canvas.getHeight() * 0.25f);
                mTextCanvasApps.drawText(prevRightSideText, baseline, canvas.getHeight() * 0.25f, mForegroundPrevTextPaint);
                mTextCanvasApps.rotate(-270, baseline, canvas.getHeight() * 0.25f);
            }
            // These rotations are not undone one by one; restore() removes them together with the
            // clip.
            mTextCanvasLens.rotate(270, baseline, canvas.getHeight() * 0.75f);
            // The LEFT label sits at 3/4 of the height, the bottom end where onLayout places the
            // LEFT thumb.
            mTextCanvasLens.drawText(LeftSideText, baseline, canvas.getHeight() * 0.75f, mForegroundTextPaint);
            mTextCanvasApps.rotate(270, baseline, canvas.getHeight() * 0.25f);
            mTextCanvasApps.drawText(RightSideText, baseline, canvas.getHeight() * 0.25f, mForegroundTextPaint);
            mTextCanvasLens.restore();
            mTextCanvasApps.restore();

            mTextCanvasLens.save();
            mTextCanvasLens.clipOutPath(mClipPath);
            mTextCanvasApps.save();
            mTextCanvasApps.clipOutPath(mClipPath);
            if (!TextUtils.isEmpty(prevLeftSideText) && !TextUtils.isEmpty(prevRightSideText)) {
                mTextCanvasLens.rotate(270, baseline, canvas.getHeight() * 0.75f);
                mTextCanvasLens.drawText(prevLeftSideText, baseline, canvas.getHeight() * 0.75f, mBackgroundPrevTextPaint);
                mTextCanvasLens.rotate(-270, baseline, canvas.getHeight() * 0.75f);
                mTextCanvasApps.rotate(270, baseline, canvas.getHeight() * 0.25f);
                mTextCanvasApps.drawText(prevRightSideText, baseline, canvas.getHeight() * 0.25f, mBackgroundPrevTextPaint);
                mTextCanvasApps.rotate(-270, baseline, canvas.getHeight() * 0.25f);
            }
            mTextCanvasLens.rotate(270, baseline, canvas.getHeight() * 0.75f);
            mTextCanvasLens.drawText(LeftSideText, baseline, canvas.getHeight() * 0.75f, mBackgroundTextPaint);
            mTextCanvasApps.rotate(270, baseline, canvas.getHeight() * 0.25f);
            mTextCanvasApps.drawText(RightSideText, baseline, canvas.getHeight() * 0.25f, mBackgroundTextPaint);
            mTextCanvasLens.restore();
            mTextCanvasApps.restore();
        }

        // Draw order matters: the track, then the thumb, then the label bitmap, so the text stays
        // above both fills.
        canvas.drawRoundRect(0 , 0, canvas.getWidth(), canvas.getHeight(), mRound, mRound, mBackgroundPaint);
        canvas.drawRoundRect(mSelectedRect, mRound, mRound, mFouegroundPaint);
        canvas.drawBitmap(mTextBitmap, 0, 0, null);
    }

    /**
     * Tracks one axis: raw X in the horizontal layout and raw Y in the vertical layout. A drag
     * that starts on the thumb moves it, clamped to the travel range, and the release settles the
     * gesture. The method returns true for every event except a down off the thumb while a select
     * animation runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.w(TAG, "ACTION_DOWN::Start");
                if (!isLandscape) {
                    mLastRawX = event.getRawX();
                    mLastEventTime = event.getEventTime();
                    mAverageVelocity = 0;
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();

                    Log.d(TAG, "onTouchDown::" + mDownX + ", " + mDownY + ", " + event.getX() + ", " + event.getY());
                    // Grabbing the thumb mid-animation stops it and counts as a scroll at once, so
                    // the thumb follows the finger from where it stopped.
                    if (mSelectedRect.contains(event.getX(), event.getY())) {
                        isTouchSwitch = true;
                        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
                            Log.w(TAG, "ACTION_DOWN::Stop ExpandAnimator");
                            mExpandAnimator.cancel();
                            isScroll = true;
                        }
                    } else {
                        isTouchSwitch = false;
                        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
                            Log.w(TAG, "ACTION_DOWN::Ignore Touch Event");
                            // Returning false on a down declines the gesture, so a tap off the
                            // thumb cannot start a second change while one is animating.
                            return false;
                        }
                    }
                } else {
                    mLastRawY = event.getRawY();
                    mLastEventTime = event.getEventTime();
                    mAverageVelocity = 0;
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    Log.d(TAG, "onTouchDown::" + mDownX + ", " + mDownY + ", " + event.getX() + ", " + event.getY());
                    if (mSelectedRect.contains(event.getX(), event.getY())) {
                        isTouchSwitch = true;
                        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
                            Log.w(TAG, "ACTION_DOWN::Stop ExpandAnimator");
                            mExpandAnimator.cancel();
                            isScroll = true;
                        }
                    } else {
                        isTouchSwitch = false;
                        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
                            Log.w(TAG, "ACTION_DOWN::Ignore Touch Event");
                            return false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isLandscape) {
                    if (event.getEventTime() - mLastEventTime > 0) {
                        // Pixels per second, smoothed with weight 0.25 for each new sample; for
                        // example, 12 px in 16 ms is 750 px/s and lifts an average of 0 to 187.5.
                        float velocity = (event.getRawX() - mLastRawX) / (event.getEventTime() - mLastEventTime) * 1000;
                        mAverageVelocity = mAverageVelocity * 0.75f + velocity * 0.25f;
                    }

                    if (!isScroll) {
                        float xDiff = (int) (event.getRawX() - mDownX);
                        // A drag counts as a scroll only once it passes the slop (with a slop of
                        // 8, a 10 px move gives 100 > 64) and is more horizontal than vertical.
                        if (xDiff * xDiff > mTouchSlopSquare && Math.abs(event.getRawX() - mDownX) > Math.abs(event.getRawY() - mDownY)) {
                            isScroll = true;
                        }
                    }

                    Log.d(TAG, "isScroll::" + isScroll + ", " + isTouchSwitch);

                    float dx = event.getRawX() - mLastRawX;
                    if (isScroll && isTouchSwitch) {
                        // Snaps to the nearer end instead of overshooting the margins; the right
                        // end uses mMaxTransX, which leaves exactly mMinMarginWidth after the
                        // thumb.
                        if (mSelectedRect.left + dx < mMinMarginWidth) {
                            mSelectedRect.left = mMinTransX;
                            mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                        } else if (mSelectedRect.right + dx > getMeasuredWidth() - mMinMarginWidth) {
                            mSelectedRect.left = mMaxTransX;
                            mSelectedRect.right = mSelectedRect.left + mSelectedWidth;
                        } else {
                            mSelectedRect.offset(dx, 0);
                        }
                        postInvalidate();
                    }

                    // Updated on every move, even when the thumb is not dragged, so the next
                    // sample measures only the latest step.
                    mLastRawX = event.getRawX();
                    mLastEventTime = event.getEventTime();
                } else {
                    if (event.getEventTime() - mLastEventTime > 0) {
                        // The sign is reversed so moving up is positive; the top is the RIGHT end,
                        // so positive velocity leads to RIGHT in startSelectAnimation.
                        float velocity = (mLastRawY - event.getRawY()) / (event.getEventTime() - mLastEventTime) * 1000;
                        mAverageVelocity = mAverageVelocity * 0.75f + velocity * 0.25f;
                    }

                    if (!isScroll) {
                        float yDiff = (int) (event.getRawY() - mDownY);
                        if (yDiff * yDiff > mTouchSlopSquare && Math.abs(event.getRawY() - mDownY) > Math.abs(event.getRawX() - mDownX)) {
                            isScroll = true;
                        }
                    }

                    Log.d(TAG, "isScroll::" + isScroll + ", " + isTouchSwitch);

                    float dy = event.getRawY() - mLastRawY;
                    if (isScroll && isTouchSwitch) {
                        if (mSelectedRect.top + dy < mMinMarginWidth) {
                            mSelectedRect.top = mMinTransX;
                            mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                        } else if (mSelectedRect.bottom + dy > getMeasuredHeight() - mMinMarginWidth) {
                            mSelectedRect.top = mMaxTransX;
                            mSelectedRect.bottom = mSelectedRect.top + mSelectedWidth;
                        } else {
                            mSelectedRect.offset(0, dy);
                        }
                        postInvalidate();
                    }
                    mLastRawY = event.getRawY();
                    mLastEventTime = event.getEventTime();
                }
                break;
            case MotionEvent.ACTION_UP:
                AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                Log.w(TAG, "ACTION_UP::" + isScroll + ", " + am.isEnabled());

                // With accessibility off, a drag of the thumb settles by velocity and a plain tap
                // off the thumb toggles. A tap on the thumb, or a drag that started elsewhere,
                // changes nothing. With accessibility on, every release toggles.
                if (!am.isEnabled()) {
                    if (isScroll || isTouchSwitch) {
                        if (isScroll && isTouchSwitch) {
                            // NONE lets the average velocity pick the side; after a grab with no
                            // movement, the velocity stays at the 0 set on down, so the thumb goes
                            // LEFT.
                            startSelectAnimation(SIDE.NONE, true);
                        }
                    } else {
                        if (mSelectedMode == SIDE.LEFT) startSelectAnimation(SIDE.RIGHT, true);
                        else startSelectAnimation(SIDE.LEFT, true);
                    }
                } else {
                    if (mSelectedMode == SIDE.LEFT) startSelectAnimation(SIDE.RIGHT, true);
                    else startSelectAnimation(SIDE.LEFT, true);
                }
                // Reset here for the next gesture; isTouchSwitch is set again on the next down.
                isScroll = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.w(TAG, "ACTION_CANCEL::" + isScroll);
                isScroll = false;
                break;
        }
        return true;
    }

    /**
     * Sends onModeChangeNotify(true) before starting. That call is paired with
     * onModeChangeNotify(false) on cancel or on an end that commits nothing or runs without
     * callback, or with onModeChanged on a completed change with callback. The animation runs from
     * the thumb's current position to the chosen end, and its duration scales with the remaining
     * distance.
     */
    private void startSelectAnimation(SIDE targetmode, boolean callback) {
        Log.d(TAG, "startSelectAnimation");
        mListener.onModeChangeNotify(true);
        // The cancel must come before mTargetMode is assigned below, because the old animator's
        // end callback resets mTargetMode to NONE.
        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
            mExpandAnimator.cancel();
        }

        // ratio is the position within the travel range, from 0 to 1; in the vertical layout it is
        // inverted so that 0 is the bottom (LEFT) end and 1 the top (RIGHT) end.
        float ratio = (mSelectedRect.left - mMinTransX) / (mMaxTransX - mMinTransX);
        if (isLandscape) {
            ratio = 1 - (mSelectedRect.top - mMinTransX) / (mMaxTransX - mMinTransX);
        }
        // 500 ms is the time for a full-length move; for example, ratio 0.3 gives 150 ms to LEFT
        // or 350 ms to RIGHT.
        float animationduration = 500;

        // An explicit LEFT, or NONE with zero or negative velocity, heads to ratio 0; any other
        // request heads to ratio 1.
        if ((targetmode == SIDE.LEFT) || (targetmode == SIDE.NONE && mAverageVelocity <= 0)) {
            mExpandAnimator = ValueAnimator.ofFloat(ratio, 0);
            animationduration *= ratio;
            Log.d(TAG, "Start Animation to Lens::" + mAverageVelocity + ", ratio::" + ratio + ", duration::" + animationduration);
            mTargetMode = SIDE.LEFT;
        } else {
            mExpandAnimator = ValueAnimator.ofFloat(ratio, 1);
            animationduration *= (1 - ratio);
            Log.d(TAG, "Start Animation to Apps::" + mAverageVelocity + ", ratio::" + ratio + ", duration::" + animationduration);
            mTargetMode = SIDE.RIGHT;
        }

        mExpandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transRatio = (float) animation.getAnimatedValue();
                float tranisionX;

                if (!isLandscape) {
                    // Maps the ratio back to a position; the vertical branch mirrors it, so ratio
                    // 1 puts the thumb top at mMinTransX.
                    tranisionX = mMinTransX + (mMaxTransX - mMinTransX) * transRatio;
                    mSelectedRect.left = tranisionX;
                    mSelectedRect.right = tranisionX + mSelectedWidth;
                } else {
                    tranisionX = mMaxTransX - (mMaxTransX - mMinTransX) * transRatio;
                    mSelectedRect.top = tranisionX;
                    mSelectedRect.bottom = tranisionX + mSelectedWidth;
                }
                postInvalidate();
            }
        });

        mExpandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d(TAG, "onAnimationStart");
                // Clears the cancel flag for this run; it is shared with any earlier animator,
                // whose cancel callback set it.
                isCancelAnimation = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d(TAG, "onAnimationEnd::" + mSelectedMode + " mTargetMode :" + mTargetMode);
                // A cancelled run leaves mSelectedMode unchanged. An end without a cancel either
                // commits the target (closing the notify pair when no callback is sent) or, when
                // the target already equals the selected mode, only closes the notify pair
                // started in startSelectAnimation.
                if (!isCancelAnimation) {
                    if ((mTargetMode == SIDE.NONE) || (mSelectedMode == mTargetMode)) {
                        mListener.onModeChangeNotify(false);
                    } else {
                        mSelectedMode = mTargetMode;
                        // With callback, onModeChanged takes the place of the closing notify call.
                        if (callback && mListener != null) {
                            mListener.onModeChanged(mSelectedMode);
                        } else if (!callback) {
                            mListener.onModeChangeNotify(false);
                        }
                    }
                }
                mTargetMode = SIDE.NONE;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d(TAG, "onAnimationCancel");
                isCancelAnimation = true;
                // Closes the notify pair opened in startSelectAnimation, because the end callback
                // skips its own notify after a cancel.
                mListener.onModeChangeNotify(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.d(TAG, "onAnimationRepeat");
            }
        });

        // A cubic Bezier curve with control points (0.33, 0) and (0.1, 1) that starts gently and
        // slows sharply into the end.
        mExpandAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.1f, 1));
        // Already at the target, the duration is 0, and the animator ends at once; if the target
        // equals the selected mode, only onModeChangeNotify(false) follows.
        mExpandAnimator.setDuration((long) animationduration);
        mExpandAnimator.start();
    }

    /**
     * Changes only the track paint (black at 45 of 255, or white at 51); the new colour shows on
     * the next draw.
     */
    public void setDarkSwitch(final boolean isDark) {
        Log.d(TAG, "setDarkSwitch : " + isDark);
        if (isDark) {
            mBackgroundPaint.setColor(Color.parseColor("#000000"));
            mBackgroundPaint.setAlpha(255 * 18 / 100);
        } else {
            mBackgroundPaint.setColor(Color.parseColor("#ffffff"));
            mBackgroundPaint.setAlpha(255 * 20 / 100);
        }
    }
}
