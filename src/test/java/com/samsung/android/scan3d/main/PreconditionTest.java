/*
 * Robolectric tests for the permission gate that stands before the scan screen. Launching
 * Scan3DActivity without the permissions finishes it and starts PreConditionCheckActivity. A
 * refusal, an interrupted request or the settings dialog then decides whether the scan screen is
 * ever reached. The helpers run in order: gate() launches the scan screen and builds the gate from
 * the intent it started, and refuse() answers the gate's last permission request with denials.
 * startedInApp() drains the started-activity queue and skips intents that have no component. The
 * settings-dialog tests press the dialog's buttons on a second gate that is launched after a
 * refusal.
 */
package com.samsung.android.scan3d.main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.TestApp;
import com.samsung.android.scan3d.host.Start;
import com.samsung.android.scan3d.main.arscan.camera.ScanGLView;
import com.samsung.android.scan3d.main.precondition.IntroPage.permission.PermissionUtil;
import com.samsung.android.scan3d.main.precondition.PreConditionCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreconditionTest {

    @Test
    public void firstStartAsksForThePermissionsThenShowsTheScanScreen() throws Exception {
        TestApp.installMembersApp();
        // ScanScreenTest.start takes the launcher path as a user who allows the permissions and
        // then waits for the ready guide, so every required permission must be granted by the time
        // it returns.
        Scan3DActivity activity = ScanScreenTest.start();
        for (String permission : PermissionUtil.getRequiredPermissions()) {
            assertEquals(permission, PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(permission));
        }
        // The first child of the preview layout must be the GL view, which shows the scan screen
        // is up rather than the gate.
        assertTrue(((ViewGroup) activity.findViewById(R.id.scan_previewlayout)).getChildAt(0) instanceof ScanGLView);
        assertTrue(activity.findViewById(R.id.button_setting).isShown());
        Menu more = TestApp.more(activity);
        for (int item : new int[] {R.id.menu_help, R.id.menu_contactus, R.id.menu_aboutpage}) {
            assertTrue(more.findItem(item).isVisible());
        }
        // Carousel items announce their text followed by ", " and the button word; item 0 is the
        // shutter and item 1 switches to person scanning.
        String button = ", " + activity.getString(R.string.button);
        assertEquals(activity.getString(R.string.voice_assistant_start_scan) + button, ScanScreenTest.item(activity, 0).getContentDescription());
        assertEquals(activity.getString(R.string.voice_assistant_scan_switch_to_person_scanning) + button, ScanScreenTest.item(activity, 1).getContentDescription());
        assertEquals(activity.getString(R.string.ready_to_scan), ScanScreenTest.guide(activity));
    }

    @Test
    public void refusedPermissionsLeadToTheSettingsPageNotTheScanScreen() throws Exception {
        // After one refusal the gate has finished without starting any screen of the app, and
        // launching again yields a fresh gate.
        refuse(gate());
        PreConditionCheckActivity again = gate();
        // On the second gate, the dialog's positive button leads to the system app-details page
        // for this package and finishes the gate.
        TestApp.dialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + again.getPackageName()), settings.getData());
        assertTrue(again.isFinishing());
        // The settings intent was consumed above, so null here means nothing with a component was
        // started after it.
        assertNull(startedInApp(again));
    }

    @Test
    public void anInterruptedPermissionRequestDoesNotOpenTheScanScreen() {
        PreConditionCheckActivity gate = gate();
        // Empty permission and result arrays model an interrupted request, and the gate must not
        // treat that as a grant.
        gate.onRequestPermissionsResult(shadowOf(gate).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertNull(startedInApp(gate));
    }

    @Test
    public void grantedPermissionsSkipTheGate() {
        // With the permissions already allowed, the scan screen stays open and starts nothing of
        // the app.
        TestApp.allowPermissions();
        Scan3DActivity scan = Robolectric.buildActivity(Scan3DActivity.class, Start.launchIntent()).setup().get();
        assertFalse(scan.isFinishing());
        assertNull(startedInApp(scan));
    }

    @Test
    public void settingsDialogStaysWhileTheScreenIsPinnedAndCancelLeaves() {
        refuse(gate());
        PreConditionCheckActivity again = gate();
        // The shadow of the activity manager lets the test switch the lock-task state under the
        // gate.
        ShadowActivityManager manager = Shadow.extract(again.getSystemService(Context.ACTIVITY_SERVICE));
        // While the screen is pinned, the positive button must not end the gate: the dialog stays
        // showing and the activity stays open.
        manager.setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
        TestApp.dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestApp.dialog().isShowing());
        assertFalse(again.isFinishing());
        // Once unpinned, the negative button finishes the gate and starts no activity at all, not
        // even settings.
        manager.setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_NONE);
        TestApp.dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Answers the gate's permission request as a user who refuses. */
    private static void refuse(PreConditionCheckActivity gate) {
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        // A new int array starts as zeros, which equal PERMISSION_GRANTED, so every entry is
        // filled with PERMISSION_DENIED.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertTrue(gate.isFinishing());
        assertNull(startedInApp(gate));
    }

    /** Launches the app as its launcher does; returns the gate it is sent to. */
    private static PreConditionCheckActivity gate() {
        Scan3DActivity scan = Robolectric.buildActivity(Scan3DActivity.class, Start.launchIntent()).setup().get();
        // Without permissions the scan screen finishes itself right after setup, and the first
        // in-app intent it started is the gate's.
        assertTrue(scan.isFinishing());
        Intent gate = startedInApp(scan);
        return Robolectric.buildActivity(PreConditionCheckActivity.class, gate).setup().get();
    }

    /** The next activity of this app the activity started, skipping the system's permission dialog. */
    private static Intent startedInApp(android.app.Activity activity) {
        // Each call consumes intents from the shadow's queue, so the next call sees only what is
        // left; null means the queue ran out.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }
}
