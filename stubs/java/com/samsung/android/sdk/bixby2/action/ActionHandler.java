package com.samsung.android.sdk.bixby2.action;

import android.content.Context;
import android.os.Bundle;

/** Stands in for the assistant SDK's action handler that an app extends. */
public abstract class ActionHandler {
    public abstract void executeAction(Context context, String actionName, Bundle params, ResponseCallback callback);
}
