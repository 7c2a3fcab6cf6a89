/*
 * Shows the viewer's hello screen as a dialog. onCreateDialog inflates the viewer_hello layout
 * into an AlertDialog with one OK button. It also wraps the hello frame animation in a
 * ViewerCardAnimation, sets that as the image background and registers this fragment as its finish
 * listener. The helloCardAnimation field is the only state the callbacks share: onStart and
 * onResume start it, while onPause and the finish callback stop it. Pressing OK records a screen
 * id and an event through SALogUtil.
 */
package com.samsung.android.scan3d.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.logging.SALogUtil;

import java.util.Objects;

public class ViewerHelloAnimFragment extends DialogFragment
        implements ViewerCardAnimation.AnimationFinishListener {


    private static final String TAG = "ViewerHelloAnimFragment";
    private ViewerCardAnimation helloCardAnimation;
    /**
     * Handler for the positive button; the AlertDialog dismisses itself after a positive click, so
     * this does no dismissal of its own.
     */
    DialogInterface.OnClickListener mPositiveClick =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "DialogInterface.OnClickListener onClick: ");
                    SALogUtil.setSAScreenId("120");
                    SALogUtil.sendSAEventLog("1160");
                }
            };

    public static ViewerHelloAnimFragment newInstance() {
        Log.d(TAG, "ViewerHelloAnimFragment newInstance: ");
        return new ViewerHelloAnimFragment();
    }

    @Override
    public void onAnimationFinished() {
        Log.d(TAG, "onAnimationFinished");
        if (helloCardAnimation != null) {
            helloCardAnimation.stop();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogRootView = inflater.inflate(R.layout.viewer_hello, null);
        Context context = this.getContext();
        Log.d(TAG, "onCreateDialog: ");
        if (context != null && dialogRootView != null) {
            Drawable helloDrawable = context.getDrawable(R.drawable.card_animaion_hello);
            ImageView iv = dialogRootView.findViewById(R.id.hello_animation_image_view);
            // The animation is built only when the image view exists and the drawable really is an
            // AnimationDrawable; otherwise helloCardAnimation stays null and only the error is
            // logged.
            if (iv != null && helloDrawable instanceof AnimationDrawable) {
                helloCardAnimation = new ViewerCardAnimation((AnimationDrawable) helloDrawable);
                iv.setBackground(helloCardAnimation);
                helloCardAnimation.setAnimationFinishListener(this);
                Log.d(TAG, "SettingDone");
            } else {
                Log.e(TAG, "Failed to setBackground: iv=" + Objects.toString(iv, "null") + ", helloDrawable=" + Objects.toString(helloDrawable, "null"));
            }
            TextView helloText = dialogRootView.findViewById(R.id.hello_text_view);
            if (helloText != null) {
                helloText.setMovementMethod(new ScrollingMovementMethod());
            }
            // Returning true consumes every touch that reaches the root view, so it is not handled
            // further.
            dialogRootView.setOnTouchListener((v, event) -> true);
        } else {
            // The dialog is still built below even when preparation fails, with whatever view the
            // inflater returned.
            Log.e(TAG, "Failed to prepare: mContext=" + Objects.toString(context, "null") + ", mRootView=" + Objects.toString(dialogRootView, "null"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder
                .setView(dialogRootView)
                .setPositiveButton(R.string.perm_ok, mPositiveClick)
                .create();
    }

    @Override
    public void onStart() {
        // getButton only returns the button once the dialog has been shown, which DialogFragment
        // does inside super.onStart, so that call has to come first.
        super.onStart();
        Log.d(TAG, "onStart: ");
        AlertDialog d = (AlertDialog) getDialog();
        Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getContext().getColor(R.color.scan_button_background_color));
        helloCardAnimation.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView   ");
        // Adds only logging; the dialog's content comes from onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Checked for null because setup in onCreateDialog may not have created the animation.
        if (helloCardAnimation != null) {
            helloCardAnimation.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // super.onResume runs first and the animation restarts afterwards, mirroring onPause,
        // which stops it before calling super.
        super.onResume();
        if (helloCardAnimation != null) {
            helloCardAnimation.start();
        }
    }
}
