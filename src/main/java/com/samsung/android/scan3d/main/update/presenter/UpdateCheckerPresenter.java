/*
 * Runs a one-off update check when subscribed and drives the view from its answer. The
 * interactor's uncached update query and a two-second sleep both run on the IO scheduler and are
 * zipped, so the answer reaches the main thread no sooner than two seconds after subscribing. If
 * an update is needed, the view is asked to show a popup built from the cached latest versions.
 * Otherwise a compatibility check either launches the caller activity or shows a failure toast and
 * finishes. Errors also show the toast and finish, and `resultReceived` stops a later `subscribe`
 * from repeating a check that already succeeded.
 */
package com.samsung.android.scan3d.main.update.presenter;

import android.util.Log;

import com.samsung.android.scan3d.main.update.contract.UpdateCheckerContract;
import com.samsung.android.scan3d.main.update.interactor.AppVersionInteractor;
import com.samsung.android.scan3d.main.update.interactor.AppVersionInteractorImpl;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepository;
import com.samsung.android.scan3d.main.update.util.stub.StubHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UpdateCheckerPresenter implements UpdateCheckerContract.Presenter {
    private static final String TAG = "UpdateCheckerPresenter";
    private static final long WAIT_MILLISECONDS = 2000L;

    private final UpdateCheckerContract.View view;
    private final AppVersionRepository appVersionRepository;
    private final AppVersionInteractor interactor;

    private final CompositeDisposable allSubscriptions;
    /**
     * Set only in `onSuccess`, so after an error a later `subscribe` runs the whole check again.
     */
    private boolean resultReceived;

    public UpdateCheckerPresenter(UpdateCheckerContract.View view, AppVersionRepository appVersionRepository) {
        this.view = view;
        this.appVersionRepository = appVersionRepository;
        this.allSubscriptions = new CompositeDisposable();

        interactor = new AppVersionInteractorImpl(appVersionRepository);
    }

    @Override
    public void subscribe() {
        if (!resultReceived) {
            // Wait at least a certain amount of time alongside the update check
            Single<Boolean> waitSingle = Single.create(emitter -> {
                try {
                    Thread.sleep(WAIT_MILLISECONDS);
                    emitter.onSuccess(true);
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            });

            // `zip` emits only after both sources succeed, so the delay is the longer of the two:
            // a 500 ms check yields a result at about 2000 ms, and a 3000 ms check at about 3000
            // ms. If either source fails, the whole `Single` fails.
            Single<Boolean> resultSingle = Single.zip(
                    interactor.isThereAnyUpdatesRequired(AppVersionInteractor.CachePolicy.DoNotUseCache).subscribeOn(Schedulers.io()),
                    waitSingle.subscribeOn(Schedulers.io()),
                    (updateRequired, waited) -> updateRequired && waited
            );

            final UpdateCheckerPresenter presenter = this;
            Disposable resultSubscription = resultSingle
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            presenter::onSuccess,
                            presenter::onError
                    );

            // Held in the composite so that `unsubscribe` can cancel both the pending check and
            // the sleep.
            allSubscriptions.add(resultSubscription);
        }
    }

    @Override
    public void unsubscribe() {
        // `clear` disposes the held subscriptions but leaves the composite usable, so a later
        // `subscribe` can add a new one.
        allSubscriptions.clear();
    }

    @Override
    public void onClickUpdateButtonAtPopup() {
        Log.d(TAG, "onClickUpdateButtonAtPopup");
        // Both popup buttons only finish the view; no other action is taken here.
        view.finish();
    }

    @Override
    public void onClickCancelButtonAtPopup() {
        Log.d(TAG, "onClickCancelButtonAtPopup");
        view.finish();
    }

    /**
     * Handles successful result from the interactor's {@link AppVersionInteractor#isThereAnyUpdatesRequired(AppVersionInteractor.CachePolicy)}.
     * @param updateRequired is any update required?
     */
    private void onSuccess(boolean updateRequired) {
        // Marked before branching, so even the "incompatible apps" path counts as a received
        // result and is not retried on the next `subscribe`.
        resultReceived = true;
        if (updateRequired) {
            Log.i(TAG, "onSuccess: Update required. Showing popup");
            // Blocks the main thread until the cached latest versions are read.
            List latestAppVersions = interactor.getCachedLatestAppVersions().blockingGet();
            ArrayList<String> appVersionStrings = StubHelper.getAppStringForGalaxyAppsDeepLink(latestAppVersions);
            view.showAppUpdateRequiredPopup(appVersionStrings);
        } else {
            Log.i(TAG, "onSuccess: No update required");

            // Also blocking on the main thread; an error thrown here is routed to onError.
            boolean allAppsCompatible;
            // `blockingGet` surfaces the `Single`'s failure as an unchecked exception, which is
            // why only `RuntimeException` is caught.
            try {
                allAppsCompatible = interactor.areAllAppsCompatible().blockingGet();
            } catch (RuntimeException e) {
                onError(e);
                return;
            }
            if (allAppsCompatible) {
                Log.d(TAG, "Launching the caller activity");
                view.launchCallerActivity();
            } else {
                Log.d(TAG, "There're some incompatible apps; finishing activity");
                view.showUpdateCheckFailureToast();
                view.finish();
            }
        }
    }

    /**
     * Handles error from the interactor's {@link AppVersionInteractor#isThereAnyUpdatesRequired(AppVersionInteractor.CachePolicy)}.
     * @param error the thrown error
     */
    private void onError(Throwable error) {
        // Reached for failures of the zipped check and of the compatibility query. It leaves
        // `resultReceived` false.
        Log.e(TAG, "Failed to query isThereAnyUpdatesRequired", error);
        view.showUpdateCheckFailureToast();
        view.finish();
    }
}
