/*
 * Draws a temporary overlay over a camera preview while the camera is switched. start copies the
 * current SurfaceView frame into a bitmap asynchronously through PixelCopy. On success the sharp
 * frame goes into one image view and a downscaled, blurred copy into a second, and two animation
 * sets run on them. The animating flag is true while the preview animation runs, and cameraReady
 * records an onCameraFlipped that arrived during it, so the overlay is cleared either at once or
 * when that animation ends. clear resets both views and recycles the bitmaps, and it is the path
 * taken on every failure.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.AnimationUtil;

public class CameraFlipAnimationView extends FrameLayout {
    private static final String TAG = CameraFlipAnimationView.class.getSimpleName();

    /**
     * Shows the sharp snapshot and runs the flip animation; it is brought in front of the blur
     * view before animating.
     */
    private final ImageView switchFlipImageView;
    /**
     * Shows the blurred snapshot; since it is added second, it draws on top until the flip view is
     * brought to the front.
     */
    private final ImageView switchBlurImageView;
    /**
     * Recycled by clear; it also serves as the identity token that tells a PixelCopy result
     * whether it is still current.
     */
    private Bitmap surfaceImageBitmap;
    private Bitmap blurredImage;
    private boolean animating = false;
    /**
     * Set when onCameraFlipped arrives during the animation, so that the end of the animation
     * performs the clear instead.
     */
    private boolean cameraReady = false;

    private Runnable onStartAnimationListener;
    private Runnable onFinishAnimationListener;

    public CameraFlipAnimationView(@NonNull Context context) {
        this(context, null);
    }

    public CameraFlipAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraFlipAnimationView(@NonNull Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        switchFlipImageView = new ImageView(context);
        switchBlurImageView = new ImageView(context);

        addView(switchFlipImageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(switchBlurImageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns a new mutable copy of the input, blurred with a RenderScript intrinsic; the input is
     * left untouched, and each RenderScript object created here is destroyed before returning. The
     * U8_4 element matches four-byte ARGB_8888 pixels, and the radius sits just under the
     * intrinsic's upper limit of 25.
     */
    private static Bitmap blur(Context context, Bitmap originalBitmap) {
        final float BLUR_RADIUS = 24.9f;

        // The copy receives the blurred pixels, because the input allocation below reads from the
        // original.
        Bitmap bitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        RenderScript rs = RenderScript.create(context);

        Allocation bitmapAlloc =
                Allocation.createFromBitmap(rs, originalBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);

        Allocation outAlloc = Allocation.createTyped(rs, bitmapAlloc.getType());

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setRadius(BLUR_RADIUS);
        blurScript.setInput(bitmapAlloc);
        blurScript.forEach(outAlloc);

        outAlloc.copyTo(bitmap);

        bitmapAlloc.destroy();
        outAlloc.destroy();
        blurScript.destroy();
        rs.destroy();

        return bitmap;
    }

    /**
     * Inform that the camera instance is prepared.
     */
    @UiThread
    public void onCameraFlipped() {
        // During the animation the clear is deferred to onAnimationEnd. Otherwise, even while
        // PixelCopy is still pending, the overlay is cleared now, and the nulled bitmap makes the
        // pending copy callback return early.
        if (animating) {
            Log.v(TAG, "onCameraFlipped: wait for animation to be finished");
            cameraReady = true;
        } else {
            Log.v(TAG, "onCameraFlipped: clear immediately");
            clear();
            cameraReady = false;
        }
    }

    /**
     * Start camera switching animation.
     * On switching complete, {@link #onFinishAnimationListener} will be called.
     *
     * @param surfaceView the view which provide surface
     * @param flipDirection flip direction
     */
    public void start(SurfaceView surfaceView, Direction flipDirection) {
        Log.v(TAG, "start");
        // Clearing first drops any previous snapshot, blurred image and animation before a new
        // capture starts.
        clear();

        // The bitmap takes the view's current size, so the view must already be laid out with a
        // non-zero width and height.
        surfaceImageBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(),
                Bitmap.Config.ARGB_8888);

        final Bitmap requestedBitmap = surfaceImageBitmap;
        // The result is delivered on this view's handler, the UI thread, where the animation
        // listeners and clear also run.
        PixelCopy.request(surfaceView, requestedBitmap,
                copyResult -> {
                    // The overlay may have been cleared or restarted while the copy was pending.
                    if (requestedBitmap != surfaceImageBitmap) {
                        return;
                    }
                    if (copyResult == PixelCopy.SUCCESS) {
                        onSurfaceBitmapReady(flipDirection);
                    } else {
                        onSurfaceBitmapError();
                    }
                },
                getHandler());
    }

    /**
     * Cancel animation if it is in progress and reset the view.
     */
    public void clear() {
        Log.v(TAG, "clear");
        switchFlipImageView.clearAnimation();
        // Each bitmap is detached from its view before it is recycled below, so no view draws a
        // recycled bitmap.
        switchFlipImageView.setImageBitmap(null);

        switchBlurImageView.clearAnimation();
        switchBlurImageView.setImageBitmap(null);

        if (surfaceImageBitmap != null) {
            surfaceImageBitmap.recycle();
            surfaceImageBitmap = null;
        }

        if (blurredImage != null) {
            blurredImage.recycle();
            blurredImage = null;
        }

        // Drops the black background set when the flip animation starts.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public Runnable getOnStartAnimationListener() {
        return onStartAnimationListener;
    }

    public void setOnStartAnimationListener(Runnable onStartAnimationListener) {
        this.onStartAnimationListener = onStartAnimationListener;
    }

    public Runnable getOnFinishAnimationListener() {
        return onFinishAnimationListener;
    }

    public void setOnFinishAnimationListener(Runnable onFinishAnimationListener) {
        this.onFinishAnimationListener = onFinishAnimationListener;
    }

    private void onSurfaceBitmapReady(Direction flipDirection) {
        Log.v(TAG, "onSurfaceBitmapReady");

        switchFlipImageView.setImageBitmap(surfaceImageBitmap);

        int width = surfaceImageBitmap.getWidth();
        int height = surfaceImageBitmap.getHeight();

        final int BLUR_WIDTH = getResources().getDimensionPixelSize(R.dimen.blur_image_width);
        // The height keeps the snapshot's aspect ratio at the fixed blur width; for example a
        // 1080x1920 snapshot with a 90 px width gives (int)(90 * 1.777...) = 160 px, and the blur
        // runs on this small copy rather than the full frame.
        final int BLUR_HEIGHT = (int) (BLUR_WIDTH * ((float) height / width));

        // If scaling or blurring throws, the overlay is cleared and the method returns, so neither
        // the start nor the finish listener is called.
        try {
            Bitmap temp = Bitmap.createScaledBitmap(surfaceImageBitmap, BLUR_WIDTH, BLUR_HEIGHT,
                    false);
            blurredImage = blur(getContext(), temp);
            temp.recycle();
        } catch (RuntimeException e) {
            Log.w(TAG, "fail to make scaled bitmap from mPreviewBitmap : " + e.getMessage());
            clear();
            return;
        }


        // Kept invisible until the blur animation's onAnimationStart sets the alpha back to 1, so
        // the blur cannot show before its animation begins.
        switchBlurImageView.setAlpha(0f);
        switchBlurImageView.setImageBitmap(blurredImage);

        AnimationSet cameraSwitchingPreviewAnimationSet =
                AnimationUtil.getCameraSwitchingPreviewAnimationSet(getContext(), width, height,
                        flipDirection == Direction.Up ? AnimationUtil.SWITCH_OFFSET_DIRECTION_UP
                                : AnimationUtil.SWITCH_OFFSET_DIRECTION_DOWN);

        AnimationSet cameraSwitchingBlurAnimationSet =
                AnimationUtil.getCameraSwitchingBlurAnimationSet(getContext(), width, height,
                        flipDirection == Direction.Up ? 101 : 100);

        // Only this listener ends the sequence; the blur set's end is just logged, so completion
        // follows the preview animation.
        cameraSwitchingPreviewAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(TAG, "mPreviewImage Image onAnimationStart");

                switchFlipImageView.setVisibility(VISIBLE);
                setBackgroundColor(Color.BLACK);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "mPreviewImage Image onAnimationEnd");

                switchFlipImageView.setImageBitmap(null);
                // GONE is undone on the next run by onAnimationStart, which sets the view VISIBLE
                // again.
                switchFlipImageView.setVisibility(GONE);

                // Reset before the deferred clear and before the finish listener, so a listener
                // that calls onCameraFlipped finds the view idle and clears at once.
                animating = false;
                if (cameraReady) {
                    cameraReady = false;
                    clear();
                }

                if (onFinishAnimationListener != null) {
                    onFinishAnimationListener.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cameraSwitchingBlurAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(TAG, "blurAnimationSet Image onAnimationStart");

                switchBlurImageView.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "blurAnimationSet Image onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Marked before the animations start, so any onCameraFlipped from here on is deferred
        // instead of clearing the overlay mid-animation.
        animating = true;
        // Puts the sharp snapshot above the blur view, which was added later and would otherwise
        // draw on top.
        switchFlipImageView.bringToFront();
        switchFlipImageView.startAnimation(cameraSwitchingPreviewAnimationSet);
        switchBlurImageView.startAnimation(cameraSwitchingBlurAnimationSet);

        // The start listener runs right after both animations are started, on the same UI-thread
        // pass as the PixelCopy result.
        if (onStartAnimationListener != null) {
            onStartAnimationListener.run();
        }
    }

    private void onSurfaceBitmapError() {
        Log.v(TAG, "onSurfaceBitmapError");
        clear();
    }

    public enum Direction {
        Up, Down
    }
}
