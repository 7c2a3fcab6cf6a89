/*
 * An immutable value holding a package name, an integer version code and a version name. Equality
 * covers all three fields, and conversion to and from JSON goes through Gson. A version code of 0
 * marks an unknown version, which the interactor checks for on both the installed and the latest
 * side.
 */
package com.samsung.android.scan3d.main.update.data;

import com.google.gson.Gson;

import java.util.Objects;

public class AppVersion {

    public static final int INVALID_VERSION_CODE = 0;
    public static final String INVALID_VERSION_NAME = "INVALID";

    private final String packageName;
    private final int versionCode;
    private final String versionName;

    public AppVersion(String packageName, int versionCode, String versionName) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check needs an exact class match rather than instanceof, so an AppVersion never
        // equals a LatestAppVersion with the same three fields.
        if (o == null || getClass() != o.getClass()) return false;
        AppVersion that = (AppVersion) o;
        return versionCode == that.versionCode &&
                Objects.equals(packageName, that.packageName) &&
                Objects.equals(versionName, that.versionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, versionCode, versionName);
    }

    @Override
    public String toString() {
        // Gives the simple class name followed directly by the JSON object, with no separator.
        return getClass().getSimpleName() + toJson();
    }

    public String toJson() {
        // Serializes against the declared AppVersion type; LatestAppVersion overrides this method
        // to serialize against its own class.
        return new Gson().toJson(this, AppVersion.class);
    }

    public static AppVersion fromJson(String json) {
        return new Gson().fromJson(json, AppVersion.class);
    }
}
