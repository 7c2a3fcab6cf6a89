/*
 * Shows a tutorial dialog with one button, for the scene type named in the fragment's arguments.
 * It builds an AlertDialog around an inflated layout with an animation and three numbered text
 * lines, the second of which carries an inline icon. Pressing OK or cancelling reports back to the
 * target fragment through onActivityResult with REQUESTCODE_FROM_TUTORIAL and RESULT_OK or
 * RESULT_CANCEL. The positive click also sends an analytics event chosen by scene type. The other
 * lifecycle overrides only log.
 */
package com.samsung.android.scan3d.main.arscan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.arscan.scaninterface.ScanUICallback;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;
import com.samsung.android.scan3d.main.logging.SALogUtil;

public class TutorialFragment extends DialogFragment {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * These are this class's own result values, passed to the target fragment, not the Activity
     * result constants.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int REQUESTCODE_FROM_TUTORIAL = 2;
    /**
     * The argument under this key must be the exact name of a SceneType constant, because
     * onCreateDialog passes it to valueOf.
     */
    public static final String BUNDLE_SCENETYPE = "sceneType";

    private ScanUICallback.SceneType mSceneType;

    /**
     * The caller has to set a target fragment separately, since both the OK and cancel paths call
     * getTargetFragment.
     */
    public static TutorialFragment newInstance(Bundle arg) {
        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
    }

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        Log.d(TAG,"onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");

        // DialogFragment shows its dialog inside super.onStart, so the AlertDialog's buttons exist
        // by this point; before the dialog is shown, getButton would find none.
        AlertDialog alert = (AlertDialog) getDialog();
        Button oKBut = alert.getButton(AlertDialog.BUTTON_POSITIVE);

        oKBut.setTextColor(Color.parseColor("#0072de"));

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ScanLog.i(TAG, "onPositiveClick");
            if (mSceneType == ScanUICallback.SceneType.OBJECT) {
                SALogUtil.sendSAEventLog("1004");
            } else {
                SALogUtil.sendSAEventLog("1005");
            }
            getTargetFragment().onActivityResult(REQUESTCODE_FROM_TUTORIAL, RESULT_OK, null);
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        // valueOf throws NullPointerException if the key is missing and IllegalArgumentException
        // if the string names no constant.
        mSceneType = ScanUICallback.SceneType.valueOf(args.getString(BUNDLE_SCENETYPE));

        String sceneTypeString = null;
        ViewGroup tutorialLayout = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.scan_tutorial_fragment, null);

        LottieAnimationView animationView = tutorialLayout.findViewById(R.id.scan_animation_view);

        // Keeps only the night-mode bits of uiMode, so the comparison below ignores the other mode
        // flags.
        int currentNightMode = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        animationView.clearAnimation();
        String tutorialText1 = "";
        String tutorialText2 = "";
        String tutorialText3 = "";

        TextView tutorial_text1 = (TextView)tutorialLayout.findViewById(R.id.scan_tutorial_text1);
        TextView tutorial_text2 = (TextView)tutorialLayout.findViewById(R.id.scan_tutorial_text2);
        TextView tutorial_text3 = (TextView)tutorialLayout.findViewById(R.id.scan_tutorial_text3);

        // This placeholder is replaced in both branches below before it is used.
        SpannableString ss2 = new SpannableString("2.");

        // Only PORTRAIT takes the people strings and animation; every other scene type falls to
        // the object branch, which picks its dark animation when night mode is on.
        if (mSceneType == ScanUICallback.SceneType.PORTRAIT) {
            SALogUtil.setSAScreenId("108", false);
            sceneTypeString = getString(R.string.scan_tutorial_people);
            String lottie_path = "3d_scan_person1_200207.json";
            animationView.setAnimation(lottie_path);
            tutorialText1 = "1." + getString(R.string.scan_tutorial_people_text1);
            tutorialText2 = "2." + getString(R.string.scan_tutorial_text2);
            tutorialText3 = "3." + getString(R.string.scan_tutorial_people_text3);

            // The %s in the second line is replaced by an inline icon for the ready button.
            ss2 = makeSpannableStringWithResource(tutorialText2, "%s", R.drawable.person_scan_guide_ready_bt);
        }
        else {
            SALogUtil.setSAScreenId("100", false);
            sceneTypeString = getString(R.string.scan_tutorial_objects);
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES){
                String lottie_path_dark = "3d_scan_obj_dark.json";
                animationView.setAnimation(lottie_path_dark);
            }
            else {
                String lottie_path = "3d_scan_obj.json";
                animationView.setAnimation(lottie_path);
            }
            tutorialText1 = "1." + getString(R.string.scan_tutorial_text1);
            tutorialText2 = "2." + getString(R.string.scan_tutorial_text2);
            tutorialText3 = "3." + getString(R.string.scan_tutorial_text3);

            ss2 = makeSpannableStringWithResource(tutorialText2, "%s", R.drawable.object_scan_guide_ready_bt);
        }

        tutorial_text1.setText(tutorialText1);
        tutorial_text2.setText(ss2);
        tutorial_text3.setText(tutorialText3);

        animationView.playAnimation();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Dialog dialog = builder.setView(tutorialLayout)
                .setTitle(sceneTypeString)
                .setPositiveButton(R.string.scan_tutorial_ok, positiveClick)
                .create();

        return dialog;
    }

    /**
     * Every occurrence of replaceTarget becomes "*", and the icon span covers only the first "*"
     * in the result, so sourceString must contain the target. If it already held a "*" before it,
     * the icon would land there instead. Example: "2.Tap %s to start" becomes "2.Tap * to start",
     * with the span over index 6 to 7.
     */
    SpannableString makeSpannableStringWithResource(String sourceString, String replaceTarget, int resourceId){

        int replacePostion = -1;
        String base = sourceString.replace(replaceTarget,"*");
        SpannableString ss2 = new SpannableString(base);

        Drawable dr = ContextCompat.getDrawable(getContext(), resourceId);
        // The icon is drawn at a quarter of its intrinsic size, so a 96x96 drawable shows as
        // 24x24.
        dr.setBounds(0, 0, dr.getIntrinsicWidth() / 4, dr.getIntrinsicHeight() / 4);

        ImageSpan is = new ImageSpan(dr, ImageSpan.ALIGN_BOTTOM);
        replacePostion = base.indexOf("*");
        ss2.setSpan(is, replacePostion, replacePostion + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return ss2;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG,"onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

        super.onCancel(dialog);
        Log.d(TAG,"onCancel");
        // Back or an outside touch cancels the dialog, and the target fragment is told
        // RESULT_CANCEL.
        getTargetFragment().onActivityResult(REQUESTCODE_FROM_TUTORIAL,RESULT_CANCEL,null);
    }

}
