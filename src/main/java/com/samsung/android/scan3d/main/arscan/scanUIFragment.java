/*
 * Shows the scan controls over the preview and turns user input into ScanUICallback calls, gated
 * by the engine state last reported through onScanMessage. A SCAN_MSG_CHANGE_STATE message moves
 * mState and clears mIsReady. Preview messages set mIsReady only on SCAN_MSG_OK while the sensor
 * is not unstable. startScan needs PREVIEW, readiness and a still carousel. A scene type picked in
 * the carousel is saved, sent to the preview and may bring up its tutorial. setCallback must come
 * before any button or key input, because the listeners call mScanUICallback without a null check.
 */
package com.samsung.android.scan3d.main.arscan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arscan.camera.ScanGLView;
import com.samsung.android.scan3d.main.arscan.scaninterface.PreferenceHelper;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanCallback;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanClickListener;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;
import com.samsung.android.scan3d.main.arscan.scanmodeselector.util.ScanModeChangeListener;
import com.samsung.android.scan3d.main.arscan.ui.ScanLayout;
import com.samsung.android.scan3d.main.arscan.ui.TutorialFragment;
import com.samsung.android.scan3d.main.ui.IActionbarCallback;

/**
 * Scan UI over the preview: the guide, the person/object carousel whose centred item is the
 * shutter, the scan and export buttons and the tutorial. It drives the preview through
 * ScanUICallback and shows the engine's messages as they arrive.
 */
public class scanUIFragment extends Fragment implements ScanCallback {
    private final String TAG = this.getClass().getSimpleName();
    private static final String TAG_TUTORIAL = "tutorialFragment";

    /**
     * Shutter sounds, played by the activity.
     */
    public interface scanCallback {
        void onClickRecordStart();

        void onclickRecordStop();
    }

    private ScanLayout mScanLayout = null;
    private IActionbarCallback mActionbarCallback = null;
    private ScanUICallback mScanUICallback = null;

    /**
     * Mirrors the engine state and is changed only by onStateChanged, so every button and key
     * check reads the last reported state.
     */
    private ScanGLView.State mState = ScanGLView.State.NONE;
    /**
     * OBJECT only until onCreateView replaces it with the saved scene type.
     */
    private ScanUICallback.SceneType mSceneType = ScanUICallback.SceneType.OBJECT;
    /**
     * NONE until the preview reports the sensor; only UNSTABLE changes the preview handling, so
     * NONE and STABLE act the same.
     */
    private SensorState mSensorState = SensorState.NONE;
    /**
     * Set while the engine reports the subject ready in preview; the shutter works only then.
     */
    private boolean mIsReady = false;

    public scanUIFragment() {
    }

    public void setActionbarCallback(IActionbarCallback callback) {
        mActionbarCallback = callback;
    }

    public void setCallback(ScanUICallback callback) {
        mScanUICallback = callback;
    }

    private final ScanClickListener mScanClickListener = new ScanClickListener() {
        @Override
        public void onScanCancel() {
            Log.d(TAG, "onScanCancel::" + mState);
            mScanUICallback.reset();
        }

        @Override
        public void onExportCancel() {
            Log.d(TAG, "onExportCancel::" + mState);
            // A model is cancelled only while exporting; in any other state, for example DONE, the
            // button resets the preview.
            if (mState == ScanGLView.State.EXPORT) {
                mScanUICallback.cancelModelGenerate();
            } else {
                mScanUICallback.reset();
            }
        }

        @Override
        public void onScanDone() {
            Log.d(TAG, "onScanDone::" + mState);
            // Ignored outside SCANNING, so a second tap after the scan has stopped plays no sound
            // and sends no stop.
            if (mState != ScanGLView.State.SCANNING) {
                return;
            }
            if (getActivity() instanceof scanCallback) {
                ((scanCallback) getActivity()).onclickRecordStop();
            }
            mScanUICallback.stopScan(true);
        }
    };

