/*
 * Unlike Robolectric's camera manager, which starts with no cameras, each new manager here fills
 * itself with three back cameras with fixed characteristics, one colour and two depth, built by
 * camera() over a stream map from map().
 */
package com.samsung.android.scan3d.shadows;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the phone's cameras: a camera manager starts with the back colour camera "0"
 * (with the depth calibration blob under its vendor key) and the back depth cameras "40" and "80"
 * (DEPTH16 at 320x240 and 240x180), unless cameras were already added.
 */
@Implements(CameraManager.class)
public class ShadowScanCameraManager extends ShadowCameraManager {
    private static final int HAL_IMPLEMENTATION_DEFINED = 0x22;
    private static final int HAL_BLOB = 0x21;
    private static final int HAL_Y16 = 0x20363159;

    @RealObject
    private CameraManager real;

    @Implementation
    protected void __constructor__(Context context) {
        Shadow.invokeConstructor(CameraManager.class, real, ClassParameter.from(Context.class, context));
        try {
            if (getCameraIdList().length > 0)
                return;
        } catch (CameraAccessException e) {
            return;
        }
        CameraCharacteristics colour = camera(map(new int[] {ImageFormat.YUV_420_888, HAL_BLOB, HAL_IMPLEMENTATION_DEFINED},
                new int[] {4032, 3024, 4032, 2268, 1920, 1080, 1440, 1080, 1280, 720, 640, 480}, null));
        ShadowCameraCharacteristics shadow = Shadow.extract(colour);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(new CameraCharacteristics.Key<>("samsung.android.depth.calibration", byte[].class), new byte[256]);
        addCamera("0", colour);
        int[] depthSizes = {320, 240, 240, 180};
        addCamera("40", camera(map(new int[] {HAL_IMPLEMENTATION_DEFINED}, depthSizes, depthSizes)));
        addCamera("80", camera(map(new int[] {HAL_IMPLEMENTATION_DEFINED}, depthSizes, depthSizes)));
    }

    private static CameraCharacteristics camera(StreamConfigurationMap map) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[] {0});
        shadow.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[] {0});
        shadow.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100_000L, 100_000_000L));
        shadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(50, 3200));
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        return characteristics;
    }

    /**
     * Output streams of each format at each size (width, height pairs); depth sizes, if any, are
     * DEPTH16 streams.
     */
    private static StreamConfigurationMap map(int[] formats, int[] sizes, int[] depthSizes) {
        StreamConfiguration[] configs = new StreamConfiguration[formats.length * sizes.length / 2];
        for (int f = 0, i = 0; f < formats.length; f++)
            for (int s = 0; s < sizes.length; s += 2)
                configs[i++] = new StreamConfiguration(formats[f], sizes[s], sizes[s + 1], false);
        StreamConfiguration[] depth = null;
        if (depthSizes != null) {
            depth = new StreamConfiguration[depthSizes.length / 2];
            for (int s = 0; s < depthSizes.length; s += 2)
                depth[s / 2] = new StreamConfiguration(HAL_Y16, depthSizes[s], depthSizes[s + 1], false);
        }
        // The stream map lists no minimum frame or stall durations for any stream, whereas a
        // phone's camera reports them.
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        return new StreamConfigurationMap(configs, none, none, depth, none, none,
                null, null, null, null, null, null, null, null, null, null, null, false);
    }
}
