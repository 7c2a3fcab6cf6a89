/*
 * A generic view contract through which a view is handed its presenter of type PresenterType.
 */
package com.samsung.android.scan3d.util.mvp.base.contract;

public interface BaseView<PresenterType> {
    void setPresenter(PresenterType presenter);
}
