/*
 * Keeps per-package version records as JSON strings in one private `SharedPreferences` file, as a
 * lazily created singleton. Resolving the installed version compares it with the stored "current"
 * record; on a change, the old record moves into the "previous" slot. The latest version is served
 * from cache if it was fetched on the current local day. Otherwise it is fetched through the stub
 * lookup, replaced by the installed version on failure, and written back. Two locks serialize
 * latest-version fetches and installed-version resolution separately; a fetch takes the installed
 * lock inside its own lock. Each public method throws `IllegalStateException` once the weakly held
 * context is gone.
 */
package com.samsung.android.scan3d.main.update.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.scan3d.main.update.data.AppVersion;
import com.samsung.android.scan3d.main.update.data.LatestAppVersion;
import com.samsung.android.scan3d.main.update.util.InstalledAppVersionHelper;
import com.samsung.android.scan3d.main.update.util.stub.StubData;
import com.samsung.android.scan3d.main.update.util.stub.StubHelper;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.concurrent.CancellationException;

/**
 * The implementation class of {@link AppVersionRepository}, using {@link SharedPreferences}
 * as a persistent storage.
 * <p>
 *     Do not directly create instance of this class. Instead, use {@link #getInstance(Context)}
 * </p>
 */
public class AppVersionRepositoryImpl implements AppVersionRepository {
    private static final String TAG = "AppVersionRepositoryImpl";
    /**
     * The preferences file is named after the class, the same string as the log tag.
     */
    private static final String PREF_NAME = TAG;
    /**
     * Each `%s` is filled with the package name, so a package called "com.example.app" has the key
     * "LatestAppVersionOfcom.example.app".
     */
    private static final String PREF_KEY_LATEST_APP_VERSION_PATTERN = "LatestAppVersionOf%s";
    private static final String PREF_KEY_PREVIOUS_APP_VERSION_PATTERN = "PreviousAppVersionOf%s";
    private static final String PREF_KEY_CURRENT_APP_VERSION_PATTERN = "CurrentAppVersionOf%s";

    // The current instance
    private static AppVersionRepository instance;

    /**
     * Returns the only instance of this class.
     * @param context the application context is necessary for {@link SharedPreferences}
     * @return the instance
     */
    public static AppVersionRepository getInstance(Context context) {
        // Only the first call's context is used; the context passed on later calls is ignored.
        synchronized (AppVersionRepositoryImpl.class) {
            if (instance == null) {
                instance = new AppVersionRepositoryImpl(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Separate monitors let a slow network fetch of the latest version run without blocking other
     * threads that only resolve installed versions.
     */
    private final Object latestAppVersionLock = new Object();
    private final Object installedAppVersionLock = new Object();

    // The application context
    private final WeakReference<Context> contextRef;

    /**
     * Creates an instance of the repository.
     * @param context the application context
     */
    private AppVersionRepositoryImpl(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public @Nullable AppVersion getPreviousInstalledAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }

        // Resolve the installed version first so that the stored previous version is up to date
        resolveInstalledAppVersion(context, packageName);

        // Returns null if there's no previously installed version, which is actually not an error state.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // This key is also removed by writing null when a fresh install is recorded, so the method
        // returns null until the installed version changes at least once.
        String appVersionJson = pref.getString(getKeyForPreviousInstalledAppVersion(packageName), null);
        return appVersionJson != null ? AppVersion.fromJson(appVersionJson) : null;
    }

    @Override
    public @NonNull AppVersion getInstalledAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }

        return resolveInstalledAppVersion(context, packageName);
    }

    @Override
    @NonNull
    public AppVersion getDependentAppVersion(String packageName) {
        // The dependent app's version is resolved exactly as the installed version of the given
        // package.
        return getInstalledAppVersion(packageName);
    }

    @Override
    public @Nullable LatestAppVersion getCachedLatestAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Read without `latestAppVersionLock`. Because `apply()` updates the in-memory preferences
        // at once, this sees any value a completed fetch has written.
        String appVersionJson = pref.getString(getKeyForLatestAppVersion(packageName), null);
        return appVersionJson != null ? LatestAppVersion.fromJson(appVersionJson) : null;
    }

