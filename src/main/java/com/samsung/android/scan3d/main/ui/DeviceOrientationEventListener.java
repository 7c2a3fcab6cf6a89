/*
 * Turns the sensor's raw orientation in degrees into a screen rotation index from 0 to 3 and
 * passes it to the subclass through onScreenRotationChanged on every sensor callback, even when
 * the index has not changed. lastRotation starts at -1, so the first readings use plain 45 degree
 * bands. After that, each case widens the band of the current rotation so that small movements
 * near a boundary keep it. A reading that matches no branch, such as -1 for an unknown
 * orientation, leaves lastRotation unchanged, so -1 is reported until a usable reading arrives.
 */
package com.samsung.android.scan3d.main.ui;

import android.content.Context;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

public abstract class DeviceOrientationEventListener extends OrientationEventListener {
    private static final String TAG = "DeviceOrientationEventListener";

    private final WeakReference<Context> contextRef;
    private int lastRotation;

    public DeviceOrientationEventListener(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        lastRotation = -1;
    }

    public DeviceOrientationEventListener(Context context, int rate) {
        super(context, rate);
        contextRef = new WeakReference<>(context);
        lastRotation = -1;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Thresholds depend on the current rotation so that small movements near a boundary do not flip it
        switch (lastRotation) {
            // At rotation 0, readings from 0 to 50 and from 311 to 360 keep 0, so 48 stays 0 where
            // the default bands would already switch to 1 at 46.
            case 0:
                if (orientation > 50 && orientation <= 135)
                    lastRotation = 1;
                else if (orientation > 135 && orientation <= 225)
                    lastRotation = 2;
                else if (orientation > 225 && orientation <= 310)
                    lastRotation = 3;
                break;
            // At rotation 1, readings from 40 to 140 keep 1, so 42 does not return to 0 until the
            // reading drops below 40.
            case 1:
                if ((orientation < 40 && orientation >= 0) || (orientation <= 360 && orientation > 315))
                    lastRotation = 0;
                else if (orientation > 140 && orientation <= 225)
                    lastRotation = 2;
                else if (orientation > 225 && orientation <= 315)
                    lastRotation = 3;
                break;
            case 2:
                if ((orientation < 45 && orientation >= 0) || (orientation <= 360 && orientation > 315))
                    lastRotation = 0;
                else if (orientation > 45 && orientation <= 130)
                    lastRotation = 1;
                else if (orientation > 230 && orientation <= 315)
                    lastRotation = 3;
                break;
            case 3:
                if ((orientation < 45 && orientation >= 0) || (orientation <= 360 && orientation > 320))
                    lastRotation = 0;
                else if (orientation > 45 && orientation <= 135)
                    lastRotation = 1;
                else if (orientation > 135 && orientation <= 230)
                    lastRotation = 2;
                break;
            default:
                if ((orientation < 45 && orientation >= 0) || (orientation <= 360 && orientation > 315))
                    lastRotation = 0;
                else if (orientation > 45 && orientation <= 135)
                    lastRotation = 1;
                else if (orientation > 135 && orientation <= 225)
                    lastRotation = 2;
                else if (orientation > 225 && orientation <= 315)
                    lastRotation = 3;
                break;
        }

        onScreenRotationChanged(lastRotation);
    }

    public abstract void onScreenRotationChanged(int screenRotation);
}
