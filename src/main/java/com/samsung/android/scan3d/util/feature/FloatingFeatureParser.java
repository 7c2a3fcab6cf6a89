package com.samsung.android.scan3d.util.feature;

import com.samsung.android.feature.SemFloatingFeature;

public class FloatingFeatureParser {
    /**
     * Every getter returns the supplied default, or false, 0 or null, when the feature instance is
     * unavailable.
     */
    public static boolean getBoolean(String str) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        return ft != null && ft.getBoolean(str);
    }

    /**
     * The second argument is the fallback both when the key is missing and when no feature
     * instance exists.
     */
    public static boolean getBoolean(String str, boolean z) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        if (ft != null) {
            return ft.getBoolean(str, z);
        }
        return z;
    }

    public static String getString(String str) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        return ft != null ? ft.getString(str) : null;
    }

    public static String getString(String str, String str2) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        return ft != null ? ft.getString(str, str2) : str2;
    }

    public static int getInt(String str) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        if (ft != null) {
            return ft.getInt(str);
        }
        return 0;
    }

    public static int getInt(String str, int i) {
        SemFloatingFeature ft = SemFloatingFeature.getInstance();
        if (ft != null) {
            return ft.getInt(str, i);
        }
        return i;
    }
}
