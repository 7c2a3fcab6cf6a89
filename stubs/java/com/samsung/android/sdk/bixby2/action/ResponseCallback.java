package com.samsung.android.sdk.bixby2.action;

/** Stands in for the assistant SDK's reply channel: the handler answers an action through it. */
public interface ResponseCallback {
    void onComplete(String responseJson);
}
