/*
 * Pairs the view and presenter roles for the update-required popup; neither adds methods beyond
 * its base contract.
 */
package com.samsung.android.scan3d.main.update.contract;

import com.samsung.android.scan3d.util.mvp.base.contract.BasePresenter;
import com.samsung.android.scan3d.util.mvp.base.contract.BaseView;

public interface AppUpdateRequiredPopupContract {

    interface View extends BaseView<AppUpdateRequiredPopupContract.Presenter> {}

    interface Presenter extends BasePresenter {}

}