    @Override
    public @NonNull LatestAppVersion getLatestAppVersion(String packageName) {
        // Separate locks let the latest version and installed version lookups run in parallel
        synchronized (latestAppVersionLock) {
            // `Thread.interrupted()` also clears the interrupt flag. An interrupt becomes a
            // `CancellationException` before any lookup or write happens.
            if (Thread.interrupted()) {
                throw new CancellationException("Interrupted");
            }

            Context context = contextRef.get();
            if (context == null) {
                throw new IllegalStateException("Context is null");
            }

            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            boolean lastCheckFailed = false;
            LatestAppVersion latestAppVersion = getCachedLatestAppVersion(packageName);
            // A fetch is triggered by any of three conditions: no cache, a timestamp of 0 (a
            // failed lookup), or a fetch on an earlier local day.
            if (latestAppVersion == null || isCacheOutdated(latestAppVersion.getFetchedTimestamp())) {
                Log.d(TAG, "The cache for the latest version of " + packageName + " is outdated: " + latestAppVersion);

                // Takes `installedAppVersionLock` while holding `latestAppVersionLock`. That lock
                // order is the only nesting in this class, since `resolveInstalledAppVersion`
                // never takes the latest lock.
                AppVersion currentVersion = resolveInstalledAppVersion(context, packageName);
                // Cleared so that if the lookup produces no usable record, the fallback below
                // runs.
                latestAppVersion = null;

                try {
                    StubData stubData = StubHelper.getStubData(context, packageName, currentVersion.getVersionCode());

                    Log.d(TAG, "Received stub data: result code " + stubData.getResultCode());
                    // A record is built only for these three result states; any other result code
                    // leaves the value null and leads to the fallback.
                    if (stubData.isUpdateNotNecessary() || stubData.isUpdateAvailable() || stubData.isDownloadAvailable()) {
                        latestAppVersion = new LatestAppVersion(
                                stubData.getAppId(),
                                Integer.valueOf(stubData.getVersionCode()),
                                stubData.getVersionName(),
                                stubData.getProductId(),
                                stubData.getProductName(),
                                stubData.getContentSize(),
                                System.currentTimeMillis()
                        );

                        Log.d(TAG, "Resolved the latest version from galaxy apps: " + latestAppVersion);
                    }
                } catch (InterruptedIOException interrupted) {
                    Log.e(TAG, "Interrupted while getting the latest version; will retry later", interrupted);
                    throw new CancellationException("Interrupted");
                } catch (UnknownHostException e) {
                    Log.e(TAG, "Failed to get the latest version from galaxy apps; will retry later", e);
                    lastCheckFailed = true;
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to get the latest version from galaxy apps", e);
                }

                if (latestAppVersion == null) {
                    Log.e(TAG, "Couldn't find matching application " + packageName + " from galaxy apps");
                    // The fallback copies the installed version, with empty product fields and a
                    // size of "0", so "latest" equals "installed" and no update appears to be
                    // needed. For a package that is not found, this is code 0 and name "INVALID".
                    latestAppVersion = new LatestAppVersion(
                            currentVersion.getPackageName(),
                            currentVersion.getVersionCode(),
                            currentVersion.getVersionName(),
                            "",
                            "",
                            "0",
                            lastCheckFailed ? 0L : System.currentTimeMillis()
                    );
                }

                Log.d(TAG, "Resolved the latest version for " + packageName + ": " + latestAppVersion.getVersionName() + "(" + latestAppVersion.getVersionCode() + ")");
                String latestAppVersionJson = latestAppVersion.toJson();
                // `apply()` writes to disk asynchronously; the in-memory value is visible to later
                // reads immediately.
                pref.edit().putString(getKeyForLatestAppVersion(packageName), latestAppVersionJson).apply();

            } else {
                Log.d(TAG, "The cache for the latest version of " + packageName + " is not outdated: " + latestAppVersion);
            }

            return latestAppVersion;

        }
    }

