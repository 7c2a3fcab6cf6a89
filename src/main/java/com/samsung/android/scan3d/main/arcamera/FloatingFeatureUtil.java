/*
 * Works out which human tracking library the device declares. It reads a comma-separated vendor
 * library list from SemFloatingFeature and matches each entry against the sonames in
 * HumanTrackingLibVersion. The result is cached in a static field, so the lookup runs once per
 * process. A lookup that finds nothing is cached as CheckFailed rather than retried.
 */
package com.samsung.android.scan3d.main.arcamera;

import androidx.annotation.NonNull;

import com.samsung.android.feature.SemFloatingFeature;

class FloatingFeatureUtil {

    private static final String FEATURE_NAME = "SEC_FLOATING_FEATURE_CAMERA_CONFIG_VENDOR_LIB_INFO";
    private static final String TARGET_FEATURE_HEADER = "human_tracking.arcsoft";

    @NonNull
    private static HumanTrackingLibVersion htVersion = HumanTrackingLibVersion.Unknown;

    /**
     * Synchronized so that concurrent first calls do not both scan and write htVersion. Only
     * Unknown triggers a scan, and a scan always leaves a value other than Unknown, so later calls
     * return the cached result.
     */
    @NonNull
    static synchronized HumanTrackingLibVersion getHumanTrackingLibVersion() {
        if (htVersion == HumanTrackingLibVersion.Unknown) {
            SemFloatingFeature feature = SemFloatingFeature.getInstance();
            String[] config = feature.getString(FEATURE_NAME).split(",");
            for (String s : config) {
                // An entry must equal a soname exactly, so "human_tracking.arcsoft.v2" yields v2.
                // The break only leaves the enum loop, so if several entries match, the last one
                // wins.
                if (s.startsWith(TARGET_FEATURE_HEADER)) {
                    for (HumanTrackingLibVersion version : HumanTrackingLibVersion.values()) {
                        if (version.soname.equals(s)) {
                            htVersion = version;
                            break;
                        }
                    }
                }
            }

            // No matching entry leaves Unknown, which is invalid and becomes CheckFailed so that
            // it is not looked up again.
            if (htVersion.isInvalid()) {
                htVersion = HumanTrackingLibVersion.CheckFailed;
            }
        }

        return htVersion;
    }

    /**
     * Each constant pairs a soname, as it appears in the feature list, with a number; a number at
     * or below zero marks the two states that are not real libraries.
     */
    enum HumanTrackingLibVersion {

        // soname must contains correct version
        v1("human_tracking.arcsoft.v1_2", 1),
        v2("human_tracking.arcsoft.v2", 2),
        v3("human_tracking.arcsoft.v2_1", 3),

        // below are not real version
        Unknown("unknown", 0),
        CheckFailed("check_failed", -1);

        final String soname;
        final int version;

        HumanTrackingLibVersion(String soname, int version) {
            this.soname = soname;
            this.version = version;
        }

        boolean isInvalid() {
            return version <= 0;
        }

        @Override
        public String toString() {
            return "HumanTrackingLibVersion[" + name() + '/' + soname + '/' + version + ']';
        }
    }
}
