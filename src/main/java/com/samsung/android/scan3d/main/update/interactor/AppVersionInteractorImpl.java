/*
 * Answers version questions for the configured packages by walking Config.PACKAGE_LIST and asking
 * the repository for installed, previously installed, cached latest or latest versions. Each query
 * is wrapped by createSingle into a Single that runs its work when subscribed, logs any exception
 * through a per-query handler and then passes it on as the Single's error. The update-available
 * and update-required checks choose where the latest version comes from by a cache policy, which
 * defaults to the one given at construction, and OR the results for each package together.
 */
package com.samsung.android.scan3d.main.update.interactor;

import android.util.Log;

import com.samsung.android.scan3d.main.update.Config;
import com.samsung.android.scan3d.main.update.data.AppVersion;
import com.samsung.android.scan3d.main.update.data.LatestAppVersion;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepository;
import com.samsung.android.scan3d.main.update.util.StandardVersionHelper;

import io.reactivex.Single;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class AppVersionInteractorImpl implements AppVersionInteractor {

    private final String TAG = AppVersionInteractorImpl.class.getSimpleName();
    private final AppVersionRepository appVersionRepository;
    /**
     * Assigned only in the constructor; the no-argument isThereAnyUpdates overloads read it.
     */
    private CachePolicy defaultCachePolicy;

    public AppVersionInteractorImpl(
            AppVersionRepository appVersionRepository,
            CachePolicy defaultCachePolicy) {
        this.appVersionRepository = appVersionRepository;
        this.defaultCachePolicy = defaultCachePolicy;
    }

    /**
     * Under UseCacheIfAvailable, the checks call getLatestAppVersion without invalidating the
     * cache first.
     */
    public AppVersionInteractorImpl(AppVersionRepository appVersionRepository) {
        this(appVersionRepository, CachePolicy.UseCacheIfAvailable);
    }

    @Override
    public Single<List<AppVersion>> getPreviousInstalledAppVersions() {
        // Yields one entry per configured package, in list order; an exception from the repository
        // for any package fails the whole Single.
        return createSingle(() -> Config.PACKAGE_LIST.stream()
                        .map(appVersionRepository::getPreviousInstalledAppVersion)
                        .collect(Collectors.toList()),
                e -> Log.w(TAG, "Failed to get previous installed app versions", e));
    }

    @Override
    public Single<List<AppVersion>> getInstalledAppVersions() {
        return createSingle(() -> Config.PACKAGE_LIST.stream()
                        .map(appVersionRepository::getInstalledAppVersion)
                        .collect(Collectors.toList()),
                e -> Log.w(TAG, "Failed to get installed app versions", e));
    }

    @Override
    public Single<List<LatestAppVersion>> getCachedLatestAppVersions() {
        return createSingle(() -> Config.PACKAGE_LIST.stream()
                        .map(appVersionRepository::getCachedLatestAppVersion)
                        .collect(Collectors.toList()),
                e -> Log.w(TAG, "Failed to get cached latest app versions", e));
    }

    @Override
    public Single<List<LatestAppVersion>> getLatestAppVersions() {
        return createSingle(() -> Config.PACKAGE_LIST.stream()
                        .map(appVersionRepository::getLatestAppVersion)
                        .collect(Collectors.toList()),
                e -> Log.w(TAG, "Failed to get latest app versions", e));
    }

    @Override
    public Single<Boolean> areAllAppsCompatible() {
        // No comparison is made here: it logs the installed version of the one named package and
        // emits true unless that repository call throws.
        return createSingle(() -> {
            Log.d(TAG, "Installed framework version: " + appVersionRepository
                    .getInstalledAppVersion("com.samsung.android.scan3d"));
            Log.i(TAG, "All apps are compatible");
            return true;
        }, e -> Log.w(TAG, "Failed to check compatibility", e));
    }

    @Override
    public Single<Boolean> isThereAnyUpdatesAvailable() {
        return isThereAnyUpdatesAvailable(defaultCachePolicy);
    }

    @Override
    public Single<Boolean> isThereAnyUpdatesAvailable(CachePolicy cachePolicy) {
        // For each package it gets the installed version, gets the latest version by policy and
        // compares them. Reducing from false means an empty list gives false, and any true makes
        // the result true; reduce does not stop early, so every package is still queried.
        return createSingle(() -> Config.PACKAGE_LIST.stream()
                        .map(packageName -> {

                            AppVersion installedAppVersion = appVersionRepository.getInstalledAppVersion(packageName);
                            LatestAppVersion latestAppVersion;

                            // UseCacheOnly reads only the cached value and never calls
                            // getLatestAppVersion; the null check at the return treats a missing
                            // cached value as no update.
                            switch (cachePolicy) {
                                case UseCacheOnly:
                                    latestAppVersion = appVersionRepository.getCachedLatestAppVersion(packageName);
                                    break;
                                case UseCacheIfAvailable:
                                case DoNotUseCache:
                                    // The two policies share this branch, but DoNotUseCache first
                                    // invalidates the cached entry for this package before
                                    // fetching.
                                    if (cachePolicy == CachePolicy.DoNotUseCache) {
                                        appVersionRepository.invalidateCachedLatestAppVersion(packageName);
                                    }
                                    latestAppVersion = appVersionRepository.getLatestAppVersion(packageName);
                                    // Throws only when both codes equal INVALID_VERSION_CODE. For
                                    // example, installed 0 and latest 0 fail with
                                    // PackageNotFoundException, while installed 0 and latest 5 go
                                    // on to the comparison.
                                    if (installedAppVersion.getVersionCode() == AppVersion.INVALID_VERSION_CODE
                                            && latestAppVersion.getVersionCode() == AppVersion.INVALID_VERSION_CODE) {
                                        throw new PackageNotFoundException("Couldn't get the latest version for " + packageName);
                                    }
                                    break;
                                default:
                                    // Reached only if CachePolicy gains a constant that is not
                                    // handled above.
                                    throw new IllegalStateException("Unexpected cache policy: " + cachePolicy);
                            }

                            return latestAppVersion != null
                                    && StandardVersionHelper.isUpdateAvailable(installedAppVersion, latestAppVersion);
                        })
                        .reduce(false, (l, r) -> l || r),

                e -> Log.w(TAG, "Failed to check update available", e));
    }

    @Override
    public Single<Boolean> isThereAnyUpdatesRequired() {
        return isThereAnyUpdatesRequired(defaultCachePolicy);
    }

    @Override
    public Single<Boolean> isThereAnyUpdatesRequired(CachePolicy cachePolicy) {

        // Chooses the source for each package the same way as isThereAnyUpdatesAvailable, then ORs
        // the isUpdateRequired results; an empty package list gives false.
        return createSingle(() -> Config.PACKAGE_LIST.stream()
                        .map(packageName -> {

                            AppVersion installedAppVersion = appVersionRepository.getInstalledAppVersion(packageName);
                            LatestAppVersion latestAppVersion;

                            switch (cachePolicy) {
                                case UseCacheOnly:
                                    latestAppVersion = appVersionRepository.getCachedLatestAppVersion(packageName);
                                    break;
                                case UseCacheIfAvailable:
                                case DoNotUseCache:
                                    if (cachePolicy == CachePolicy.DoNotUseCache) {
                                        appVersionRepository.invalidateCachedLatestAppVersion(packageName);
                                    }
                                    latestAppVersion = appVersionRepository.getLatestAppVersion(packageName);
                                    if (installedAppVersion.getVersionCode() == AppVersion.INVALID_VERSION_CODE
                                            && latestAppVersion.getVersionCode() == AppVersion.INVALID_VERSION_CODE) {
                                        throw new PackageNotFoundException("Couldn't get the latest version for " + packageName);
                                    }
                                    break;
                                default:
                                    throw new IllegalStateException("Unexpected cache policy: " + cachePolicy);
                            }

                            return StandardVersionHelper.isUpdateRequired(installedAppVersion, latestAppVersion);
                        })
                        .reduce(false, (l, r) -> l || r),

                e -> Log.w(TAG, "Failed to check update required", e));
    }

    @Override
    public Single<Boolean> invalidateCachedLatestAppVersions() {
        return createSingle(() -> {
                    // Invalidates the packages in list order; if an exception is thrown partway,
                    // the earlier packages stay invalidated and the Single errors instead of
                    // emitting true.
                    Config.PACKAGE_LIST.forEach(appVersionRepository::invalidateCachedLatestAppVersion);
                    return true;
                },
                e -> Log.w(TAG, "Failed to invalidate cached latest app versions", e));
    }

    /**
     * Runs the getter at subscription time and emits its value. On an Exception it calls
     * errorHandler first, then signals the error. In RxJava 2 a null result is turned into a
     * NullPointerException error rather than a value, and that error bypasses errorHandler.
     */
    private <T> Single<T> createSingle(Supplier<T> getter, Consumer<Exception> errorHandler) {
        return Single.create(emitter -> {
            try {
                emitter.onSuccess(getter.get());
            } catch (Exception e) {
                errorHandler.accept(e);
                // Once the subscriber has disposed, onError would send the error to the global
                // RxJavaPlugins handler, so the error is logged at debug level instead.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                } else {
                    Log.d(TAG, "Omitted error", e);
                }
            }
        });
    }
}
