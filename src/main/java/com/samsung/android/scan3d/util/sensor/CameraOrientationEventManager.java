/*
 * A singleton that tracks the device's coarse rotation in degrees and passes each reading to
 * registered listeners. initialize picks a source: the sensor hub context service of type 6 when
 * the device has that feature and service, otherwise Android's OrientationEventListener with
 * readings rounded to quarter turns. enable and disable start and stop that source, while
 * registerListener and unregisterListener edit the listener list under mListLock. Every reading
 * goes through notifyOrientationChanged, which drops unknown values, stores the value in
 * mLastOrientation and calls each listener.
 */
package com.samsung.android.scan3d.util.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

import com.samsung.android.hardware.context.SemContextEvent;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;

import java.util.ArrayList;

public class CameraOrientationEventManager implements SemContextListener {
    private static final String TAG = "CameraOrientationEvtMgr";

    private static final int 	ORIENTATION_CHANGE_MARGIN_IN_DEGREE = 10;

    private static final String SENSORHUB_SERVICE_NAME = "scontext";

    /**
     * The instance is created lazily under mInstanceLock. clear drops the reference, so the next
     * getInstance builds a fresh one.
     */
    private static CameraOrientationEventManager mInstance;
    private static final Object mInstanceLock = new Object();

    private Context mApplicationContext;

    private final Object mListLock = new Object();

    private boolean mIsSemContextListenerAvailable = false;
    private SemContextListener 	mSemContextListener;
    private SemContextManager mSemContextManager;

    private OrientationEventListener mOrientationListener;

    /**
     * Holds whatever was last delivered: the hub path and the fallback path give degrees 0, 90,
     * 180 or 270, and disable sets -1.
     */
    private int mLastOrientation = CameraOrientationEventListener.ORIENTATION_0;

    /**
     * Both edits and notification loops hold mListLock.
     */
    private ArrayList<CameraOrientationEventListener> mListenerList;

    public interface CameraOrientationEventListener {
        int ORIENTATION_UNKNOWN = -1;
        int ORIENTATION_0 = 0;
        int ORIENTATION_90 = 1;
        int ORIENTATION_180 = 2;
        int ORIENTATION_270 = 3;

        void onCameraOrientationChanged(int orientation);
    }

    private CameraOrientationEventManager(Context appContext) {
        // Only the application context is kept, so the singleton holds no activity.
        mApplicationContext = appContext.getApplicationContext();
        mListenerList = new ArrayList<CameraOrientationEventListener>();
    }

    public static void clear() {
        mInstance = null;
    }

    public static CameraOrientationEventManager getInstance(Context context) {
        synchronized (mInstanceLock) {
            if (mInstance == null)
                mInstance = new CameraOrientationEventManager(context.getApplicationContext());
            return mInstance;
        }
    }

