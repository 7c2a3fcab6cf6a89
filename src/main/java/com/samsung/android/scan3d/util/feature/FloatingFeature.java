/*
 * Loads device capabilities from two floating-feature strings into static fields shared by the
 * whole process. initFuctions sets the device type from the functions feature. init3DScanner
 * parses a semicolon-separated list into four frame rates and a processing unit. Each getter
 * lazily calls the matching init method when its field still holds the unset marker, which is null
 * for the enums and -1 for the rates. Both init methods are synchronized on the class, but the
 * getters read the fields without locking.
 */
package com.samsung.android.scan3d.util.feature;

import android.util.Log;

public class FloatingFeature {
    private static final String TAG = "FloatingFeature";

    /**
     * Public and mutable, so callers can read or overwrite it directly without the lazy init done
     * in getFloatingFeatureDeviceType.
     */
    public static DeviceType mDeviceType;

    /**
     * -1 marks the value as not yet loaded; each getter triggers init3DScanner while its field
     * still equals -1.
     */
    public static int mRGBMinFrameRate = -1;
    public static int mRGBMaxFrameRate = -1;
    public static int mTOFMinFrameRate = -1;
    public static int mTOFMaxFrameRate = -1;
    /**
     * Null until init3DScanner runs; every path through that method then assigns a non-null value.
     */
    private static ProcessingUnit mProcessingUnit;

    private static final String FEATURE_NAME_FUCTIONS = "SEC_FLOATING_FEATURE_BIXBYVISION_CONFIG_FUNCTIONS";
    private static final String FEATURE_NAME_3DSCANNER = "SEC_FLOATING_FEATURE_BIXBYVISION_CONFIG_3DSCANNER";
    /**
     * Used for all four rates whenever the feature is missing or has fewer than four fields.
     */
    private static final int DEFAULT_FRAMERATE = 30;

    private static final String FEATURE_NAME_PROCESSING_UNIT_CPU = "CPU";
    private static final String FEATURE_NAME_PROCESSING_UNIT_GPU = "SUPPORT_GPU";
    private static final String FEATURE_NAME_PROCESSING_UNIT_GPU_N10_LSI = "GPU_N10_LSI";
    private static final String FEATURE_NAME_PROCESSING_UNIT_GPU_S20_LSI = "GPU_S20_LSI";

    /**
     * DeviceType
     * [FFID]
     * SEC_FLOATING_FEATURE_BIXBYVISION_CONFIG_FUNCTIONS
     * Falls back to PHONE when the feature is empty or names no known device type.
     */
    public static synchronized void initFuctions() {
        Log.d(TAG, "Start init");
        String featureName = FloatingFeatureParser.getString(FEATURE_NAME_FUCTIONS);
        // This branch overwrites mDeviceType with PHONE even if it was already set, whereas the
        // parsing branch below only sets it when it is still null.
        if (featureName == null || featureName.isEmpty()) {
            Log.e(TAG, "feature name is null");
            Log.d(TAG, "DeviceType : " + DeviceType.PHONE);
            mDeviceType = DeviceType.PHONE;
            return;
        }
        if (mDeviceType == null) {
            // Uses substring search in the order Phone, Foldable, Tablet, so a value containing
            // both "Phone" and "Foldable" resolves to PHONE. The match is case-sensitive.
            if (featureName.contains(DeviceType.PHONE.rawString)) {
                Log.d(TAG, "DeviceType : " + DeviceType.PHONE);
                mDeviceType = DeviceType.PHONE;
            } else if (featureName.contains(DeviceType.FOLDABLE.rawString)) {
                Log.d(TAG, "DeviceType : " + DeviceType.FOLDABLE);
                mDeviceType = DeviceType.FOLDABLE;
            } else if (featureName.contains(DeviceType.TABLET.rawString)) {
                Log.d(TAG, "DeviceType : " + DeviceType.TABLET);
                mDeviceType = DeviceType.TABLET;
            } else {
                Log.d(TAG, "DeviceType is Null");
                Log.d(TAG, "DeviceType : " + DeviceType.PHONE);
                mDeviceType = DeviceType.PHONE;
            }
        }
    }

