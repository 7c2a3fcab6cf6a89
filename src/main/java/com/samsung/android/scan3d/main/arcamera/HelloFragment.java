/*
 * Shows the hello help card: an animated image, a scrollable text and an OK button, inside a
 * layout that swallows other touches. The image drawable is wrapped in CardAnimation, started in
 * onResume, and stopped in onPause or when the animation reports that it has finished. Pressing OK
 * sends event log "1164" through SALogUtil and asks the hosting Scan3DCameraActivity to dismiss
 * the help screen.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.logging.SALogUtil;

import java.util.Objects;

public class HelloFragment extends Fragment implements CardAnimation.AnimationFinishListener, View.OnClickListener {
    private static final String TAG = HelloFragment.class.getSimpleName();
    /**
     * Null when the image view was missing or the drawable was not an AnimationDrawable; every
     * lifecycle use checks for that.
     */
    private CardAnimation helloCardAnimation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.camera_hello, container, false /* attachToRoot */);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        View root = getView();

        // Setup is abandoned here, so helloCardAnimation stays null and onResume and onPause skip
        // the animation.
        if (context == null || root == null) {
            Log.e(TAG, "Failed to prepare: context=" + Objects.toString(context, "null") +
                    ", root=" + Objects.toString(root, "null"));
            return;
        }

        Drawable helloDrawable = context.getDrawable(R.drawable.card_animaion_hello);

        ImageView iv = root.findViewById(R.id.hello_animation_image_view);
        // Only an AnimationDrawable can be wrapped; otherwise the image gets no background and the
        // failure is logged.
        if (iv != null && helloDrawable instanceof AnimationDrawable) {
            helloCardAnimation = new CardAnimation((AnimationDrawable) helloDrawable);
            iv.setBackground(helloCardAnimation);
            helloCardAnimation.setAnimationFinishListener(this);
            Log.d(TAG, "SettingDone");
        } else {
            Log.e(TAG, "Failed to setBackground: iv=" + Objects.toString(iv, "null")
                    + ", helloDrawable=" + Objects.toString(helloDrawable, "null"));
        }

        TextView helloTextView = root.findViewById(R.id.hello_text_view);
        if (helloTextView != null) {
            // Lets the text scroll inside its view when it is longer than the space.
            helloTextView.setMovementMethod(new ScrollingMovementMethod());
        }

        root.findViewById(R.id.hello_ok_button_text_view).setOnClickListener(this);

        //Consume touches outside of ok button
        root.setOnTouchListener((v, event) -> true);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        if (helloCardAnimation != null) {
            helloCardAnimation.start();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");

        // Stopped before super.onPause, mirroring the start after super.onResume.
        if (helloCardAnimation != null) {
            helloCardAnimation.stop();
        }

        super.onPause();
    }

    @Override
    public void onAnimationFinished() {
        Log.d(TAG, "onAnimationFinished");
        // Stopping here leaves the animation idle until the next onResume starts it again.
        if (helloCardAnimation != null) {
            helloCardAnimation.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is registered with this listener, so other ids fall through.
        switch (v.getId()) {
            case R.id.hello_ok_button_text_view:
                SALogUtil.sendSAEventLog("1164");
                FragmentActivity activity = getActivity();
                // The dismissal is skipped when the host is another activity type or is already
                // finishing.
                if (activity instanceof Scan3DCameraActivity && !activity.isFinishing()) {
                    ((Scan3DCameraActivity)activity).requestToDismissHelpScreen();
                }
                break;
        }
    }
}
