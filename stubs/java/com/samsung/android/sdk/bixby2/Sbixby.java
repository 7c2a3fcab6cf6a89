package com.samsung.android.sdk.bixby2;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.bixby2.action.ActionHandler;
import com.samsung.android.sdk.bixby2.action.ResponseCallback;
import com.samsung.android.sdk.bixby2.state.StateHandler;

/**
 * Stands in for the assistant SDK's entry point. The app registers its ActionHandler with
 * setActionHandler; executeAction and requestAppState play the assistant's part (the start or a
 * test hands an action to the handler, or asks the state of the screen that registered last).
 */
public class Sbixby {
    private static final StateHandler STATE_HANDLER = new StateHandler();
    private static ActionHandler actionHandler;

    public static StateHandler getStateHandler() {
        return STATE_HANDLER;
    }

    public static void setActionHandler(ActionHandler handler) {
        actionHandler = handler;
    }

    /** Returns false when no handler is registered. */
    public static boolean executeAction(Context context, String actionName, Bundle params, ResponseCallback callback) {
        if (actionHandler == null) return false;
        actionHandler.executeAction(context, actionName, params, callback);
        return true;
    }

    /** Null when no screen has registered a state callback. */
    public static String requestAppState() {
        StateHandler.Callback callback = STATE_HANDLER.getCallback();
        return callback == null ? null : callback.onAppStateRequested();
    }
}
