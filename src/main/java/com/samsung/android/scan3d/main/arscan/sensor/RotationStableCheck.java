/*
 * Decides whether the device is being held still from a stream of four-component rotation
 * quaternions. Each setSensorVal call keeps the previous and current sample and runs two tests:
 * the largest change of any quaternion component, and the angle between two direction vectors
 * built from the pitch and roll of each sample. Each test counts consecutive samples under its
 * threshold and reports stable once the count reaches checkValNum; a single sample over the
 * threshold resets that count. Configure through the constructor defaults or init, then feed
 * samples and read the getStableState methods.
 */
package com.samsung.android.scan3d.main.arscan.sensor;

import android.hardware.SensorManager;

public class RotationStableCheck
{
    /**
     * Stays false until the first sample arrives, so that sample can be compared against itself.
     */
    private boolean initSensorVal = false;                            /**< init flag  */
    public int checkCntWQ = 0;                                       /**< count value for quaternion variation  */
    public int checkCntWA = 0;                                       /**< count value for world angle variation  */
    private int checkValNum = 0;                                           /**< user set count value limit */
    private double quaternionThreshold = 0;                                /**< user set variation value limit  for quaternion variation  */
    private double angleThreshold = 0;                                     /**< user set variation value limit  for angle variation  */
    public boolean isStableWQ = false;                                 /**< stable by quaternion value flag  */
    public boolean isStableWA = false;                                 /**< stable by angle value flag  */

    private double rad2deg = 180/Math.PI;                              /**< constant value for radian to degree */
    private double [][]R = {{0.0, 0.0, 0.0},{0.0, 0.0, 0.0},{0.0, 0.0, 0.0}};  /**< rotation matrix */
    private float cur_q[] = new float[4];                              /**< current sensor value              */
    private float prev_q[] = new float[4];                             /**< previous sensor value              */

    class vec3_t
    {
        public double x = 0.0;
        public double y = 0.0;
        public double z = 0.0;
    }

    public RotationStableCheck()
    {

        initSensorVal = false;
        checkCntWQ   = 0;
        checkCntWA   = 0;
        isStableWQ     = false;
        isStableWA     = false;

        // Defaults are 80 consecutive still samples, a component change under 0.004 and an angle
        // change under 0.55 degrees.
        checkValNum = 80;
        quaternionThreshold = 0.004;
        angleThreshold = 0.55;
    }

    /**
     * Resets both counters and flags as well as the limits, so a caller can restart detection with
     * new thresholds at any point.
     */
    public void init(int checkVal, double threshold1, double threshold2)
    {
        initSensorVal = false;
        checkCntWQ   = 0;
        checkCntWA   = 0;
        isStableWQ     = false;
        isStableWA     = false;

        checkValNum = checkVal;
        quaternionThreshold = threshold1;
        angleThreshold = threshold2;
    }

    public void setSensorVal(float rotationValue[])
    {
        // rotationValue must hold at least four values; the current sample shifts into prev_q
        // before the new one is stored.
        for(int i = 0;i < 4; i++)
        {
            prev_q[i] = cur_q[i];
            cur_q[i] = rotationValue[i];
        }

        // On the first sample prev_q is set equal to cur_q, so both differences are zero and that
        // sample already counts as still.
        if(initSensorVal == false)
        {
            for(int i = 0;i < 4; i++)
            {
                prev_q[i] = cur_q[i];
            }
            initSensorVal = true;
        }

        // Both checks run on the same pair of samples, but their counters advance independently.
        isStableWQ = checkStableStateWQ();
        isStableWA = checkStableStateWA();
    }

    /**
     * @brief      Pass the value if it is stable terminal
     * @ingroup    getStableState
     * @return     true if terminals are stable-
     */
    public boolean getStableStateWQ()
    {
        return isStableWQ;
    }
    public boolean getStableStateWA()
    {
        return isStableWA;
    }

