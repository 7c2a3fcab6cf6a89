package com.samsung.android.feature;

/** Stands in for the platform's CSC (carrier) feature set: none set, so a lookup gives the default. */
public class SemCscFeature {
    private static final SemCscFeature INSTANCE = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return INSTANCE;
    }

    public int getInt(String key, int def) {
        return def;
    }
}
