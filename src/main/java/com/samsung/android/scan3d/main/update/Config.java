/*
 * Holds the package names that the update checks work over, currently a single entry. Private
 * helpers build package-to-AppVersion map entries, and when no version code is given, one is
 * derived from the version name by StandardVersionHelper.
 */
package com.samsung.android.scan3d.main.update;

import com.samsung.android.scan3d.main.update.data.AppVersion;
import com.samsung.android.scan3d.main.update.util.StandardVersionHelper;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Config {

    /**
     * The interactor's list and boolean queries iterate this list in order, one repository lookup
     * per entry; Arrays.asList gives a fixed-size list.
     */
    public static final List<String> PACKAGE_LIST = Arrays.asList(
            "com.samsung.android.scan3d"
    );

    /**
     * Delegates to the three-argument overload, using a version code computed from versionName.
     */
    private static Map.Entry<String, AppVersion> createAppVersionEntry(String packageName, String versionName) {
        return createAppVersionEntry(packageName, StandardVersionHelper.convertToPseudoVersionCode(versionName), versionName);
    }

    private static Map.Entry<String, AppVersion> createAppVersionEntry(String packageName, int versionCode, String versionName) {
        return new AbstractMap.SimpleEntry<>(packageName, createAppVersion(packageName, versionCode, versionName));
    }

    private static AppVersion createAppVersion(String packageName, int versionCode, String versionName) {
        return new AppVersion(packageName, versionCode, versionName);
    }

}
