/*
 * Runs the shared overlay of the AR scan screen. It inflates one layout, keeps its top, center and
 * bottom frames, guide line, guide text and export progress bar, and drives two helper overlays
 * built on the center and bottom frames. Callers push scan states through setState and numeric
 * status codes through the update methods, and each becomes guide text, colors and animations.
 * Transitions run as AnimatorSets kept in fields, so a later change of the same kind can cancel or
 * skip the earlier one. The ready flag, the scene type and these animator fields are the state
 * shared across calls.
 */
package com.samsung.android.scan3d.main.arscan.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arscan.camera.ScanGLView;
import com.samsung.android.scan3d.main.arscan.scaninterface.AnimationGenerator;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanClickListener;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.util.ScanModeChangeListener;
import com.samsung.android.scan3d.util.ScaleLimitableTextView;
import com.samsung.android.scan3d.util.feature.CountryUtil;

public class ScanLayout extends RelativeLayout {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Instance initializers run after super(context) returns, so getResources() already works
     * here. The not-ready color is read from the error frame color resource and the ready color
     * from the plain frame color resource.
     */
    public final int GUIDE_COLOR_NORMAL = getResources().getColor(R.color.scanner_intro_scan_frame_error_color, null);
    public final int GUIDE_COLOR_READY = getResources().getColor(R.color.scanner_intro_scan_frame_color, null);
    /**
     * Dim fill used for the top and bottom frames in the PREVIEW and NONE states. SCANNING and
     * EXPORT animate those frames to transparent instead.
     */
    public final int BACKGROUND_COLOR = getResources().getColor(R.color.background_dim_50p, null);
    View mView = null;
    RelativeLayout mTopLayout = null;
    RelativeLayout mCenterLayout = null;
    RelativeLayout mBottomLayout = null;
    RelativeLayout mScanExportLayout = null;
    ProgressBar mExportProgressBar = null;
    PreviewOverlay mPreviewOverlay = null;
    ScanOverlay mScanOverlay = null;

    ImageView mGuideLine = null;
    ImageView mGuideImageView = null;
    ScaleLimitableTextView mGuideTextView = null;
    /**
     * On every ready change the color set is cancelled and rebuilt. The scale set is handled
     * differently: while one is running or started, it is left alone and no new pulse is built.
     */
    private AnimatorSet mDetectColorAnimator = null;
    private AnimatorSet mDetectScaleAnimator = null;
    private final int DETECT_COLOR_ANIMATION_DURATION = 200;
    private final int DETECT_ALPHA_ANIMATION_DURATION = 150;
    /**
     * Last value accepted by setReady. It drives the early return there and is checked again
     * inside animation end listeners, which run after later calls may have changed it.
     */
    private boolean bSetReady = false;
    /**
     * Lowest scale of the ready pulse. At 0.98 the guide shrinks by 2% and then returns to 1.0.
     */
    private final float GUIDE_MIN_SCALE = 0.98f;
    private AnimatorSet mStateChangeAnimator = null;
    private final int STATE_CHANGE_ANIMATION_DURATION = 200;

    /**
     * The current scene type. setState reads it to choose between the person and normal guide line
     * drawables outside SCANNING.
     */
    ScanUICallback.SceneType sceneType;

    public ScanLayout(Context context) {
        super(context);
        // This is assigned before init because init ends with setState(PREVIEW), which reads
        // sceneType to pick the guide line drawable.
        sceneType = ScanUICallback.SceneType.OBJECT;
        init(context);
    }

