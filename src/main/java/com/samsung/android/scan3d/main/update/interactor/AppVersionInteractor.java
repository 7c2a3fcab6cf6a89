package com.samsung.android.scan3d.main.update.interactor;

import com.samsung.android.scan3d.main.update.data.AppVersion;
import com.samsung.android.scan3d.main.update.data.LatestAppVersion;
import com.samsung.android.scan3d.util.mvp.base.interactor.Interactor;

import io.reactivex.Single;

import java.util.List;

/**
 * Version queries for every configured package, each returned as a Single.
 */
public interface AppVersionInteractor extends Interactor {

    /**
     * UseCacheOnly reads only the cache; DoNotUseCache invalidates the cache, then fetches;
     * UseCacheIfAvailable fetches without invalidating first.
     */
    enum CachePolicy {
        UseCacheOnly,
        UseCacheIfAvailable,
        DoNotUseCache
    }

    /**
     * Returns previously installed apps' version info.
     */
    Single<List<AppVersion>> getPreviousInstalledAppVersions();

    /**
     * Returns current installed apps' version info.
     */
    Single<List<AppVersion>> getInstalledAppVersions();

    /**
     * Returns the cached latest version info.
     */
    Single<List<LatestAppVersion>> getCachedLatestAppVersions();

    /**
     * Returns the latest version info.
     */
    Single<List<LatestAppVersion>> getLatestAppVersions();

    /**
     * Check if all installed apps are compatible.
     */
    Single<Boolean> areAllAppsCompatible();

    /**
     * Returns {@code true} if there is an update available for any app.
     */
    Single<Boolean> isThereAnyUpdatesAvailable();

    /**
     * Returns {@code true} if there is an update available for any app.
     */
    Single<Boolean> isThereAnyUpdatesAvailable(CachePolicy cachePolicy);

    /**
     * Returns {@code true} if an update is required for any app.
     */
    Single<Boolean> isThereAnyUpdatesRequired();

    /**
     * Returns {@code true} if an update is required for any app.
     */
    Single<Boolean> isThereAnyUpdatesRequired(CachePolicy cachePolicy);

    /**
     * Invalidates cached latest version info.
     */
    Single<Boolean> invalidateCachedLatestAppVersions();

}
