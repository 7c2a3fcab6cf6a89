/*
 * Abstract touch handler that turns raw MotionEvents into TouchEventInterface callbacks. The
 * constructor builds a scale detector, a gesture detector and a rotation detector; CameraTouchView
 * and ViewerTouchView feed each event to the scale detector and then to onDragTouchEvent.
 * One-finger movement becomes rotation, and two-finger pinches become zoom or, when the finger
 * span stays nearly constant, a move. All handlers read and write the shared mState, so movement
 * that arrives in a mode other than the one its handler started becomes changeEvent. touchListener
 * must be set before the first touch, since every handler calls it without a null check.
 */
package com.samsung.android.scan3d.ui.View;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public abstract class BaseTouchView implements TouchViewInterface, View.OnTouchListener {
    private static final int CAMERA_NORMAL_DISTANCE = 400;
    private static final int CAMERA_ZOOM_DISTANCE = 200;
    protected static final float MIN_CAMERA_ZOOM_SCALE_FACTOR = 1.0f;
    private static final float MAX_CAMERA_ZOOM_SCALE_FACTOR = 2.0f;

    private String TAG = BaseTouchView.class.getSimpleName();

    protected Context mContext;
    protected boolean mIsLoadingCompleted = false;
    /**
     * When false, the scale, scroll and single-tap callbacks return false without calling the
     * listener; onDragTouchEvent and onScaleEnd do not check it.
     */
    protected boolean mIsTouchEnabled = true;

    protected ScaleGestureDetector mScaleGestureDetector;
    protected GestureDetector mGestureDetector;

    protected RotationGestureDetector mRotationDetector;

    protected TouchEventInterface touchListener;
    /**
     * Span tolerance in pixels: with a previous span of 300, a current span from 290 to 310 counts
     * as a two-finger move, while 315 counts as a pinch.
     */
    protected float mSpanMargin = 10;

    protected BaseTouchState mState = new BaseTouchState();

    /**
     * -1 means unset; getTouchPoint maps coordinates only once both margins are zero or more, and
     * scales them only once the screen size is positive.
     */
    private float mMarginX = -1;
    private float mMarginY = -1;
    private float mScreenWidth = -1;
    private float mScreenHeight = -1;
    private float mPreviewWidth = -1;
    private float mPreviewHeight = -1;

    public BaseTouchView(Context context) {
        this.mContext = context;
        setupGestureDetector();
    }

    public void setCustomTouchEventListener(TouchEventInterface listener) {
        this.touchListener = listener;
    }

    /**
     * Returns true only for an ACTION_MOVE with one or two pointers, so down and up events report
     * unhandled unless the scale detector claimed them. A single-finger down starts rotation and
     * enters DRAG.
     */
    public boolean onDragTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 2) {
                    Log.d(TAG, "ACTION_DOWN two finger");
                }
                if (event.getPointerCount() == 1) {
                    touchListener.onRotateStart();
                    mState.setTouchState(BaseTouchState.DRAG);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float firstX = event.getX(0);
                    float firstY = event.getY(0);
                    float secondX = event.getX(1);
                    float secondY = event.getY(1);
                    Log.d(TAG, "ACTION_MOVE two finger first mCurX : " + firstX + " mCurY: " + firstY);
                    Log.d(TAG, "ACTION_MOVE two finger second mCurX : " + secondX + " mCurY: " + secondY);

                    return true;
                } else if (event.getPointerCount() == 1) {
                    // DRAG is left when a pinch sets SCALE or MOVE and onScaleEnd then resets to
                    // NONE, so a finger still down after a pinch gets changeEvent rather than
                    // onRotate until a new down.
                    if (mState.getTouchState() == BaseTouchState.DRAG){
                        Log.d(TAG, "ACTION_MOVE one finger mCurX : " + event.getX() + " mCurY: " + event.getY());
                        touchListener.onRotate(event.getX(), event.getY());
                    } else {
                        Log.d(TAG, "ACTION_MOVE one finger change event");
                        touchListener.changeEvent();
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    Log.d(TAG, "ACTION_POINTER_DOWN two finger");
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
                // ACTION_UP comes when the last finger lifts; it ends the rotation begun on down
                // and clears the mode.
                if (event.getPointerCount() == 1) {
                    touchListener.onRotateEnd();
                    mState.setTouchState(BaseTouchState.NONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void setupGestureDetector() {
        Log.d(TAG, "setupGestureDetector");
        // pinch zooms, two-finger drag with a steady span moves
        mScaleGestureDetector = new ScaleGestureDetector(this.mContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mIsTouchEnabled) {
                    return false;
                }
                // A steady span means both fingers moved together, so it becomes a move at the
                // focus point and the zoom branch is skipped.
                if (detector.getCurrentSpan() <= detector.getPreviousSpan() + mSpanMargin
                        && detector.getCurrentSpan() >= detector.getPreviousSpan() - mSpanMargin) {
                    Log.d(TAG, "onMove getFocusX: " + detector.getFocusX() + " getFocusY: " + detector.getFocusY());
                    // onMoveStart fires only on the first steady frame after a pinch frame, so a
                    // gesture that alternates between pinching and steady dragging can start
                    // several moves.
                    if (mState.getTouchState() == BaseTouchState.SCALE) {
                        touchListener.onMoveStart();
                    }
                    mState.setTouchState(BaseTouchState.MOVE);
                    touchListener.onMove(detector.getFocusX(), detector.getFocusY());
                    return true;
                }

                mState.setTouchState(BaseTouchState.SCALE);
                // Ratio of current to previous span: spreading from 300 to 330 pixels passes 1.1,
                // and pinching from 300 to 270 passes 0.9.
                float scaleFactor = detector.getScaleFactor();
                if (mState.getTouchState() == BaseTouchState.SCALE) {
                    Log.d(TAG, "onScale scaleFactor: " + scaleFactor +
                            " getFocusX: " + detector.getFocusX() + " getFocusY: " + detector.getFocusY());
                    touchListener.onPinchZoom(scaleFactor, detector.getFocusX(), detector.getFocusY());
                } else {
                    Log.d(TAG, "onScale to changeEvent");
                    touchListener.changeEvent();
                }
                Log.d(TAG, "onScale to Zoom scaleFactor : " + scaleFactor);
                return  true;
            }
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Log.d(TAG, "onScaleBegin");
                if (!mIsTouchEnabled) {
                    return false;
                }
                touchListener.onPinchZoomStart();
                mState.setTouchState(BaseTouchState.SCALE);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                Log.d(TAG, "onScaleEnd");
                super.onScaleEnd(detector);
                touchListener.onPinchZoomEnd();
                mState.setTouchState(BaseTouchState.NONE);
            }
        });

        mGestureDetector = new GestureDetector(this.mContext, new GestureDetector.SimpleOnGestureListener() {
                    float mAngleY = 0;

                    @Override
                    public boolean onDown(MotionEvent event) {
                        Log.d(TAG, "mGestureDetector onDown");
                        touchListener.onRotateStart();
                        mState.setTouchState(BaseTouchState.SCROLL);
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        return true;
                    }


                    @Override
                    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                        if (!mIsTouchEnabled) {
                            return false;
                        }
                        // Multi-finger scrolls are left to the scale detector.
                        if (event2.getPointerCount() != 1) {
                            Log.d(TAG, "onScroll return false");
                            return false;
                        }
                        mAngleY = -distanceX / 10;
                        mAngleY = mAngleY % 360;
                        // A pinch in between replaces SCROLL, so later scrolls in the same gesture
                        // give changeEvent instead of rotation.
                        if (mState.getTouchState() == BaseTouchState.SCROLL) {
                            Log.d(TAG, "onScroll to rotate event.getX() : " + event2.getX() + " event.getY()" + event2.getY());
                            touchListener.onRotate(event2.getX(), event2.getY());
                        } else {
                            Log.d(TAG, "onScroll to changeEvent()");
                            touchListener.changeEvent();
                        }

                        return true;
                    }

                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            Log.d(TAG, "onSingleTapUp");
                            if (!mIsTouchEnabled) {
                                return false;
                            }
                            // A tap without movement ends the rotation started in onDown.
                            touchListener.onRotateEnd();
                            mState.setTouchState(BaseTouchState.NONE);
                            return true;
                        }

                }

        );

        mRotationDetector = new RotationGestureDetector();
    }

    @Override
    public void setTouchEnabled(boolean enable) {
        this.mIsTouchEnabled = enable;
    }

    @Override
    public void setLoadingCompleted(boolean loadingCompleted) {
        this.mIsLoadingCompleted = loadingCompleted;
    }

    /**
     * Maps a screen touch into preview coordinates. Example: margins (0, 100), screen 1080 by
     * 1920, preview width 1440 and height 1080; touch (540, 1060) gives offsets (540, 960),
     * fractions 0.5 and 0.5, and result (540, 720), since x is scaled by the preview height and y
     * by the preview width. With margins unset the raw point is returned, and with only the screen
     * size unset the margins are just subtracted.
     */
    protected PointF getTouchPoint(final float touchX, final float touchY) {
        PointF touchPointF = new PointF(touchX,touchY);
        if(mMarginX >= 0 && mMarginY >=0) {
            if (mScreenWidth > 0 && mScreenHeight > 0) {
                float x = touchX - mMarginX;
                float y = touchY - mMarginY;

                float percentX = x / mScreenWidth;
                float percentY = y / mScreenHeight;

                touchPointF.x = mPreviewHeight * percentX;
                touchPointF.y = mPreviewWidth * percentY;
            } else {
                touchPointF.x = touchX - mMarginX;
                touchPointF.y = touchY - mMarginY;
            }
        }
        return touchPointF;
    }

    /**
     * Tracks two fingers by pointer id and measures how far the line between them has turned since
     * the second finger went down; mAngle holds that total and mAngleDelta the change since the
     * previous move.
     */
    public class RotationGestureDetector {
        /**
         * Degrees the line must turn before moves report handled; once crossed, mRotatable stays
         * set until the next ACTION_DOWN.
         */
        private static final float THRESHOLD = 10f;
        private boolean mRotatable = false;
        private float mAngle = 0;
        private float mAngleDelta;
        private PointF sPoint;
        private PointF fPoint;
        /**
         * -1 means no finger is tracked in that slot.
         */
        private int ptrID1 = -1;
        private int ptrID2 = -1;

        RotationGestureDetector() {}

        boolean onTouchEvent (MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "ACTION_DOWN");
                    // A new gesture tracks only the first finger and must cross the threshold
                    // again.
                    ptrID1 = event.getPointerId(event.getActionIndex());
                    ptrID2 = -1;
                    mRotatable = false;
                    return true;

                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.d(TAG, "ACTION_POINTER_DOWN");
                    // Captures the reference line from sPoint to fPoint; a third finger overwrites
                    // the second slot and this reference.
                    if(ptrID1 != -1){
                        ptrID2 = event.getPointerId(event.getActionIndex());
                        int firstIndex = event.findPointerIndex(ptrID1);
                        float x1 = event.getX(firstIndex);
                        float y1 = event.getY(firstIndex);
                        sPoint = getTouchPoint(x1, y1);

                        int secondIndex = event.findPointerIndex(ptrID2);
                        float x2 = event.getX(secondIndex);
                        float y2 = event.getY(secondIndex);
                        fPoint = getTouchPoint(x2, y2);
                        Log.d(TAG, "sPoint: " + sPoint + ", fPoint:" + fPoint);
                    }
                    return true;


                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "ACTION_MOVE");
                    if(ptrID1 != -1 && ptrID2 != -1) {
                        int firstIndex = event.findPointerIndex(ptrID1);
                        float x1 = event.getX(firstIndex);
                        float y1 = event.getY(firstIndex);
                        PointF nsPoint = getTouchPoint(x1, y1);

                        int secondIndex = event.findPointerIndex(ptrID2);
                        float x2 = event.getX(secondIndex);
                        float y2 = event.getY(secondIndex);
                        PointF nfPoint = getTouchPoint(x2, y2);
                        // Measured against the reference from pointer down, not against the
                        // previous frame, so mAngle is cumulative and mAngleDelta is the per-frame
                        // step.
                        float nAngle = angleBetweenLines(this.fPoint, this.sPoint, nfPoint, nsPoint);

                        this.mAngleDelta = nAngle - this.mAngle;
                        this.mAngle = nAngle;

                        Log.d(TAG, "mAngleDelta: " + (this.mAngleDelta * 0.1f) + ", mAngle:" + mAngle);
                        // Below the threshold the move returns false, so small twists while
                        // pinching do not count as rotation.
                        if (!mRotatable) {
                            if (Math.abs(this.mAngle) > THRESHOLD) {
                                mRotatable = true;
                            } else {
                                return false;
                            }
                        }
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    Log.d(TAG, "ACTION_POINTER_UP");
                    int actionId = event.getActionIndex();
                    int cID = event.getPointerId(actionId);
                    // If the first finger lifts, the second takes its slot; the second slot
                    // empties either way, so moves compute nothing until another finger comes
                    // down, and mAngle restarts from 0.
                    if(cID == ptrID1){
                        ptrID1 = ptrID2;
                    }
                    this.ptrID2 = -1;
                    mAngle = 0;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.ptrID1 = -1;
                    this.ptrID2 = -1;
                    break;
            }
            return false;
        }

        /**
         * Returns the first line's angle minus the second's in degrees, wrapped to -180..180.
         * Example: a reference along +x (0°) and a new line along +y (90°) give -90; a reference
         * at 170° and a new line at -170° give 340, wrapped to -20.
         */
        private float angleBetweenLines (PointF fPoint, PointF sPoint, PointF nfPoint, PointF nsPoint) {
            float angle1 = (float)Math.atan2( (fPoint.y - sPoint.y), (fPoint.x - sPoint.x) );
            float angle2 = (float)Math.atan2( (nfPoint.y - nsPoint.y), (nfPoint.x - nsPoint.x) );

            float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;
            if (angle < -180.f) angle += 360.0f;
            if (angle > 180.f) angle -= 360.0f;
            return angle;
        }
    }
}