    @SuppressLint("WrongConstant")
    private void initialize() {
        // Once mIsSemContextListenerAvailable is true, nothing here resets it, so repeat calls
        // keep the hub path. The manager and the fallback listener are each created only on the
        // first call that needs them.
        if (mApplicationContext.getPackageManager().hasSystemFeature("com.sec.feature.sensorhub")) {
            if (mSemContextManager == null) {
                mSemContextManager = (SemContextManager) mApplicationContext.getSystemService(SENSORHUB_SERVICE_NAME);
            }

            if (mSemContextManager != null)
                mIsSemContextListenerAvailable = mSemContextManager.isAvailableService(6);
        }

        if (mIsSemContextListenerAvailable) {
            Log.i(TAG, "using SemContextListener");
            // This object is its own hub listener, so hub events arrive in onSemContextChanged.
            setSemContextListener(this);
        } else {
            Log.i(TAG, "using OrientationEventListener of android");
            if (mOrientationListener == null) {
                mOrientationListener = new OrientationEventListener(mApplicationContext) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        // Android reports -1 when the device lies near flat. Such readings are
                        // ignored, so the last rounded value stands.
                        if (orientation == ORIENTATION_UNKNOWN) {
                            Log.v(TAG, "android onOrientationChanged - ORIENTATION_UNKNOWN");
                            return;
                        }

                        // The raw degrees are rounded first, so only a change in the rounded
                        // orientation is passed on.
                        int rounded = roundOrientation(orientation);
                        if (mLastOrientation != rounded) {
                            mLastOrientation = rounded;
                            notifyOrientationChanged(mLastOrientation);
                        }
                    }
                };
            }
        }
    }

    public void disable() {
        Log.d(TAG, "orientation listener disabled");
        if (mIsSemContextListenerAvailable) {
            if (mSemContextManager != null)
                mSemContextManager.unregisterListener(mSemContextListener, 6);
        } else {
            if (mOrientationListener != null)
                mOrientationListener.disable();
        }

        // With -1 stored, the first fallback reading after re-enabling (0, 90, 180 or 270) always
        // differs and is delivered. A listener registered in the meantime is handed -1.
        mLastOrientation = -1;
    }

    public void enable() {
        Log.d(TAG, "orientation listener enabled");
        // initialize runs first so that the hub manager or the fallback listener exists before it
        // is started.
        initialize();

        if (mIsSemContextListenerAvailable) {
            mSemContextManager.registerListener(mSemContextListener, 6);
        } else {
            mOrientationListener.enable();
        }
    }

    public int getLastOrientation() {
        return mLastOrientation;
    }

    public boolean isSemContextOrientationEventListenerAvailable() {
        return mIsSemContextListenerAvailable;
    }

    public void onSemContextChanged(SemContextEvent event) {
        // Unlike the fallback path, hub readings are delivered even when they equal the last
        // value.
        if (event.semContext.getType() == 6) {
            int semContextOrientation = event.getAutoRotationContext().getAngle	();
            int orientation = convertSemContextOrientationToDegree(semContextOrientation);
            notifyOrientationChanged(orientation);
        }
    }

    public void registerListener(CameraOrientationEventListener listener) {
        initialize();
        // The new listener gets the current value at once, before it joins the list: 0 at start,
        // or -1 after disable.
        listener.onCameraOrientationChanged(mLastOrientation);
        synchronized (mListLock) {
            mListenerList.add(listener);
        }
    }

    public void unregisterListener(CameraOrientationEventListener listener) {
        synchronized (mListLock) {
            mListenerList.remove(listener);
        }
    }

    private void notifyOrientationChanged(int orientation) {
        if (orientation == CameraOrientationEventListener.ORIENTATION_UNKNOWN) {
            Log.d(TAG, "notifyOrientationChanged - ORIENTATION_UNKNOWN");
            return;
        }

        mLastOrientation = orientation;

        synchronized (mListLock) {
            // Callbacks run on the thread that delivered the reading, while mListLock is held.
            for (CameraOrientationEventListener listener : mListenerList) {
                listener.onCameraOrientationChanged(mLastOrientation);
            }
        }
    }

    private void setSemContextListener(SemContextListener semContextListener) {
        Log.d(TAG, "setSemContextListener");
        mSemContextListener = semContextListener;
    }

    private int convertSemContextOrientationToDegree(int semContextOrientation) {
        switch (semContextOrientation) {
            // Hub angle codes map to degrees: 1 gives 270, 2 gives 180 and 3 gives 90. Code 0 and
            // any unlisted code give 0. Code -1 stays unknown, so notifyOrientationChanged drops
            // it.
            case -1:
                return CameraOrientationEventListener.ORIENTATION_UNKNOWN;
            case 1:
                return 270;
            case 2:
                return 180;
            case 3:
                return 90;
            case 0:
            default:
                return 0;
        }
    }

    private int roundOrientation(int orientation) {
        int rounded = 0;
        // Readings below 55 or from 305 up round to 0. Inside, the ranges overlap, so the first
        // test that matches wins: 55 to 144 gives 90, 145 to 234 gives 180, and 235 to 304 gives
        // 270. For example, 150 fails the first test and passes the second, giving 180.
        if (305 > orientation && orientation >= 55) {
            if (35 <= orientation && orientation < 145) {
                rounded = 90;
            } else if (125 <= orientation && orientation < 235) {
                rounded = 180;
            } else if (215 <= orientation && orientation < 325) {
                rounded = 270;
            }
        }

        return rounded;
    }
}
