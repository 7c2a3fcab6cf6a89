package com.samsung.android.sdk.bixby2.state;

/** Stands in for the assistant SDK's state handler: keeps the callback of the screen that registered last. */
public class StateHandler {
    public interface Callback {
        String onAppStateRequested();
    }

    private Callback callback;

    public void updateStateChange(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
