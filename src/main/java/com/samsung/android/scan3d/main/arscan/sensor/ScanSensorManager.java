/*
 * Registers for the game rotation vector sensor at the fastest rate and hands each sample, copied,
 * to one SensorChangedListener. Sensor callbacks run on a dedicated HandlerThread that onStart
 * creates and onStop quits and joins. onStart calls onStop first, so repeated starts do not leave
 * an older thread or registration behind. A main-looper handler posts a delayed message while
 * samples keep arriving, which gives a log line about every three seconds.
 */
package com.samsung.android.scan3d.main.arscan.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.scan3d.main.arscan.util.ScanLog;

public class ScanSensorManager implements SensorEventListener
{
    private final String TAG = this.getClass().getSimpleName();
    private SensorManager mSensorManager;
    private Sensor mGameVector;

    private SensorChangedListener mSensorChangedListener = null;

    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Message id for the periodic sample log posted on mHandler.
     */
    private final int HANDLER_GVEC = 4;

    public ScanSensorManager(Context context)
    {
        super();

        mSensorManager = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
    }

    private void startBackgroundThread()
    {
        mBackgroundThread = new HandlerThread("SensorBackground");
        mBackgroundThread.start();
        // The handler is built on the new thread's looper, so registerListener delivers events
        // there rather than on the main thread.
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread()
    {
        if (mBackgroundThread != null) {
            // quitSafely lets messages that are already due run before the looper ends, and join
            // waits for the thread to finish. The fields are cleared only when the join completes.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStart()
    {
        ScanLog.d(TAG, "onStart");
        onStop();
        startBackgroundThread();

        mGameVector = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        // The result is false when registration does not succeed, and it is only logged.
        boolean rstGVec = mSensorManager.registerListener(this, mGameVector, SensorManager.SENSOR_DELAY_FASTEST, mBackgroundHandler);
        ScanLog.d(TAG, "RegisterResult::GameRotationVector: " + rstGVec);
    }

    public void onStop()
    {
        ScanLog.d(TAG, "onStop");
        mSensorManager.unregisterListener(this);
        // Drops any pending log message, so nothing about samples is logged after stopping.
        mHandler.removeMessages(HANDLER_GVEC);
        stopBackgroundThread();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        int type = event.sensor.getType();
        // Copying gives the listener its own array, independent of the event object.
        float[] values = event.values.clone();

        if(type==Sensor.TYPE_GAME_ROTATION_VECTOR)
        {
            // Only one delayed message is queued at a time, so at most one log line appears per
            // three seconds however fast samples arrive.
            if(!mHandler.hasMessages(HANDLER_GVEC))
            {
                mHandler.sendEmptyMessageDelayed(HANDLER_GVEC, 3000);
            }
            if(mSensorChangedListener != null)
            {
                // Called on the sensor background thread, not the main thread.
                mSensorChangedListener.onSensorChanged(event.sensor.getType(), event.timestamp, values.length, values);

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
        if (sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR)
        {
            ScanLog.i(TAG, "TYPE_GAME_ROTATION_VECTOR Changed: " + i);
        }
    }

    /**
     * Created as a field initializer, so it exists before the constructor body runs and is ready
     * when onStart calls onStop.
     */
    final Handler mHandler =new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            {
                switch(msg.what)
                {
                    case HANDLER_GVEC:
                    {
                        ScanLog.d(TAG, "onSensorChanged::Sensor.TYPE_GAME_ROTATION_VECTOR");
                        break;
                    }
                }
            }
        }
    };

    /**
     * Replaces any earlier listener; passing null stops forwarding while the sensor stays
     * registered.
     */
    public void setSensorChangedListener(SensorChangedListener listener)
    {
        mSensorChangedListener = listener;
    }

    public interface SensorChangedListener
    {
        void onSensorChanged(int sensorType, long timestamp, int array_size, float[] arr);
    }
}
