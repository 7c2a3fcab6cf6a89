/*
 * Wraps SemFloatingFeature lookups, returning a fallback whenever getInstance yields null. The
 * fallback is false, null or 0 for the single-argument overloads, and the given default for the
 * two-argument overloads.
 */
package com.samsung.android.scan3d.util.feature;

import com.samsung.android.feature.SemFloatingFeature;

public class FloatingFeatureParser {
    public static boolean getBoolean(String key) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        // Short-circuits to false when no feature instance exists, so no lookup is attempted.
        return ft != null && ft.getBoolean(key);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        if (ft != null) {
            return ft.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getString(String key) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        // Callers such as FloatingFeature treat a null result the same as an empty string.
        return ft != null ? ft.getString(key) : null;
    }

    public static String getString(String key, String defaultValue) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        return ft != null ? ft.getString(key, defaultValue) : defaultValue;
    }

    public static int getInt(String key) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        if (ft != null) {
            return ft.getInt(key);
        }
        // With no feature instance, 0 is returned, which callers cannot tell apart from a stored
        // value of 0.
        return 0;
    }

    public static int getInt(String key, int defaultValue) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        if (ft != null) {
            return ft.getInt(key, defaultValue);
        }
        return defaultValue;
    }
}
