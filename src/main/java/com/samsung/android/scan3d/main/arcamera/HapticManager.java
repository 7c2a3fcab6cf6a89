/*
 * Plays a short tick vibration when the system haptic feedback setting is on. onResume fetches the
 * Vibrator, reads the setting and registers a ContentObserver that refreshes the cached flag when
 * the setting changes. onPause drops the Vibrator and unregisters the observer, so play does
 * nothing outside a resume/pause window. The Context is held weakly, and both lifecycle calls log
 * and return if it has been collected.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.database.ContentObserver;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;

import java.lang.ref.WeakReference;
import com.samsung.android.compat.SemMembers;

public class HapticManager {
    private static final String TAG = HapticManager.class.getSimpleName();

    /**
     * Passed together with 0 to semGetVibrationIndex to pick the vibration pattern that play uses.
     */
    private static final int HAPTIC_CAMERA_LIST_SCROLLING = 49;
    private final WeakReference<Context> contextRef;
    private final ContentObserver contentObserver;
    private Vibrator vibrator = null;
    private boolean hapticEnabled = false;

    public HapticManager(Context context) {
        contextRef = new WeakReference<>(context);
        // Built with a null handler; onChange rereads the setting instead of using anything from
        // the change notice.
        contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                hapticEnabled = isHapticEnabled(contextRef.get());
            }
        };
    }

    /**
     * Does nothing unless onResume has set vibrator and the cached setting is on. The effect is
     * built through SemMembers from a predefined tick plus the looked-up index, with -1 meaning no
     * repeat.
     */
    public void play() {
        Log.v(TAG, "play: hapticEnabled=" + hapticEnabled);

        if (vibrator != null) {
            if (hapticEnabled) {
                int vibrationIndex = SemMembers.call(HapticFeedbackConstants.class, "semGetVibrationIndex", 0, HAPTIC_CAMERA_LIST_SCROLLING);
                VibrationEffect effect = SemMembers.call(VibrationEffect.class, "semCreateWaveform", VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK), vibrationIndex, -1 /* repeat */,
                        "TYPE_TOUCH");
                vibrator.vibrate(effect);
            }
        }
    }

    public void onResume() {
        Log.v(TAG, "onResume");
        Context context = contextRef.get();

        if (context == null) {
            Log.e(TAG, "onResume: context is null");
            return;
        }

        // The observer is registered before the setting is read, so a change in between still
        // reaches the observer.
        vibrator = context.getSystemService(Vibrator.class);
        context.getContentResolver()
                .registerContentObserver(
                        Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED),
                        false /* notifyForDescendants */,
                        contentObserver);
        hapticEnabled = isHapticEnabled(context);
    }

    public void onPause() {
        Log.v(TAG, "onPause");
        // Cleared before the context check, so play stops even if the context has been collected.
        vibrator = null;

        Context context = contextRef.get();

        if (context == null) {
            Log.e(TAG, "onPause: context is null");
            return;
        }

        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * A missing setting defaults to 0, which counts as disabled; only the exact value 1 enables
     * haptics.
     */
    private boolean isHapticEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }
}
