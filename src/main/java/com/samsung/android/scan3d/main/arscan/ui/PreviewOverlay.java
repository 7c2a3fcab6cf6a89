/*
 * Builds the two overlays shown while the camera previews: a center overlay holding the scan guide
 * mask and a bottom overlay holding the scan-mode snap list, each inflated and attached to the
 * container it came with. Mode selection, ready state and scroll queries are passed straight to a
 * ScanModeManager bound to the bottom overlay. setState returns fade animators instead of starting
 * them, so the caller decides when they run. The guide scale is kept in a public field and pushed
 * to the mask on every change.
 */
package com.samsung.android.scan3d.main.arscan.ui;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arscan.camera.ScanGLView;
import com.samsung.android.scan3d.main.arscan.scaninterface.AnimationGenerator;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.ScanModeManager;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.util.ScanModeChangeListener;

import java.util.ArrayList;
import java.util.Collection;

public class PreviewOverlay {

    private final String TAG = this.getClass().getSimpleName();

    private RelativeLayout mCenterOverlay = null;
    private RelativeLayout mBottomOverlay = null;

    private ScanModeManager mScanModeManager = null;
    private ScanGuideMask mMask = null;

    public float mGuideScale = 1.0f;

    /**
     * Both layouts are inflated with attachToRoot false and then added by hand, so inflate returns
     * the layout root itself and the RelativeLayout casts hold; with true it would return the
     * container.
     */
    public PreviewOverlay(Context context, ViewGroup centerContainer, ViewGroup bottomContainer) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate Bottom Overlay
        mBottomOverlay = (RelativeLayout) inflater.
                inflate(R.layout.scan_layout_preview_bottom_overlay, bottomContainer, false);

        mCenterOverlay = (RelativeLayout) inflater.inflate(R.layout.scan_layout_preview_center_overlay, centerContainer, false);

        bottomContainer.addView(mBottomOverlay);
        centerContainer.addView(mCenterOverlay);

        //Scan mode manager initialize
        mScanModeManager = new ScanModeManager(context);
        // The bottom overlay must already be inflated here, because the snap recycler is looked up
        // by id inside it.
        mScanModeManager.setSnapRecyclerView(mBottomOverlay, R.id.scan_mode_snap_recycler, 0);

        // Set guide
        mMask = (ScanGuideMask) mCenterOverlay.findViewById(R.id.scan_mask);

        // The mask has to be found before this call, because setGuideScale writes to it directly;
        // scale 1 draws the guide at the size the mask fits to its view.
        setGuideScale(1);
    }

    public void setScanModeChangeListener(ScanModeChangeListener scanModeChangeListener) {
        mScanModeManager.setScanModeChangeListener(scanModeChangeListener);
    }

    public void setSelectMode(ScanUICallback.SceneType sceneType) {
        mScanModeManager.setSnap(sceneType);
    }

    public void setReady(boolean ready) {
        mScanModeManager.setReady(ready);
    }

    /**
     * Only PREVIEW and NONE fade the overlays in; every other state fades both out and passes
     * View.GONE. The bottom fade-in gets duration in the slot where the center gets 0.
     */
    public Collection<Animator> setState(ScanGLView.State state, int duration) {
        Collection<Animator> animators = new ArrayList<>();

        // Overlays are shown only in preview (or no) state
        if (state == ScanGLView.State.PREVIEW || state == ScanGLView.State.NONE) {
            animators.add(AnimationGenerator.getFadeInAnimator(mCenterOverlay, duration, 0));
            animators.add(AnimationGenerator.getFadeInAnimator(mBottomOverlay, duration, duration));

        } else {
            animators.add(AnimationGenerator.getFadeOutAnimator(mCenterOverlay, duration, 0, View.GONE));
            animators.add(AnimationGenerator.getFadeOutAnimator(mBottomOverlay, duration, 0, View.GONE));
        }

        return animators;
    }

    public void setGuideScale(float guideScale) {
        mGuideScale = guideScale;
        mMask.setScale(mGuideScale);
    }

    public float getGuideScale() {
        return mGuideScale;
    }

    public void updateGuide(float scale, float alpha) {
        // Maps alpha in 0..1 onto 0..127 for the mask's final full-view pass: 1.0 gives 127.5,
        // truncated to 127, and 0.5 gives 63.
        int alpha_int = (int)(alpha * 255 * 0.5f);
        mMask.setBackgroundAlpha(alpha_int);
        setGuideScale(scale);
    }

    /**
     * The answer comes straight from the ScanModeManager.
     */
    public boolean isScroll() {
        return mScanModeManager.isScroll();
    }
}
