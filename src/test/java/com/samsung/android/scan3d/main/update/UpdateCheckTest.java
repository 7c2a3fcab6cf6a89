/*
 * Checks the store update check against StubStoreServer, which is started before and stopped after
 * each test. updateRequired calls AppVersionInteractorImpl directly with caching off and blocks on
 * the result. runChecker drives UpdateCheckerActivity by pumping the main looper until the
 * activity finishes or shows a dialog. The version code given to the server decides which part of
 * the version looks newer.
 */
package com.samsung.android.scan3d.main.update;

import android.app.Activity;
import android.app.Dialog;

import com.samsung.android.scan3d.main.update.interactor.AppVersionInteractor;
import com.samsung.android.scan3d.main.update.interactor.AppVersionInteractorImpl;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepositoryImpl;
import com.samsung.android.scan3d.main.update.ui.UpdateCheckerActivity;
import com.samsung.android.scan3d.main.update.util.stub.StubStoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void startStore() throws Exception {
        StubStoreServer.start();
    }

    @After
    public void stopStore() {
        // This runs after every test, even when an assertion failed, so no server outlives its
        // test.
        StubStoreServer.stop();
    }

    private static boolean updateRequired() {
        // The test changes the server's version code between calls and expects each change to
        // count, so DoNotUseCache is needed.
        return new AppVersionInteractorImpl(AppVersionRepositoryImpl.getInstance(RuntimeEnvironment.getApplication()))
                .isThereAnyUpdatesRequired(AppVersionInteractor.CachePolicy.DoNotUseCache).blockingGet();
    }

    @Test
    public void updateIsRequiredOnlyByTheStandardVersionRules() {
        // With the server's starting version code, no update is required.
        assertFalse(updateRequired());
        StubStoreServer.setVersionCode(100100000); // patch 00 -> 01: not required
        assertFalse(updateRequired());
        StubStoreServer.setVersionCode(102000000); // patch 00 -> 20: required
        assertTrue(updateRequired());
        StubStoreServer.setVersionCode(110000000); // minor
        assertTrue(updateRequired());
        StubStoreServer.stop();
        // With the server stopped, the check must still complete with false. An error from the
        // check would make blockingGet throw instead.
        assertFalse(updateRequired());
    }

    @Test
    public void checkerScreenFinishesWithoutUpdateAndAsksWithOne() throws Exception {
        Activity checker = runChecker();
        // With no update, the checker finishes straight away with RESULT_OK.
        assertTrue(checker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());

        // After a minor-version change, the checker must show a dialog and stay open.
        StubStoreServer.setVersionCode(110000000);
        checker = runChecker();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != null && popup.isShowing());
        assertFalse(checker.isFinishing());
    }

    private static Activity runChecker() throws Exception {
        // Dialogs shown by earlier runs are counted first, so only a dialog from this run ends the
        // wait.
        int before = ShadowDialog.getShownDialogs().size();
        Activity checker = Robolectric.buildActivity(UpdateCheckerActivity.class).setup().get();
        // This polls up to 100 times at 100 ms, about 10 seconds in all. The sleep gives the
        // server time to answer, and idle then runs what was posted to the main looper. If neither
        // outcome comes in time, the activity is returned as it is and the caller's assertions
        // fail.
        for (int i = 0; i < 100 && !checker.isFinishing() && ShadowDialog.getShownDialogs().size() == before; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        return checker;
    }
}
