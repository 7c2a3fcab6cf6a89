/*
 * Receives camera output from its producer: a frame as three ASVLOFFSCREEN values, calibration
 * bytes, or an error.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;

public interface CameraCallback
{
	public void onReceiveCameraFrame(ASVLOFFSCREEN image, ASVLOFFSCREEN plane0, ASVLOFFSCREEN plane1);
	public void onReceiveCalibrationData( byte[] data );
	public void onError();

}