    private final ScanModeChangeListener mScanModeChangeListener = new ScanModeChangeListener() {
        @Override
        public void onStart() {
            Log.d(TAG, "ScanMode::onStart");
        }

        @Override
        public void onFinish(ScanUICallback.SceneType type) {
            Log.d(TAG, "ScanMode::onFinish::" + type);
            // The layout is always told the result, but the rest runs only on a real change: going
            // from OBJECT to PORTRAIT saves the type, clears readiness, tells the preview and may
            // show the tutorial, while PORTRAIT to PORTRAIT does none of this.
            mScanLayout.onFinishSceneType(type);
            mScanLayout.setReady(false);
            if (type != mSceneType) {
                mSceneType = type;
                // The old ready state belongs to the previous scene type, so the shutter waits for
                // the engine to report ready for the new one.
                mIsReady = false;
                PreferenceHelper.saveSceneType(getContext(), type);
                mScanUICallback.changeSceneType(type);
                showTutorial();
            }
        }

        @Override
        public void onChange(ScanUICallback.SceneType type) {
            Log.d(TAG, "ScanMode::onChange::" + type);
            mScanLayout.onChangeSceneType(type);
        }

        @Override
        public void updateSelectedScale(float ratio) {
            mScanLayout.updateGuide(ratio);
        }

        @Override
        public void onClick() {
            Log.d(TAG, "ScanMode::onClick");
            // A tap on the centred carousel item is the shutter and goes through the same checks
            // as the volume keys.
            startScan();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Reloaded on each view creation, so the carousel starts on the scene type the preview
        // fragment also loads.
        mSceneType = PreferenceHelper.loadSceneType(getContext());
        mScanLayout = new ScanLayout(getContext());
        mScanLayout.setScanClickListener(mScanClickListener);
        mScanLayout.setScanModeChangeListener(mScanModeChangeListener);
        mScanLayout.setSelectMode(mSceneType);
        return mScanLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mActionbarCallback != null) {
            // The gallery button is added only if the action bar callback was set before the view
            // was created.
            mActionbarCallback.addActionButtonItem(R.drawable.ic_scan_gallery,
                    getString(R.string.scan_gallery_button), v -> {
                com.samsung.android.scan3d.gallery.Scan3DGalleryActivity.startScanGalleryActivity(getActivity());
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        showTutorial();
    }

    /**
     * Shows the tutorial of the current scene type while its counter is above zero; the counter
     * goes down each time the user confirms it.
     */
    private void showTutorial() {
        // PORTRAIT uses the person counter, and every other type uses the object counter.
        int count = mSceneType == ScanUICallback.SceneType.PORTRAIT
                ? PreferenceHelper.checkPersonTutorialPrefernece(getContext())
                : PreferenceHelper.checkObjectTutorialPrefernece(getContext());
        FragmentManager fragmentManager = getParentFragmentManager();
        // The tag check keeps a second tutorial from stacking when onResume and a scene change
        // both ask for one.
        if (count <= 0 || fragmentManager.findFragmentByTag(TAG_TUTORIAL) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(TutorialFragment.BUNDLE_SCENETYPE, mSceneType.name());
        TutorialFragment tutorialFragment = TutorialFragment.newInstance(args);
        // The target fragment makes the tutorial's result come back through onActivityResult.
        tutorialFragment.setTargetFragment(this, TutorialFragment.REQUESTCODE_FROM_TUTORIAL);
        tutorialFragment.show(fragmentManager, TAG_TUTORIAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult::" + requestCode + ", " + resultCode);
        // Only a RESULT_OK confirmation lowers the counter, and it lowers the one for the type
        // current at that moment. From 2, the tutorial shows, one confirmation leaves 1, and it
        // shows again on the next resume. A second confirmation leaves 0, and it is not shown
        // again.
        if (requestCode == TutorialFragment.REQUESTCODE_FROM_TUTORIAL && resultCode == TutorialFragment.RESULT_OK) {
            if (mSceneType == ScanUICallback.SceneType.PORTRAIT) {
                PreferenceHelper.decreasePersonTutorialPreference(getContext());
            } else {
                PreferenceHelper.decreaseObjectTutorialPreference(getContext());
            }
        }
    }

    private void startScan() {
        Log.d(TAG, "startScan::" + mState + ", ready::" + mIsReady);
        // All three must hold: the engine in PREVIEW, a SCAN_MSG_OK since the last change, and the
        // carousel not scrolling.
        if (mState != ScanGLView.State.PREVIEW || !mIsReady || mScanLayout.isScroll()) {
            return;
        }
        // The shutter sound is asked for before the scan starts.
        if (getActivity() instanceof scanCallback) {
            ((scanCallback) getActivity()).onClickRecordStart();
        }
        mScanUICallback.startScan();
    }

    /**
     * The volume keys start a scan in preview and finish it while scanning.
     */
    public void performClickOnShutterButton() {
        // While scanning, the key goes through onScanDone, so it plays the same sound and forces
        // the stop. In any other state startScan's checks apply, so in EXPORT the key does
        // nothing.
        if (mState == ScanGLView.State.SCANNING) {
            mScanClickListener.onScanDone();
        } else {
            startScan();
        }
    }

    /**
     * Back cancels a scan or a model being made, and leaves an error or a finished scan for the
     * preview; in preview it is not consumed.
     */
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed::" + mState);
        // NONE and PREVIEW fall to default and return false, so the activity handles back itself.
        switch (mState) {
            case SCANNING:
            case ERROR:
            case DONE:
                mScanUICallback.reset();
                return true;
            case EXPORT:
                mScanUICallback.cancelModelGenerate();
                return true;
            default:
                return false;
        }
    }

    /**
     * Until the rotation sensor has settled, the preview shows the sensor message in place of the
     * engine's.
     */
    @Override
    public void onSensorStateChanged(SensorState state) {
        Log.d(TAG, "onSensorStateChanged::" + state);
        mSensorState = state;
        // Only UNSTABLE in preview changes the UI here; STABLE does not restore it, and the next
        // preview message from the engine does.
        if (mScanLayout != null && mState == ScanGLView.State.PREVIEW && state == SensorState.UNSTABLE) {
            mIsReady = false;
            mScanLayout.updatePreviewUI(PREVIEW_MSG_SENSOR_ERROR, mSceneType);
        }
    }

    @Override
    public void onScanMessage(ScanGLView.State state, int code, int extra) {
        if (mScanLayout == null) {
            return;
        }
        // State changes and bad-state messages are handled before the switch, which goes by the
        // state carried with the message rather than mState.
        if (code == SCAN_MSG_CHANGE_STATE) {
            onStateChanged(state);
            return;
        }
        if (code == SCAN_MSG_BAD_STATE) {
            return;
        }
        switch (state) {
            case PREVIEW:
                if (code == PREVIEW_MSG_SCENE_TYPE_CHANGED) {
                    Log.d(TAG, "Scene type changed::" + extra);
                } else if (code == SCAN_MSG_FAILED) {
                    mIsReady = false;
                    mScanLayout.updateErrorUI(code);
                } else {
                    // A SCAN_MSG_OK that arrives while the sensor is UNSTABLE becomes the sensor
                    // error, so mIsReady stays false.
                    if (mSensorState == SensorState.UNSTABLE) {
                        code = PREVIEW_MSG_SENSOR_ERROR;
                    }
                    mIsReady = (code == SCAN_MSG_OK);
                    mScanLayout.updatePreviewUI(code, mSceneType);
                }
                break;
            case SCANNING:
                mScanLayout.updateScanUI(code);
                break;
            case EXPORT:
            case DONE:
                // In EXPORT and DONE, progress carries its value in extra, a finished save opens
                // the viewer with the scene type's ordinal, and any other code except a failure is
                // ignored.
                if (code == MAKE_MODEL_PROGRESS) {
                    mScanLayout.updateProcessingUI(code, extra);
                } else if (code == MAKE_MODEL_SAVE_FINISH) {
                    Log.i(TAG, "Model saved, sceneType::" + mSceneType);
                    com.samsung.android.scan3d.viewer.Scan3DViewerActivity.startScanViewerActivity(getActivity(), true, mSceneType.ordinal());
                } else if (code == SCAN_MSG_FAILED) {
                    mScanLayout.updateErrorUI(code);
                }
                break;
            default:
                // Any state not listed above, such as ERROR, shows the code as an error.
                mScanLayout.updateErrorUI(code);
                break;
        }
    }

    /**
     * The action bar's more menu and buttons show only in preview.
     */
    private void onStateChanged(ScanGLView.State state) {
        Log.i(TAG, "onStateChanged::" + mState + " -> " + state);
        mState = state;
        // Every transition clears readiness, so the shutter waits for a fresh SCAN_MSG_OK in the
        // new state.
        mIsReady = false;
        mScanLayout.setState(state);
        // NONE counts as preview here, so the action bar items stay visible before the engine
        // reports a state.
        boolean isPreview = (state == ScanGLView.State.PREVIEW || state == ScanGLView.State.NONE);
        if (mActionbarCallback != null) {
            mActionbarCallback.setVisibleMore(isPreview);
            mActionbarCallback.setVisibilityCustoms(isPreview);
        }
    }
}
