package com.samsung.android.scan3d.shadows;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the phone's text toast, which Robolectric makes without a view: on a phone an app
 * that targets API 29 or lower gets the platform's text toast view from Toast.getView().
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion <= 29)
            toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