    /**
     * 3D Scanner Frame Rate & Processing Unit
     * [FFID]
     * SEC_FLOATING_FEATURE_BIXBYVISION_CONFIG_3DSCANNER
     * [Format]
     * rgbMin;rgbMax;tofMin;tofMax;processingUnit
     */
    public static synchronized void init3DScanner() {
        String featureName = FloatingFeatureParser.getString(FEATURE_NAME_3DSCANNER);
        if (featureName == null || featureName.isEmpty()) {
            Log.e(TAG, "feature name is null");
            mRGBMinFrameRate = DEFAULT_FRAMERATE;
            mRGBMaxFrameRate = DEFAULT_FRAMERATE;
            mTOFMinFrameRate = DEFAULT_FRAMERATE;
            mTOFMaxFrameRate = DEFAULT_FRAMERATE;
            mProcessingUnit = ProcessingUnit.CPU;
            LogFrameRate();
            return;
        }

        // For example, "15;30;10;24;SUPPORT_GPU" gives RGB 15 to 30 fps, TOF 10 to 24 fps and GPU.
        // "30;30;30" has only three fields, so all four rates fall back to 30 and the unit to CPU.
        String[] frameRate = featureName.split(";");
        // The first four fields are parsed as base-10 ints. A non-numeric field throws
        // NumberFormatException and leaves any rates assigned before it in place.
        if (frameRate.length > 3) {
            mRGBMinFrameRate = Integer.parseInt(frameRate[0]);
            mRGBMaxFrameRate = Integer.parseInt(frameRate[1]);
            mTOFMinFrameRate = Integer.parseInt(frameRate[2]);
            mTOFMaxFrameRate = Integer.parseInt(frameRate[3]);
        } else {
            Log.e(TAG, "feature name error : " + featureName);
            mTOFMaxFrameRate = DEFAULT_FRAMERATE;
            mTOFMinFrameRate = DEFAULT_FRAMERATE;
            mRGBMaxFrameRate = DEFAULT_FRAMERATE;
            mRGBMinFrameRate = DEFAULT_FRAMERATE;
        }

        // The processing unit is read only from the fifth field and is independent of whether the
        // rate fields were valid.
        if (frameRate.length > 4) {
            String processingUnitName = frameRate[4];
            // The comparison ignores case, and any unrecognised name, including an empty fifth
            // field, maps to CPU.
            if (processingUnitName.equalsIgnoreCase(FEATURE_NAME_PROCESSING_UNIT_GPU)) {
                mProcessingUnit = ProcessingUnit.GPU;
            } else if (processingUnitName.equalsIgnoreCase(FEATURE_NAME_PROCESSING_UNIT_GPU_N10_LSI)) {
                mProcessingUnit = ProcessingUnit.GPU_N10_LSI;
            } else if (processingUnitName.equalsIgnoreCase(FEATURE_NAME_PROCESSING_UNIT_GPU_S20_LSI)) {
                mProcessingUnit = ProcessingUnit.GPU_S20_LSI;
            } else {
                mProcessingUnit = ProcessingUnit.CPU;
            }
        } else {
            Log.e(TAG, "feature length error : " + frameRate.length);
            mProcessingUnit = ProcessingUnit.CPU;
        }
        LogFrameRate();
    }

    /**
     * Can still return PHONE set earlier by the empty-feature path, because initFuctions is only
     * called while the field is null.
     */
    public static DeviceType getFloatingFeatureDeviceType() {
        if (mDeviceType == null) {
            initFuctions();
        }
        return mDeviceType;
    }

    /**
     * Each of the four rate getters reruns the whole init3DScanner, which resets all four rates
     * and the processing unit.
     */
    public static int getRGBMinFrameRate() {
        if (mRGBMinFrameRate == -1) {
            init3DScanner();
        }
        return mRGBMinFrameRate;
    }

    public static int getRGBMaxFrameRate() {
        if (mRGBMaxFrameRate == -1) {
            init3DScanner();
        }
        return mRGBMaxFrameRate;
    }

    public static int getTOFMinFrameRate() {
        if (mTOFMinFrameRate == -1) {
            init3DScanner();
        }
        return mTOFMinFrameRate;
    }

    public static int getTOFMaxFrameRate() {
        if (mTOFMaxFrameRate == -1) {
            init3DScanner();
        }
        return mTOFMaxFrameRate;
    }

    public static ProcessingUnit getProcessingUnit() {
        if (mProcessingUnit == null) {
            init3DScanner();
        }
        return mProcessingUnit;
    }

    private static void LogFrameRate() {
        Log.d(TAG, "RGB Frame rate - Min : " + mRGBMinFrameRate + ", Max : " + mRGBMaxFrameRate);
        Log.d(TAG, "TOF Frame rate - Min : " + mTOFMinFrameRate + ", Max : " + mTOFMaxFrameRate);
        Log.d(TAG, "ProcessingUnit::" + mProcessingUnit);
    }

    public enum ProcessingUnit {
        CPU,
        GPU,
        GPU_N10_LSI,
        GPU_S20_LSI
    }

    public enum DeviceType {
        PHONE("Phone"),
        FOLDABLE("Foldable"),
        TABLET("Tablet");

        private final String rawString;

        /**
         * Exact, case-sensitive comparison of the stored display string, such as "Foldable".
         */
        public boolean isSame(String str) {
            return this.rawString.equals(str);
        }

        public boolean isSameIgnoreCase(String str) {
            return this.rawString.equalsIgnoreCase(str);
        }

        DeviceType(String str) {
            this.rawString = str;
        }
    }
}
