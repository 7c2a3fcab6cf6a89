/*
 * Runs the bottom controls for scanning and export: a default group with cancel and done buttons,
 * and an export group with its own cancel button. Clicks go to an optional ScanClickListener.
 * setState returns animators for the caller to start and changes the state of several views at
 * once. The overlay starts fully transparent and only becomes visible through the SCANNING
 * branch's alpha animation. EXPORT and ERROR fade the default group and slide the export cancel
 * button by animating its constraint bias through the public setter, and DONE fades the export
 * group.
 */
package com.samsung.android.scan3d.main.arscan.ui;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arscan.camera.ScanGLView;
import com.samsung.android.scan3d.main.arscan.scaninterface.AnimationGenerator;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanClickListener;

import java.util.ArrayList;
import java.util.Collection;

public class ScanOverlay {

    private ConstraintLayout mBottomOverlay = null;

    private final ScanGLView.State STATE = ScanGLView.State.SCANNING;

    private ScanClickListener mScanClickListener = null;

    private RelativeLayout mScanButtonLayout    = null;         /* Default buttons */
    private Button mScanCancel                  = null;
    private Button mScanDone                    = null;

    private ConstraintLayout mExportButtonLayout= null;         /* Export buttons */
    private Button mExportCancel                = null;



    public ScanOverlay(Context context, ViewGroup centerContainer, ViewGroup bottomContainer) {
        // Inflate Bottom Overlay
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBottomOverlay = (ConstraintLayout) inflater
                .inflate(R.layout.scan_layout_scan_bottom_overlay, bottomContainer, false);

        bottomContainer.addView(mBottomOverlay);
        // The view is added at alpha 0, so it stays invisible until a SCANNING setState animates
        // it up.
        mBottomOverlay.setAlpha(0.0f);

        mScanButtonLayout  = (RelativeLayout) mBottomOverlay.findViewById(R.id.scan_button_layout);
        mExportButtonLayout = (ConstraintLayout) mBottomOverlay.findViewById(R.id.scan_export_button_layout);

        // Default scan buttons
        mScanCancel = (Button) mBottomOverlay.findViewById(R.id.scan_cancel_button);
        // The listener is read at click time, so clicks that come before setScanClickListener do
        // nothing.
        mScanCancel.setOnClickListener((View v) -> {
            if (mScanClickListener != null){
                mScanClickListener.onScanCancel();
            }
        });

        mScanDone = (Button) mBottomOverlay.findViewById(R.id.scan_done_button);
        mScanDone.setOnClickListener((View v) -> {
            if (mScanClickListener != null) {
                mScanClickListener.onScanDone();
            }
        });

        // Export buttons
        mExportCancel = (Button) mBottomOverlay.findViewById(R.id.scan_export_cancel_button);
        mExportCancel.setOnClickListener((View v) -> {
            if (mScanClickListener != null) {
                mScanClickListener.onExportCancel();
            }
        });

    }

    public Collection<Animator> setState(ScanGLView.State state, int duration) {
        Collection<Animator> animators = new ArrayList<>();

        // SCANNING undoes everything EXPORT and ERROR change: button visibility, the default
        // group's alpha, the export group's visibility and the cancel bias. This way a return to
        // scanning always starts from the same layout. The alpha animator starts from the current
        // alpha, so a fade already part way through carries on without a jump.
        if (state == ScanGLView.State.SCANNING) {
            mBottomOverlay.setVisibility(View.VISIBLE);
            mScanDone.setVisibility(View.VISIBLE);
            mScanCancel.setVisibility(View.VISIBLE);
            mScanButtonLayout.setAlpha(1.0f);
            mExportButtonLayout.setVisibility(View.GONE);
            mExportButtonLayout.setAlpha(1.0f);

            setExportCancelBias(0.0f);
            animators.add(AnimationGenerator.getFloatAnimator(mBottomOverlay, "Alpha", mBottomOverlay.getAlpha(), 1.0f, duration, duration));
        }
        else if (state == ScanGLView.State.EXPORT || state == ScanGLView.State.ERROR) {
            // Only cancel is hidden at once; done stays visible while its whole group fades, and
            // View.VISIBLE is what that fade is given.
            mScanCancel.setVisibility(View.INVISIBLE);
            mExportButtonLayout.setVisibility(View.VISIBLE);

            animators.add( AnimationGenerator.getFadeOutAnimator(mScanButtonLayout, duration, 0, View.VISIBLE));
            // The property name relies on this class's public setExportCancelBias; animating bias 0
            // to 0.5 slides cancel to the center.
            animators.add(AnimationGenerator.getFloatAnimator(this, "ExportCancelBias", getExportCancelBias(), 0.5f, duration, 0));
        }
        else if (state == ScanGLView.State.PREVIEW || state == ScanGLView.State.NONE) {
            // PREVIEW and NONE hide the whole bottom overlay; any state not listed here returns an
            // empty collection.
            animators.add(AnimationGenerator.getFadeOutAnimator(mBottomOverlay, duration, 0, View.GONE));
        }
        else if (state == ScanGLView.State.DONE) {
            // DONE fades only the export group, leaving the overlay's own visibility as it was.
            animators.add(AnimationGenerator.getFadeOutAnimator(mExportButtonLayout, duration, 0, View.GONE));
        }

        return animators;
    }

    /**
     * Changing horizontalBias in place does not lay the view out again, so the params are set back
     * to make the move appear; bias 0 pins cancel to the start of its constraints and 0.5 centers
     * it.
     */
    public void setExportCancelBias(float bias) {
        ConstraintLayout.LayoutParams cancelAreaParam = (ConstraintLayout.LayoutParams) mExportCancel.getLayoutParams();
        cancelAreaParam.horizontalBias = bias;
        mExportCancel.setLayoutParams(cancelAreaParam);
    }
    /**
     * Reads the current bias so the slide animation starts from where the button is.
     */
    private float getExportCancelBias() {
        return ((ConstraintLayout.LayoutParams)mExportCancel.getLayoutParams()).horizontalBias;
    }

    /**
     * Null is allowed and simply turns the clicks off.
     */
    public void setScanClickListener(ScanClickListener l) {
        mScanClickListener = l;
    }
}
