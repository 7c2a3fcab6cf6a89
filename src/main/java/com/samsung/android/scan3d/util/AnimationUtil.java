/*
 * Builds view-switch animations that flip a view in 3D around its centre while sliding, scaling
 * and fading it. getSwitchAnimation wraps a SwitchAnimation, whose applyTransformation computes a
 * camera rotation and an out-and-back offset for each frame. The two public builders pair that
 * rotation with a scale and an alpha animation in one AnimationSet. The blur set brings a view in
 * (rotating from ±180 to 0, scaling up, fading to 0.6), while the preview set sends a view out
 * (rotating from 0 to ±180, scaling down, fading to 0).
 */
package com.samsung.android.scan3d.util;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.samsung.android.scan3d.R;
import com.samsung.android.view.animation.SineInOut33;

public class AnimationUtil {
    private static final String TAG = "AnimationUtil";

    /**
     * Offset directions; the preview builder also takes one of these as its transition type and
     * passes it through as the direction.
     */
    public static final int SWITCH_OFFSET_DIRECTION_DOWN = 100;
    public static final int SWITCH_OFFSET_DIRECTION_UP = 101;
    public static final int ROTATION_AXIS_X = 0;
    public static final int ROTATION_AXIS_Y = 1;

    /**
     * Durations in milliseconds; the public builders replace the 200 ms default set in
     * getSwitchAnimation with their own.
     */
    private static final int BLUR_SWITCH_DURATION = 150;
    private static final int PREVIEW_SWITCH_DURATION = 300;
    private static final int ROTATION_DURATION = 200;

    /**
     * Rotates a view about its own centre on the X or Y axis through a Camera placed at mDepth,
     * adding a translation that rises to mMaxOffsetY at the midpoint and returns to zero.
     */
    static class SwitchAnimation extends Animation {
        float mPivotX;
        float mPivotY;
        float mDepth;

        int mFromDegrees;
        int mToDegrees;
        int mRotationAxis;
        int mDirection;
        float mMaxOffsetY;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mPivotX = width / 2f;
            mPivotY = height / 2f;
        }

        private void setDepth(float depth) {
            mDepth = depth;
        }

        private void setDirection(int direction) {
            mDirection = direction;
        }

        private void setMaxOffsetY(float maxOffsetY) {
            mMaxOffsetY = maxOffsetY;
        }

        private void setRotationAxis(int rotationAxis) {
            mRotationAxis = rotationAxis;
        }

