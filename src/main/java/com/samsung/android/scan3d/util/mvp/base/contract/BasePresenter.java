/*
 * Declares the two calls, subscribe and unsubscribe, that every presenter implements.
 */
package com.samsung.android.scan3d.util.mvp.base.contract;

public interface BasePresenter {
    void subscribe();
    void unsubscribe();
}
