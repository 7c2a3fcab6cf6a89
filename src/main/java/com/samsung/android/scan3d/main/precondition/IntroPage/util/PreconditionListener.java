/*
 * Callbacks a precondition page uses to switch pages, finish with a result code, start an activity
 * for a result, or run the default back handling.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.util;

import android.content.Intent;

public interface PreconditionListener {

    void changePage(int page);
    void onFinish(int resultCode);
    void startActivityResult(Intent intent, int requestCode);
    void callSuperBackPressed();
}
