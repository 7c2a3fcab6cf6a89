/*
 * Declares per-package version lookups: the previously installed version (possibly null), the
 * installed and dependent versions, the latest version (fetched, or cached and possibly null), and
 * removal of the cached latest version.
 */
package com.samsung.android.scan3d.main.update.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.scan3d.main.update.data.AppVersion;
import com.samsung.android.scan3d.main.update.data.LatestAppVersion;
import com.samsung.android.scan3d.util.mvp.base.repository.Repository;

public interface AppVersionRepository extends Repository {
    @Nullable AppVersion getPreviousInstalledAppVersion(String packageName);
    @NonNull AppVersion getInstalledAppVersion(String packageName);
    @NonNull AppVersion getDependentAppVersion(String packageName);
    @NonNull LatestAppVersion getLatestAppVersion(String packageName);
    @Nullable LatestAppVersion getCachedLatestAppVersion(String packageName);
    void invalidateCachedLatestAppVersion(String packageName);
}