    /**
     * Posted with a 2000 ms delay for portrait scenes in onFinishSceneType. It swaps the guide
     * image back to the guide text, and a non-portrait selection removes it so a pending swap
     * cannot fire late.
     */
    Runnable mGuideRunnable = new Runnable() {
        @Override
        public void run() {
            mGuideTextView.setVisibility(View.VISIBLE);
            mGuideImageView.setVisibility(View.GONE);

        }
    };

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.scan_layout_common, this, true);
        mTopLayout = mView.findViewById(R.id.scan_top_frame);
        mCenterLayout = mView.findViewById(R.id.scan_center_frame);
        mBottomLayout = mView.findViewById(R.id.scan_bottom_frame);
        mScanExportLayout = mView.findViewById(R.id.scan_export_progress);
        mExportProgressBar = mView.findViewById(R.id.scan_horizontal_progress_bar);
        mExportProgressBar.setProgress(0);
        mGuideLine = mView.findViewById(R.id.scan_suggestion_frame);
        mGuideTextView = mView.findViewById(R.id.scan_guide_text);
        mGuideImageView = mView.findViewById(R.id.scan_guide_image);

        // Both overlays receive the same center and bottom frames. This view only combines the
        // animators they return, so their own views are not touched here.
        mPreviewOverlay = new PreviewOverlay(getContext(), mCenterLayout, mBottomLayout);
        mScanOverlay = new ScanOverlay(getContext(), mCenterLayout, mBottomLayout);

        // Sets a tint before anything reads it. setReady starts its color animation from the guide
        // line's current tint and falls back to GUIDE_COLOR_NORMAL only when no tint is set.
        setGuideColor(GUIDE_COLOR_NORMAL);
        setState(ScanGLView.State.PREVIEW);

    }

    public void setScanModeChangeListener(ScanModeChangeListener listener){
        mPreviewOverlay.setScanModeChangeListener(listener);
    }

    public void setScanClickListener(ScanClickListener listener){
        mScanOverlay.setScanClickListener(listener);
    }

    /**
     * The preview overlay gets the mode first, then onFinishSceneType updates the guide drawable
     * and text visibility and resets the guide to full alpha and scale.
     */
    public void setSelectMode(ScanUICallback.SceneType mode){
        mPreviewOverlay.setSelectMode(mode);
        onFinishSceneType(mode);
    }

    public void setReady(boolean bSetReady) {
        Log.w(TAG, "setReady::" + this.bSetReady + ", " + bSetReady);
        // Repeated calls with the same value return here, so a steady stream of ready updates does
        // not restart the animations every frame.
        if(this.bSetReady == bSetReady) return;
        this.bSetReady = bSetReady;

        mPreviewOverlay.setReady(bSetReady);
        if(mDetectColorAnimator != null) {
            mDetectColorAnimator.cancel();
            mDetectColorAnimator = null;
        }
        int endColor = bSetReady ? GUIDE_COLOR_READY : GUIDE_COLOR_NORMAL;
        mDetectColorAnimator = new AnimatorSet();
        // ObjectAnimator resolves the "GuideColor" property to setGuideColor, so line tint and
        // text color move together. The animation starts from the tint currently shown, which lets
        // an interrupted fade continue from where it stopped without jumping.
        mDetectColorAnimator.playTogether(
                AnimationGenerator.getArgbAnimator(this, "GuideColor",
                        mGuideLine.getImageTintList() == null ? GUIDE_COLOR_NORMAL : mGuideLine.getImageTintList().getDefaultColor(),
                        endColor,
                        DETECT_COLOR_ANIMATION_DURATION, 0)

        );
        mDetectColorAnimator.start();

        // The shrink-and-text pulse plays only when becoming ready. Going back to not ready
        // animates the color alone.
        if(!bSetReady) return;

        // A pulse that is still running or started is never interrupted. The new ready state then
        // gets its color change without a second pulse.
        if(mDetectScaleAnimator != null && (mDetectScaleAnimator.isRunning() || mDetectScaleAnimator.isStarted())) {
            if(mDetectScaleAnimator != null) {
                Log.e(TAG, "DetectScaleAnimator::"+mDetectScaleAnimator.isRunning()+", "+mDetectScaleAnimator.isStarted());
            }
            return;
        }
        mDetectScaleAnimator = new AnimatorSet();
        // "GuideScale" resolves to a setGuideScale method on PreviewOverlay, and this first half
        // starts from that overlay's current scale. All parts go into one set through
        // playTogether.
        mDetectScaleAnimator.playTogether(
                AnimationGenerator.getFloatAnimator(mPreviewOverlay,"GuideScale",  
                        mPreviewOverlay.getGuideScale(), GUIDE_MIN_SCALE, DETECT_ALPHA_ANIMATION_DURATION, 0)
        );
        // This second half receives DETECT_ALPHA_ANIMATION_DURATION as its final argument, where
        // the shrink half receives 0. Because everything is added with playTogether, any ordering
        // between the two halves comes only from that argument.
        mDetectScaleAnimator.playTogether(
                AnimationGenerator.getFloatAnimator(mPreviewOverlay,"GuideScale", 
                        GUIDE_MIN_SCALE, 1.0f, DETECT_ALPHA_ANIMATION_DURATION, DETECT_ALPHA_ANIMATION_DURATION)
        );

        mDetectScaleAnimator.playTogether(
                AnimationGenerator.getFloatAnimator(mGuideLine,"ScaleX", mGuideLine.getScaleX(), GUIDE_MIN_SCALE, DETECT_ALPHA_ANIMATION_DURATION, 0)
        );
        mDetectScaleAnimator.playTogether(
                AnimationGenerator.getFloatAnimator(mGuideLine,"ScaleY", mGuideLine.getScaleX(), GUIDE_MIN_SCALE, DETECT_ALPHA_ANIMATION_DURATION, 0)
        );
        mDetectScaleAnimator.playTogether(
                AnimationGenerator.getFloatAnimator(mGuideLine,"ScaleX", GUIDE_MIN_SCALE, 1.0f, DETECT_ALPHA_ANIMATION_DURATION, DETECT_ALPHA_ANIMATION_DURATION)
        );
        mDetectScaleAnimator.playTogether(
                AnimationGenerator.getFloatAnimator(mGuideLine,"ScaleY", GUIDE_MIN_SCALE, 1.0f, DETECT_ALPHA_ANIMATION_DURATION, DETECT_ALPHA_ANIMATION_DURATION)
        );

        // Fades the guide text out from its current alpha. The matching fade back to 1 is added
        // below with the same duration-valued final argument.
        final ObjectAnimator animator = AnimationGenerator.getFloatAnimator(mGuideTextView, "Alpha", mGuideTextView.getAlpha(), 0, DETECT_ALPHA_ANIMATION_DURATION, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is checked again because setReady(false) may have run during the fade.
                // In that case the text set by updatePreviewUI is kept instead of being replaced
                // by the ready message.
                if(ScanLayout.this.bSetReady) {
                    mGuideTextView.setText(getContext().getString(R.string.ready_to_scan));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mDetectScaleAnimator.playTogether(
                animator
        );
        mDetectScaleAnimator.playTogether(
                AnimationGenerator.getFloatAnimator(mGuideTextView, "Alpha", 0, 1, DETECT_ALPHA_ANIMATION_DURATION, DETECT_ALPHA_ANIMATION_DURATION)
        );
        mDetectScaleAnimator.start();

    }

    /**
     * Builds one AnimatorSet per state change from the animators returned by both overlays plus
     * this view's own properties. Any earlier state set is cancelled first, so a quick change of
     * state takes over from the current values.
     */
    public void setState(ScanGLView.State state) {
        String guideText = "";
        int color = Color.TRANSPARENT;
        // PREVIEW, NONE and SCANNING share one path. The first two differ from SCANNING only in
        // the dimmed frames, the ready text and the guide drawable.
        if(state == ScanGLView.State.SCANNING || state == ScanGLView.State.PREVIEW || state == ScanGLView.State.NONE) {
            if(mStateChangeAnimator != null) {
                mStateChangeAnimator.cancel();
                mStateChangeAnimator = null;
            }
            if(state == ScanGLView.State.PREVIEW || state == ScanGLView.State.NONE) {
                color = BACKGROUND_COLOR;
                guideText = getResources().getString(R.string.ready_to_scan);
            } else {
                guideText = getResources().getString(R.string.circle_around_subject);
            }
            mStateChangeAnimator = new AnimatorSet();
            mStateChangeAnimator.playTogether(
                    mPreviewOverlay.setState(state, STATE_CHANGE_ANIMATION_DURATION)
            );
            mStateChangeAnimator.playTogether(
                    mScanOverlay.setState(state, STATE_CHANGE_ANIMATION_DURATION)
            );
            // This cast requires the top and bottom frames to have plain color backgrounds. The
            // "BackgroundColor" animation calls View.setBackgroundColor, which keeps the
            // backgrounds as ColorDrawables for later calls.
            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getArgbAnimator(mTopLayout, "BackgroundColor", ((ColorDrawable)mTopLayout.getBackground()).getColor(), color, STATE_CHANGE_ANIMATION_DURATION, 0)
            );
            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getArgbAnimator(mBottomLayout, "BackgroundColor", ((ColorDrawable)mBottomLayout.getBackground()).getColor(), color, STATE_CHANGE_ANIMATION_DURATION, 0)
            );

            // Restores the guide line to full image alpha. The EXPORT branch fades it to 0, and
            // updateGuide can also lower it.
            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getIntAnimator(mGuideLine, "ImageAlpha", mGuideLine.getImageAlpha(), 255, STATE_CHANGE_ANIMATION_DURATION, 0)
            );
            // The drawable is swapped at once rather than animated. SCANNING always uses the
            // normal line, even in portrait scenes.
            if(state == ScanGLView.State.SCANNING) {
                mGuideLine.setImageResource(R.drawable.ic_guide_line_normal);
            } else if(sceneType == ScanUICallback.SceneType.PORTRAIT) {
                mGuideLine.setImageResource(R.drawable.ic_guide_line_person_normal);
            } else {
                mGuideLine.setImageResource(R.drawable.ic_guide_line_normal);
            }
            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getFloatAnimator(mGuideTextView, "Alpha", 0.0f, 1.0f, STATE_CHANGE_ANIMATION_DURATION, STATE_CHANGE_ANIMATION_DURATION)
            );

            // This fade-out is added to the same set as the fade-in above. Its listener only
            // replaces the text once it ends.
            final ObjectAnimator alphaAnimator = AnimationGenerator.getFloatAnimator(mGuideTextView, "Alpha", mGuideTextView.getAlpha(), 0, DETECT_ALPHA_ANIMATION_DURATION, 0);
            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getFadeOutAnimator(mScanExportLayout, STATE_CHANGE_ANIMATION_DURATION, 0, GONE)
            );
            // guideText is reassigned earlier in the method, so it is not effectively final. It is
            // copied here so the anonymous listener can capture it.
            final String msg = guideText;
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The text and ready color are applied only while bSetReady is true. Otherwise
                    // the guide text keeps whatever the last status update wrote.
                    if(bSetReady) {
                        mGuideTextView.setText(msg);
                        mGuideTextView.setTextColor(GUIDE_COLOR_READY);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mStateChangeAnimator.playTogether(
                    alphaAnimator
            );

            mStateChangeAnimator.start();

        } else if(state == ScanGLView.State.EXPORT) {
            // Export hides the guide. The frames go transparent, the text and line fade to 0, and
            // the progress layout fades in, while updateProcessingUI feeds the bar afterwards.
            if(mStateChangeAnimator != null) {
                mStateChangeAnimator.cancel();
                mStateChangeAnimator = null;
            }

            mStateChangeAnimator = new AnimatorSet();
            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getArgbAnimator(mTopLayout, "BackgroundColor", ((ColorDrawable)mTopLayout.getBackground()).getColor(), Color.TRANSPARENT, STATE_CHANGE_ANIMATION_DURATION, 0)
            );
            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getArgbAnimator(mBottomLayout, "BackgroundColor", ((ColorDrawable)mBottomLayout.getBackground()).getColor(), Color.TRANSPARENT, STATE_CHANGE_ANIMATION_DURATION, 0)
            );
            mStateChangeAnimator.playTogether(
                    mPreviewOverlay.setState(state, STATE_CHANGE_ANIMATION_DURATION)
            );
            mStateChangeAnimator.playTogether(
                    mScanOverlay.setState(state, STATE_CHANGE_ANIMATION_DURATION)
            );

            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getFloatAnimator(mGuideTextView, "Alpha", mGuideTextView.getAlpha(), 0, STATE_CHANGE_ANIMATION_DURATION, 0)
            );

            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getIntAnimator(mGuideLine, "ImageAlpha", mGuideLine.getImageAlpha(), 0, STATE_CHANGE_ANIMATION_DURATION, 0)
            );


            mStateChangeAnimator.playTogether(
                    AnimationGenerator.getFadeInAnimator(mScanExportLayout, STATE_CHANGE_ANIMATION_DURATION, 0)
            );

            mStateChangeAnimator.start();
            // The bar is reset after the set starts, so every export begins at 0 even if a
            // previous export left it partly filled.
            mExportProgressBar.setProgress(0);

        } else if(state == ScanGLView.State.DONE) {
            if(mStateChangeAnimator != null) {
                mStateChangeAnimator.cancel();
                mStateChangeAnimator = null;
            }
            // Unlike the other states, the text is replaced immediately rather than at the end of
            // a fade. Only the overlays are animated here.
            mGuideTextView.setText(getResources().getString(R.string.all_done));
            mStateChangeAnimator = new AnimatorSet();

            mStateChangeAnimator.playTogether(
                    mPreviewOverlay.setState(state, STATE_CHANGE_ANIMATION_DURATION)
            );
            mStateChangeAnimator.playTogether(
                    mScanOverlay.setState(state, STATE_CHANGE_ANIMATION_DURATION)
            );

            mStateChangeAnimator.start();
        } else if(state == ScanGLView.State.ERROR) {

        }
    }



    /**
     * Applies one color to both the guide line tint and the guide text, so they always match. This
     * is also the setter targeted by the "GuideColor" animation, which finds only public setters.
     */
    public void setGuideColor(int color) {
        mGuideLine.setImageTintList(ColorStateList.valueOf(color));
        mGuideTextView.setTextColor(color);
    }

    /**
     * Each call fades the whole layout over 200 ms from a fixed start value of 0 or 1. A layout
     * that is already visible therefore jumps to transparent before fading in.
     */
    public void setVisible(boolean bVisible) {
        if(bVisible) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    AnimationGenerator.getFloatAnimator(this,"Alpha", 0.0f, 1.0f, 200, 0)
            );
            animatorSet.start();

        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    AnimationGenerator.getFloatAnimator(this,"Alpha", 1.0f, 0.0f, 200, 0)
            );
            animatorSet.start();
        }
    }


    /**
     * Code 0 marks the preview as ready. Any other code clears the ready flag, which starts the
     * color fade back to normal, and then picks the guide text by code.
     */
    public void updatePreviewUI(int msg, ScanUICallback.SceneType sceneType) {
        if(msg == 0) {
            setReady(true);
        } else {
            setReady(false);
            switch(msg) {
                case 99992:
                    mGuideTextView.setText(getContext().getString(R.string.preparing_to_scan));
                    break;
                case 4113:
                    mGuideTextView.setText(getContext().getString(R.string.move_closer));
                    break;
                case 4112:
                    mGuideTextView.setText(getContext().getString(R.string.move_farther_away));
                    break;
                case 4116:
                    // The sceneType parameter shadows the field, so this check uses the caller's
                    // value rather than the stored scene type.
                    if(sceneType == ScanUICallback.SceneType.PORTRAIT) {
                        mGuideTextView.setText(getContext().getString(R.string.find_a_face));
                    } else {
                        mGuideTextView.setText(getContext().getString(R.string.no_subject_found));
                    }
                    break;
                case 4117:
                    mGuideTextView.setText(R.string.object_too_small);
                    break;
                case 4118:
                    mGuideTextView.setText(R.string.couldnt_find_the_base);
                    break;
                case 4103:
                        mGuideTextView.setText(getContext().getString(R.string.couldnt_map_subject));
                    break;
                // Unknown codes are only logged. The guide text keeps its previous content,
                // although the ready flag has already been cleared above.
                default:
                    Log.e(TAG, "updatePreviewUI Unknown msg:"+msg);

            }
        }
    }

    /**
     * Unlike updatePreviewUI, these codes change only the text. The ready flag and the colors stay
     * as they are.
     */
    public void updateScanUI(int msg) {
        Log.d(TAG, "updateScanUI::"+msg);
        switch (msg) {
            case 0:
                mGuideTextView.setText(getContext().getString(R.string.circle_around_subject));
                break;
            case 4099:
                mGuideTextView.setText(getContext().getString(R.string.move_farther_away));
                break;
            case 4100:
                mGuideTextView.setText(getContext().getString(R.string.move_closer));
                break;
            case 4101:
                mGuideTextView.setText("Too slow");
                break;
            case 4102:
                mGuideTextView.setText(getContext().getString(R.string.slow_down));
                break;
            default:
                Log.e(TAG, "updateScanUI Unknown msg:"+msg);
        }
    }

    /**
     * Only message 4 is handled, and any other message is logged and ignored. For message 4, arg1
     * goes straight to the progress bar.
     */
    public void updateProcessingUI(int msg, int arg1) {
        Log.d(TAG, "updateProcessingUI msg:"+msg+" arg1:"+arg1);
        switch (msg) {
            // progress update, arg1 is the export progress
            case 4:
                mExportProgressBar.setProgress(arg1);
                // Above 90, for example at 91, the overlays start their DONE animation. Each later
                // update above 90, such as 95 and then 100, cancels that set and builds a new one.
                if(arg1 > 90) {
                    if(mStateChangeAnimator != null) {
                        mStateChangeAnimator.cancel();
                        mStateChangeAnimator = null;
                    }
                    mStateChangeAnimator = new AnimatorSet();
                    mStateChangeAnimator.playTogether(
                            mPreviewOverlay.setState(ScanGLView.State.DONE, STATE_CHANGE_ANIMATION_DURATION)
                    );
                    mStateChangeAnimator.playTogether(
                            mScanOverlay.setState(ScanGLView.State.DONE, STATE_CHANGE_ANIMATION_DURATION)
                    );
                    mStateChangeAnimator.start();
                }
                break;
        }
    }

    /**
     * The text becomes two lines: a generic failure line and then the code-specific reason from
     * getErrorString. The color is set directly, and a color animation from setReady that is still
     * running also writes the text color through setGuideColor.
     */
    public void updateErrorUI(int error) {
        Log.i(TAG, "updateErrorUI::"+error);
        mGuideTextView.setText(getResources().getString(R.string.couldnt_make_model) + "\n" + getErrorString(error));
        mGuideTextView.setTextColor(GUIDE_COLOR_NORMAL);

    }

    /**
     * Maps error codes to user-facing strings. Any code not listed, including 0, falls to the
     * generic model failure message.
     */
    public String getErrorString(int error) {
        Log.d(TAG, "getErrorString error:"+error);
        switch(error) {
            case 4130:
                // US models use a plural resource where the quantity and the format argument are
                // both 10, so the plural form for 10 is selected and 10 is inserted. Other models
                // format the plain string with 20.
                if(CountryUtil.isUSModel()) {
                    Resources res = getResources();
                    return res.getQuantityString(R.plurals.error_popup_scan_too_close_inch, 10, 10);
                } else {
                    return getResources().getString(R.string.error_popup_scan_too_close, 20);
                }

            case 4131:
                if(CountryUtil.isUSModel()) {
                    Resources res = getResources();
                    return res.getQuantityString(R.plurals.error_popup_scan_too_far_inch, 30, 30);
                } else {
                    return getResources().getString(R.string.error_popup_scan_too_far, 80);
                }
            case 4128:
                return getResources().getString(R.string.error_popup_scan_lost_depth_value);
            case 4129:
                return getResources().getString(R.string.error_popup_scan_out_of_range);
            case 4132:
                return getResources().getString(R.string.error_popup_scan_too_fast);

            case 14:
                return getResources().getString(R.string.error_popup_export_something_wrong_mesh);
            case 15:
                return getResources().getString(R.string.error_popup_export_something_wrong_textures);
            case 12:
                return getResources().getString(R.string.error_popup_export_scan_more);
            case 13:
                return getResources().getString(R.string.error_popup_export_find_face);
            default:
                return getResources().getString(R.string.error_popup_export_something_wrong_model);
        }
    }

    /**
     * Maps the same codes to one-letter details. The two groups of four codes reuse the letters a
     * to d, and every other code gives "e".
     */
    public String getErrorDetail(int error) {
        Log.d(TAG, "getErrorDetail error:"+error);
        switch(error) {
            case 4130:
                return "c";
            case 4131:
                return "d";
            case 4128:
                return "a";
            case 4129:
                return "b";

            case 14:
                return "c";
            case 15:
                return "d";
            case 12:
                return "a";
            case 13:
                return "b";
            default:
                return "e";
        }
    }
    public void updateGuide(float updateRatio) {
        // Ratios below 0.7 hide the guide, and the line maps 0.7 to 1.0 onto alpha 0 to 1. For
        // example, 0.85 gives 0.85 × 3.333 − 2.333 ≈ 0.5, so the image alpha becomes (int)(0.5 ×
        // 255) = 127.
        float alpha = updateRatio < 0.7f ? 0.0f : updateRatio * 3.3333333f - 2.3333333f;
        mGuideLine.setImageAlpha((int)(alpha * 255));
        mGuideTextView.setAlpha(alpha);
        mGuideImageView.setAlpha(alpha);
        // The scale follows the alpha from 0.95 up to 1.0. At alpha 0.5 it is 0.95 + 0.5 × 0.05 =
        // 0.975.
        float scale = 0.95f + alpha * (1.0f - 0.95f);
        // The overlay receives the same scale plus the inverse alpha, so at a ratio of 1.0 it gets
        // a scale of 1.0 and 0.
        mPreviewOverlay.updateGuide(scale, 1.0f - alpha);
        mGuideLine.setScaleX(scale);
        mGuideLine.setScaleY(scale);
    }

    /**
     * This switches the drawable and text visibility right away and resets the text to the
     * preparing message. Unlike onFinishSceneType, it neither posts nor removes mGuideRunnable and
     * leaves the guide alpha unchanged.
     */
    public void onChangeSceneType(ScanUICallback.SceneType sceneType) {
        this.sceneType = sceneType;
        if(sceneType == ScanUICallback.SceneType.PORTRAIT) {
            mGuideTextView.setVisibility(View.GONE);
            mGuideImageView.setVisibility(View.VISIBLE);
            mGuideLine.setImageResource(R.drawable.ic_guide_line_person_normal);
        } else {
            mGuideTextView.setVisibility(View.VISIBLE);
            mGuideImageView.setVisibility(View.GONE);
            mGuideLine.setImageResource(R.drawable.ic_guide_line_normal);
        }
        mGuideTextView.setText(getContext().getString(R.string.preparing_to_scan));
    }

    public void onFinishSceneType(ScanUICallback.SceneType sceneType) {
        this.sceneType = sceneType;
        if(sceneType == ScanUICallback.SceneType.PORTRAIT) {
            mGuideTextView.setVisibility(View.GONE);
            mGuideImageView.setVisibility(View.VISIBLE);
            mGuideLine.setImageResource(R.drawable.ic_guide_line_person_normal);
            // In portrait, the guide image is shown first and the runnable swaps it for the text
            // after 2000 ms. A second portrait call posts the runnable again without removing the
            // earlier one.
            postDelayed(mGuideRunnable, 2000);
        } else {
            removeCallbacks(mGuideRunnable);
            mGuideTextView.setVisibility(View.VISIBLE);
            mGuideImageView.setVisibility(View.GONE);
            mGuideLine.setImageResource(R.drawable.ic_guide_line_normal);

        }
        // updateGuide(1.0f) sets alpha 1 and scale 1, which undoes any fade left by earlier
        // updateGuide calls.
        updateGuide(1.0f);
    }

    /**
     * The answer comes entirely from the preview overlay, and this view keeps no scroll state of
     * its own.
     */
    public boolean isScroll() {
        return mPreviewOverlay.isScroll();
    }
}