    private boolean checkStableStateWQ()
    {
        // wrap-around range of each quaternion component
        double stableQuaternion_X = 2.0;
        double stableQuaternion_Y = 2.0;
        double stableQuaternion_Z = 2.0;
        double stableQuaternion_W = 1.0;

        double qScore[] = new double[4];

        double d_X = Math.abs(prev_q[0] - cur_q[0]);
        double d_Y = Math.abs(prev_q[1] - cur_q[1]);
        double d_Z = Math.abs(prev_q[2] - cur_q[2]);
        double d_W = Math.abs(prev_q[3] - cur_q[3]);

        // Components that differ by nearly the full range are treated as close. For example, if X
        // goes from 0.999 to -0.999, d_X is 1.998 and the score is min(2.0 - 1.998, 1.998) =
        // 0.002. W uses 1.0 as its range.
        qScore[0] = Math.min(stableQuaternion_X-d_X, d_X);
        qScore[1] = Math.min(stableQuaternion_Y-d_Y, d_Y);
        qScore[2] = Math.min(stableQuaternion_Z-d_Z, d_Z);
        qScore[3] = Math.min(stableQuaternion_W-d_W, d_W);

        double maxVal = 0.0;

        for(int i =0; i < 4; i++)
        {
            if(maxVal < qScore[i]) maxVal = qScore[i];
        }

        // The largest component score decides. The counter stops at checkValNum, so it cannot
        // overflow during long still periods.
        if(maxVal < quaternionThreshold)
        {
            checkCntWQ = Math.min(++checkCntWQ, checkValNum);
        }
        else
        {
            checkCntWQ = 0;
        }

        return (checkCntWQ >= checkValNum );
    }

    private boolean checkStableStateWA()
    {
        float R_prev[] = new float[9];
        float A_prev[] = new float[3];
        float R_cur[] = new float[9];
        float A_cur[] = new float[3];

        SensorManager.getRotationMatrixFromVector(R_prev, prev_q);
        // getOrientation fills azimuth, pitch and roll. Only pitch (index 1) and roll (index 2)
        // are used below, so turning about the azimuth axis does not affect this test.
        SensorManager.getOrientation(R_prev, A_prev);
        SensorManager.getRotationMatrixFromVector(R_cur, cur_q);
        SensorManager.getOrientation(R_cur, A_cur);

        double arr_z_prev[] = new double[3];
        double arr_z_cur[] = new double[3];

        // The vector (-sin pitch, sin roll cos pitch, cos roll cos pitch) has unit length, so the
        // cosine below is effectively the dot product.
        arr_z_prev[0] = -(Math.sin((double)A_prev[1]));
        arr_z_prev[1] = (Math.sin((double)A_prev[2]))*(Math.cos((double)A_prev[1]));
        arr_z_prev[2] = (Math.cos((double)A_prev[2]))*(Math.cos((double)A_prev[1]));

        arr_z_cur[0] = -(Math.sin((double)A_cur[1]));
        arr_z_cur[1] = (Math.sin((double)A_cur[2]))*(Math.cos((double)A_cur[1]));
        arr_z_cur[2] = (Math.cos((double)A_cur[2]))*(Math.cos((double)A_cur[1]));

        double sumXY = 0.0;
        double sumXX = 0.0;
        double sumYY = 0.0;

        for(int i = 0; i < 3;i++)
        {
            sumXY = sumXY + (arr_z_prev[i] * arr_z_cur[i]);
            sumXX = sumXX + (arr_z_prev[i] * arr_z_prev[i]);
            sumYY = sumYY + (arr_z_cur[i] * arr_z_cur[i]);
        }

        double cos_val = sumXY / (Math.sqrt(sumXX) * Math.sqrt(sumYY));
        double angle = Math.acos(cos_val);
        // Rounding can push cos_val just past 1, making acos return NaN; that case is treated as
        // no movement.
        if(Double.isNaN(angle) == true) angle = 0.0;
        // Example: 0.01 radians becomes about 0.573 degrees, which is above the 0.55 default and
        // resets the counter.
        angle = angle * rad2deg;

        if(angle < angleThreshold)
        {
            checkCntWA = Math.min(++checkCntWA, checkValNum);
        }
        else
        {
            checkCntWA = 0;
        }

        // Because the counter is capped at checkValNum, this equality behaves like the >= in the
        // quaternion test.
        return (checkCntWA == checkValNum );
    }
}
