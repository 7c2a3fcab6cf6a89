/*
 * Smooths a stream of yaw angles in degrees with a five-sample moving average that unwraps jumps
 * across the 0/360 boundary. Each compensation call folds the input into range and adjusts a
 * running multiple-of-360 offset when the input differs from the previous stored sample by more
 * than 180. It stores the shifted sample, updates the running sum, then removes the offset from
 * the average and wraps it back into range for getCompensatedYaw.
 */
package android.com.samsung.sensorcompensation;

public class RotationCompensation {
    private boolean mNotyflag = false; //Compensated

    private String version = "RotCompensation-v1.0.2"; //Version

    private float CompensatedYAW; //Compensated Yaw data

    private int init_flag = 1;
    private int cnt = 0;
    private int tap = 5;
    private int ind_curr = 0;
    private int ind_next = 0;
    private float[] dataRV = new float[5];
    private float jump_thres = 180;
    private float tmp_rv = 0;
    private float output_rv = 0;
    private float curr_offRV = 0;
    private float offRV = 0;
    private float sum;

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * dataRV is not cleared, because the warm-up phase writes every slot before the sliding phase
     * reads any.
     */
    public void initialize() {
        init_flag = 1;
        cnt = 0;
        tmp_rv = 0;
        output_rv = 0;
        sum = 0;
        offRV = 0;
        curr_offRV = 0;
    }

    public boolean getNotyflag() {
        return mNotyflag;
    }

    public boolean compensation(float yaw, float pitch, int accuracy, boolean change) {
        tmp_rv = yaw;
        //1. Replace out-of-bounds values
        if (tmp_rv < 0)
        {
            tmp_rv = tmp_rv + 360;
        } else if (tmp_rv > 360) {
            tmp_rv = tmp_rv - 360;
        }

        //Initial
        if (init_flag == 1) {
            dataRV[cnt] = tmp_rv;
            if (cnt > 0) {
                curr_offRV = offRV;
                // Example: previous stored 350, offset 0, new 5 gives 345 > 180, so offset becomes
                // 360 and 365 is stored, then output 365 - 360 = 5.
                if (dataRV[cnt - 1] - curr_offRV - dataRV[cnt] > jump_thres) {
                    offRV = curr_offRV + 360;
                } else if (dataRV[cnt - 1] - curr_offRV - dataRV[cnt] < -jump_thres) {
                    offRV = curr_offRV - 360;
                }
                dataRV[cnt] = dataRV[cnt] + offRV;
            }
            sum = sum + dataRV[cnt];
            if (cnt == tap - 1) {
                init_flag = 0;
                output_rv = sum / tap; //compensated yaw data
            } else {
                output_rv = dataRV[cnt];
            }

            cnt++;
        } else {
            // After warm-up cnt wraps through 0..tap-1 as the write index, so the slot written
            // next holds the oldest sample.
            if (cnt == tap) {
                cnt = 0;
            }

            //index
            ind_next = cnt;
            ind_curr = ind_next - 1;
            if (ind_curr < 0) {
                ind_curr = ind_curr + tap;
            }

            //Subtract the previous input
            sum = sum - dataRV[ind_next];
            // The oldest value was already taken out of sum, so sum stays the total of the five
            // stored, unwrapped samples.
            dataRV[ind_next] = tmp_rv;

            //Correction
            curr_offRV = offRV;
            if (dataRV[ind_curr] - curr_offRV - dataRV[ind_next] > jump_thres) {
                offRV = curr_offRV + 360;
            } else if (dataRV[ind_curr] - curr_offRV - dataRV[ind_next] < -jump_thres) {
                offRV = curr_offRV - 360;
            }
            dataRV[ind_next] = dataRV[ind_next] + offRV;

            //accumulate New Yaw
            sum = sum + dataRV[ind_next];
            output_rv = sum / tap; //Compensated Yaw Data

            cnt++;
        }

        output_rv = output_rv - offRV; //compensation

        // Loops rather than one step, since the offset can grow past a single turn.
        while (output_rv < 0) {
            output_rv = 360 + output_rv;
        }

        while (output_rv > 360) {
            output_rv = output_rv - 360;
        }

        CompensatedYAW = output_rv;

        return false;
    }

    //get compensated yaw
    public float getCompensatedYaw() {
        return CompensatedYAW;
    }
}