        private void setRotationDegrees(int fromDeg, int toDeg) {
            mFromDegrees = fromDeg;
            mToDegrees = toDeg;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // A fresh Camera each frame starts from an identity state, so translations and
            // rotations do not pile up across frames.
            final Camera camera = new Camera();
            camera.setLocation(0.0f, 0.0f, mDepth);

            float offset = 0;
            // Triangle profile: with mMaxOffsetY 500, time 0.25 gives 250, 0.5 gives 500 and 0.75
            // gives 250, ending at 0.
            if (interpolatedTime <= 0.5f) {
                offset = mMaxOffsetY * (2f * interpolatedTime);
            } else {
                offset = mMaxOffsetY * ((1f - interpolatedTime) * 2f);
            }

            if (mRotationAxis == ROTATION_AXIS_X) {
                // Direction down moves toward the negative axis and up toward the positive; any
                // other value leaves the offset out and only rotates.
                if (mDirection == SWITCH_OFFSET_DIRECTION_DOWN) {
                    camera.translate(0, -offset, 0);
                } else if (mDirection == SWITCH_OFFSET_DIRECTION_UP) {
                    camera.translate(0, offset, 0);
                }
                // Linear angle from start to end; from 180 to 0 at interpolated time 0.5 gives 90
                // degrees.
                camera.rotateX(mFromDegrees + (((mToDegrees) - (mFromDegrees)) * interpolatedTime));
            } else if (mRotationAxis == ROTATION_AXIS_Y) {
                if (mDirection == SWITCH_OFFSET_DIRECTION_DOWN) {
                    camera.translate(-offset, 0, 0);
                } else if (mDirection == SWITCH_OFFSET_DIRECTION_UP) {
                    camera.translate(offset, 0, 0);
                }
                camera.rotateY(mFromDegrees + (((mToDegrees) - (mFromDegrees)) * interpolatedTime));
            }

            final Matrix matrix = t.getMatrix();
            camera.getMatrix(matrix);
            // Shifting the centre to the origin before the camera transform and back afterwards
            // makes the rotation happen about the pivot rather than the top-left corner.
            matrix.preTranslate(-mPivotX, -mPivotY);
            matrix.postTranslate(mPivotX, mPivotY);
        }
    }

    /**
     * Calling initialize with the view size fixes the pivot at its centre here, e.g. 1080 by 1920
     * gives pivot 540, 960.
     */
    private static Animation getSwitchAnimation(int x, int y, int rotationAxis, int fromDeg, int toDeg, float depth,
            float offset, int direction) {
        final SwitchAnimation rotation = new SwitchAnimation();
        rotation.initialize(x, y, x, y);
        rotation.setRotationAxis(rotationAxis);
        rotation.setRotationDegrees(fromDeg, toDeg);
        rotation.setMaxOffsetY(offset);
        rotation.setDepth(depth);
        rotation.setDirection(direction);
        rotation.setDuration(ROTATION_DURATION);
        return rotation;
    }

    /**
     * Transition type 1 flips on Y from 180 with a downward offset, 3 flips on Y from -180 upward,
     * and any other value flips on X from 180 downward; every case ends at 0 degrees.
     */
    public static AnimationSet getCameraSwitchingBlurAnimationSet(Context context, int x, int y, int transitionType) {
        int rotationAxis = 0;
        int fromOutAngle = 0;
        int offsetDirection = 0;
        switch (transitionType) {
            case 1:
                rotationAxis = ROTATION_AXIS_Y;
                fromOutAngle = 180;
                offsetDirection = SWITCH_OFFSET_DIRECTION_DOWN;
                break;
            case 3:
                fromOutAngle = -180;
                rotationAxis = ROTATION_AXIS_Y;
                offsetDirection = SWITCH_OFFSET_DIRECTION_UP;
                break;
            default:
                rotationAxis = ROTATION_AXIS_X;
                fromOutAngle = 180;
                offsetDirection = SWITCH_OFFSET_DIRECTION_DOWN;
                break;
        }

        // Maximum offset is half the height, e.g. y 1000 gives 500.
        Animation rotationAni = getSwitchAnimation(x, y, rotationAxis, fromOutAngle, 0,
                context.getResources().getDimension(R.dimen.switch_camera_vi_depth), y * 50 / 100f,
                offsetDirection);

        Interpolator interpolator = new SineInOut33();
        rotationAni.setInterpolator(interpolator);
        // 150 ms here replaces the 200 ms set by getSwitchAnimation.
        rotationAni.setDuration(BLUR_SWITCH_DURATION);

        Animation scaleAni = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAni.setInterpolator(interpolator);
        scaleAni.setDuration(BLUR_SWITCH_DURATION);
        scaleAni.initialize(x, y, x, y);

        AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 0.6f);
        alphaAni.setInterpolator(interpolator);
        // The fade-in to 0.6 runs 30 ms and starts 52 ms in, since (int) (150 * 0.35f) truncates
        // 52.5.
        alphaAni.setDuration((int) (BLUR_SWITCH_DURATION * 0.2f));
        alphaAni.setStartOffset((int) (BLUR_SWITCH_DURATION * 0.35f));

        // false lets each child keep its own interpolator instead of sharing the set's.
        final AnimationSet aniSet = new AnimationSet(false);
        aniSet.addAnimation(rotationAni);
        aniSet.addAnimation(scaleAni);
        aniSet.addAnimation(alphaAni);
        aniSet.setFillAfter(true);

        return aniSet;
    }

    public static AnimationSet getCameraSwitchingPreviewAnimationSet(Context context, int x, int y, int transitionType) {
        int fromOutAngle = 0;
        // Any value other than SWITCH_OFFSET_DIRECTION_DOWN turns the other way, to -180; since
        // the same value becomes the direction, a value that is neither constant rotates without
        // offset.
        if (transitionType == SWITCH_OFFSET_DIRECTION_DOWN) {
            fromOutAngle = 180;
        } else {
            fromOutAngle = -180;
        }

        // Maximum offset is the full height y, and the rotation runs from 0 out to the chosen
        // angle.
        Animation rotationAni = getSwitchAnimation(x, y, ROTATION_AXIS_X, 0, fromOutAngle,
                context.getResources().getDimension(R.dimen.switch_camera_vi_depth), y, transitionType);

        Interpolator interpolator = new SineInOut33();
        rotationAni.setInterpolator(interpolator);
        rotationAni.setDuration(PREVIEW_SWITCH_DURATION);
        rotationAni.setFillAfter(true);

        Animation scaleAni = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAni.setInterpolator(interpolator);
        scaleAni.setDuration(PREVIEW_SWITCH_DURATION);
        scaleAni.initialize(x, y, x, y);
        scaleAni.setFillAfter(true);

        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
        alphaAni.setInterpolator(interpolator);
        alphaAni.setDuration((int) (PREVIEW_SWITCH_DURATION * 0.2f));
        // The fade-out runs 60 ms and starts 105 ms into the 300 ms.
        alphaAni.setStartOffset((int) (PREVIEW_SWITCH_DURATION * 0.35f));

        final AnimationSet aniSet = new AnimationSet(false);
        aniSet.addAnimation(rotationAni);
        aniSet.addAnimation(scaleAni);
        aniSet.addAnimation(alphaAni);
        aniSet.setFillAfter(true);

        return aniSet;
    }

}
