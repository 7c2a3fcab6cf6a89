package android.com.samsung.sensorcompensation;

import android.location.Location;

/**
 * Smooths a stream of fixes: the best-accuracy fix is reported until the last gps_intv accuracies
 * have converged, then the mean of the window is reported.
 */
public class GPSCompensation {
    //Setting version
    private String version = "GpsCompensation-v1.0.0";

    //Variables for input of Location
    private double latit, longi;
    private double accuracy;
    //Variables for output of Location
    private double pLatiitude, pLongitude;
    private double mLatitude, mLongitude;

    //Variables for algorithm
    public int cnt_update = 0;
    public int gps_intv = 4; //size of the sliding window
    public int arr_cnt = 10;   //accumulation count
    public int cnt = 0; //increase index
    public int init_time = 7;
    /**
     * Arrays hold 10 slots but only indices below gps_intv are used, so gps_intv must stay at or
     * below 10.
     */
    private double[] mgpsLat = new double[10];
    private double[] mgpsLon = new double[10];
    private double[] mgpsAcc = new double[10];
    private double minAcc = 100;
    private double convMinAcc = 100;
    private double min_lat, min_lon;
    private double curr_lat, curr_lon;
    public int init_flag = 1;
    public int gps_st = 0;
    public int gps_index = 0; //index for finding continuous values
    public int conv_flag = 1; //convergence flag
    private double acc1, acc2; //gps_accuracy
    public int init_conv_flag =1; //set until the accuracy has converged once

    /** @return the version */
    public String getVersion() {
        return version;
    }

    //Set GPS Coompensation
    public void compensation(Location lcoation) {
        //Get values
        latit = lcoation.getLatitude();
        longi = lcoation.getLongitude();
        accuracy = lcoation.getAccuracy();

        //Initialization
        if (cnt == 0) {
            min_lat = lcoation.getLatitude(); //initialize min_lat
            min_lon = lcoation.getLongitude(); //initialize min_lon
        }
            //Initial 3 locations at the beginning
        if (init_flag == 1 && cnt < gps_intv - 1) {
            //Initialize internal arrays using initial location
            curr_lat = (double) lcoation.getLatitude();
            curr_lon = (double) lcoation.getLongitude();
            mgpsLat[cnt] = (double) lcoation.getLatitude();
            mgpsLon[cnt] = (double) lcoation.getLongitude();
            mgpsAcc[cnt] = (double) lcoation.getAccuracy();
            if (lcoation.getAccuracy() <= minAcc) {
                minAcc = lcoation.getAccuracy();
                min_lat = lcoation.getLatitude();
                min_lon = lcoation.getLongitude();
                curr_lat = min_lat;
                curr_lon = min_lon;
            }
            if (cnt == gps_intv - 2) {
                init_flag = 0; //switch to sliding window mode
                gps_st = gps_intv - 1;
            }
            cnt++; //increase count
        } else {
            //Update Internal arrays continuously
            mgpsAcc[gps_st] = (double) lcoation.getAccuracy();
            mgpsLat[gps_st] = (double) lcoation.getLatitude();
            mgpsLon[gps_st] = (double) lcoation.getLongitude();

            // After the increment gps_st points at the oldest entry in the window.
            gps_st++;
            //End of sliding window
            if (gps_st == gps_intv) {
                gps_st = 0;   //switch to beginnig of sliding window
            }

            if (lcoation.getAccuracy() <= minAcc && init_conv_flag == 1) {
                minAcc = lcoation.getAccuracy();
                min_lat = lcoation.getLatitude();
                min_lon = lcoation.getLongitude();
            }

            //Set conv_flag
            acc2= mgpsAcc[gps_st];
            conv_flag = 1;
            double tt = 5; //largest allowed accuracy difference
            for (int ii = 1; ii < gps_intv; ii++) {
                gps_index = gps_st + ii;
                if (gps_index >= gps_intv) {
                    gps_index = gps_index - gps_intv;
                }
                //Compare with threshold score
                acc1 = acc2;
                acc2 = mgpsAcc[gps_index];
                // Any accuracy above convMinAcc, 100 here, also blocks convergence.
                if (acc1 > convMinAcc) {
                    conv_flag = 0;
                }
                double ttt = acc1-acc2;
                if (ttt < 0 )
                {
                    ttt = ttt * -1;
                }

                if (ttt > tt) {
                    conv_flag = 0;
                } else {
                    tt = ttt;
                }
            }

            //Set current location
            if (conv_flag == 1) {
                curr_lat = 0;
                curr_lon = 0;
                for (int ii = 0; ii < gps_intv; ii++) {
                    gps_index = gps_st + ii;
                    if (gps_index >= gps_intv) {
                        gps_index = gps_index - gps_intv;
                    }
                    curr_lat = curr_lat + mgpsLat[gps_index];
                    curr_lon = curr_lon + mgpsLon[gps_index];
                }
                curr_lat = curr_lat / gps_intv;
                curr_lon = curr_lon / gps_intv;
                // Once converged, the min-accuracy fallback is never used again and later
                // non-converged fixes keep the last averaged position.
                init_conv_flag =0;
            }
        }

        if(init_conv_flag==1)
        {
            curr_lat = min_lat;
            curr_lon = min_lon;
        }

        //Output setting
        lcoation.setLatitude(curr_lat);
        lcoation.setLongitude(curr_lon);
        mlcoation = lcoation;
    }

    //Return GPS coordinates
    public Location getLocation() {
        // Null until compensation has run once.
        return mlcoation;
    }
    private Location mlcoation;
}
