/*
 * Defines the roles for the update check screen. The presenter receives the popup's button clicks,
 * and the view can relaunch its caller, show the required-update popup or the failure toast, and
 * finish.
 */
package com.samsung.android.scan3d.main.update.contract;

import com.samsung.android.scan3d.util.mvp.base.contract.BasePresenter;
import com.samsung.android.scan3d.util.mvp.base.contract.BaseView;

import java.util.ArrayList;

public interface UpdateCheckerContract {

    interface View extends BaseView<UpdateCheckerContract.Presenter> {

        void launchCallerActivity();

        void showAppUpdateRequiredPopup(ArrayList<String> upgradeRequiredPackageList);

        void showUpdateCheckFailureToast();

        void finish();
    }

    interface Presenter extends BasePresenter {

        void onClickUpdateButtonAtPopup();

        void onClickCancelButtonAtPopup();

    }

}