    @Override
    public void invalidateCachedLatestAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }

        String key = getKeyForLatestAppVersion(packageName);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String existingValue = pref.getString(key, null);
        // Writing null to a `SharedPreferences` key removes it, so the next `getLatestAppVersion`
        // call finds no cache and fetches again.
        if (existingValue != null) {
            // Remove only if the version cache exists
            pref.edit().putString(key, null).apply();
            Log.d(TAG, "Removed the latest version cache for " + packageName);
        }
    }

    /**
     * Returns whether the cache is outdated, i.e. it was fetched on a day other than today.
     * @param fetchedTimestamp timestamp when the cache is fetched
     * @return whether it's outdated
     */
    private static boolean isCacheOutdated(long fetchedTimestamp) {
        boolean cacheOutdated;

        // Timestamp 0 is the marker written after a host lookup failure, so such entries are
        // always refetched.
        if (fetchedTimestamp == 0L) {
            cacheOutdated = true;
        } else {
            LocalDate fetchedDate = Instant.ofEpochMilli(fetchedTimestamp).atZone(ZoneId.systemDefault()).toLocalDate();
            // The comparison uses local calendar dates, not elapsed time. A fetch at 23:59 is
            // stale at 00:01 the next day, while a fetch at 00:01 is fresh until midnight. A fetch
            // date later than today, for example after the clock was set back, gives a nonzero
            // period and also counts as stale.
            cacheOutdated = !Period.between(fetchedDate, LocalDate.now()).isZero();
        }

        return cacheOutdated;
    }

    @NonNull
    private AppVersion resolveInstalledAppVersion(Context context, String packageName) {
        // Serializes the read-compare-write of the current and previous slots, so two threads
        // cannot both see the same change and shift the records twice.
        synchronized (installedAppVersionLock) {
            // As in `getLatestAppVersion`, an interrupt is consumed and turned into a
            // `CancellationException`.
            if (Thread.interrupted()) {
                throw new CancellationException("Interrupted");
            }

            try {
                Log.d(TAG, "Resolving installed app version for " + packageName);
                Pair<Integer, String> versionCodeAndName = InstalledAppVersionHelper.getVersionCodeAndName(context, packageName);
                AppVersion currentVersion = new AppVersion(packageName, versionCodeAndName.first, versionCodeAndName.second);

                // Check if the version has been changed: update the previous app version
                SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                String savedVersionJson = pref.getString(getKeyForCurrentInstalledAppVersion(packageName), null);
                AppVersion savedVersion = null;
                if (savedVersionJson != null) {
                    savedVersion = AppVersion.fromJson(savedVersionJson);
                    Log.d(TAG, "The last installed version of " + packageName + " was " + savedVersion.getVersionName() + "(" + savedVersion.getVersionCode() + ")");
                }

                // Runs on a fresh install and whenever the stored record differs. For example,
                // with stored code 5 and installed code 6, current becomes 6 and previous becomes
                // 5. A later call that finds 6 again writes nothing, so previous stays 5.
                if (!currentVersion.equals(savedVersion)) {
                    if (savedVersion != null) {
                        Log.d(TAG, "The version has been changed: updating previous installed app version");
                        Log.d(TAG, "The last installed app version: " + savedVersion.getVersionName() + "(" + savedVersion.getVersionCode() + ")");
                        Log.d(TAG, "Installed app version: " + currentVersion.getVersionName() + "(" + currentVersion.getVersionCode() + ")");

                    } else {
                        Log.d(TAG, "This is fresh install: " + currentVersion.getVersionName() + "(" + currentVersion.getVersionCode() + ")");
                    }

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getKeyForCurrentInstalledAppVersion(packageName), currentVersion.toJson());
                    // On a fresh install the null value removes the previous-version key rather
                    // than storing a value.
                    editor.putString(getKeyForPreviousInstalledAppVersion(packageName), savedVersion != null ? savedVersion.toJson() : null);
                    editor.apply();
                }

                return currentVersion;

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Couldn't find package named " + packageName, e);

                // Fall back to a placeholder version with version code 0
                return new AppVersion(packageName, 0, "INVALID");
            }

        }
    }

    /**
     * Returns the SharedPreferences key for the previous version of the given package
     * @return the SharedPreferences key
     */
    private static String getKeyForPreviousInstalledAppVersion(String packageName) {
        return String.format(PREF_KEY_PREVIOUS_APP_VERSION_PATTERN, packageName);
    }

    /**
     * Returns the SharedPreferences key for the current version of the given package
     * @return the SharedPreferences key
     */
    private static String getKeyForCurrentInstalledAppVersion(String packageName) {
        return String.format(PREF_KEY_CURRENT_APP_VERSION_PATTERN, packageName);
    }

    /**
     * Returns the SharedPreferences key for the latest version of the given package.
     * @return the SharedPreferences key
     */
    private static String getKeyForLatestAppVersion(String packageName) {
        // Keys for the three slots differ only by prefix, so each package uses up to three entries
        // in the same preferences file.
        return String.format(PREF_KEY_LATEST_APP_VERSION_PATTERN, packageName);
    }
}
