/*
 * End-to-end Robolectric tests of the scan screen, driven through its views and its guide text.
 * start() launches from the launcher and waits for the ready guide, scan() taps the shutter and
 * waits for the scanning guide, and done() taps Done and waits for the export progress. The engine
 * is a shadow reached through the GL view's renderer field: tests set its drawResult or read its
 * sceneType, then poll the guide with await until the screen reacts. Other checks read the model
 * file under the files dir, the tutorial dialog fragment and the started intents. The static
 * helpers are package-visible, and PreconditionTest uses them.
 */
package com.samsung.android.scan3d.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.viewer.Scan3DViewerActivity;
import com.samsung.android.scan3d.host.Start;
import com.samsung.android.scan3d.main.arscan.scaninterface.PreferenceHelper;
import com.samsung.android.scan3d.main.help.HelpTipsActivity;
import com.samsung.android.scan3d.main.setting.AboutActivity;
import com.samsung.android.scan3d.shadows.ShadowArcDepthCam3DModeling_Render;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.samsung.android.scan3d.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {

    @Test
    public void shutterScansAndDoneMakesTheModelFiles() throws Exception {
        Scan3DActivity activity = start();
        scan(activity);
        done(activity);
        // The progress bar must move before the all-done guide appears; both are polled because
        // the screen updates them over time.
        await(() -> ((ProgressBar) activity.findViewById(R.id.scan_horizontal_progress_bar)).getProgress() > 0);
        awaitGuide(activity, R.string.all_done);
        // Each of the three model files must hold some bytes; a missing file reports length 0 and
        // fails too.
        for (String ext : new String[] {".gltf", ".bin", ".texture"}) {
            assertTrue(ext, new File(activity.getFilesDir(), "Scan3D/DefaultModel" + ext).length() > 0);
        }
        // The first mesh of the glTF carries an extension object whose Model field must read
        // Object after a default scan.
        JSONObject fields = new JSONObject(new String(Files.readAllBytes(model(activity).toPath())))
                .getJSONArray("meshes").getJSONObject(0).getJSONObject("extensions").getJSONObject("Arc3DTech");
        assertEquals("Object", fields.getString("Model"));
        // After the export the screen opens the viewer and marks the intent as started by the scan
        // view.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Scan3DViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("STARTED_BY_SCANVIEW", false));
    }

    @Test
    public void carouselSwitchesTheSceneTypeKeepsItAndShowsItsTutorial() throws Exception {
        Scan3DActivity activity = start();
        // The engine starts with scene type 1 while the object tutorial shows; tapping item 1
        // switches it to 0 and brings up the people tutorial.
        assertEquals(1, engine(activity).sceneType);
        confirmTutorial(activity, R.string.scan_tutorial_objects);
        item(activity, 1).performClick();
        await(() -> engine(activity).sceneType == 0);
        awaitGuide(activity, R.string.ready_to_scan);
        confirmTutorial(activity, R.string.scan_tutorial_people);

        // A second start still has scene type 0, so the choice outlives the activity, and item 1,
        // the person entry, now announces itself as the start-scan button.
        Scan3DActivity next = start();
        assertEquals(0, engine(next).sceneType);
        assertEquals(next.getString(R.string.voice_assistant_start_scan) + ", " + next.getString(R.string.button),
                item(next, 1).getContentDescription().toString());
    }

    @Test
    public void cancelReturnsToThePreviewAndCancelsTheModel() throws Exception {
        Scan3DActivity activity = start();
        scan(activity);
        // Cancel during scanning returns to the ready guide; the second round cancels after Done,
        // and that must also leave no model file.
        activity.findViewById(R.id.scan_cancel_button).performClick();
        awaitGuide(activity, R.string.ready_to_scan);

        scan(activity);
        done(activity);
        activity.findViewById(R.id.scan_export_cancel_button).performClick();
        awaitGuide(activity, R.string.ready_to_scan);
        assertFalse(model(activity).exists());
    }

    @Test
    public void engineMessagesShowTheirTextsAndTrackingLostEndsTheScan() throws Exception {
        Scan3DActivity activity = start();
        ShadowArcDepthCam3DModeling_Render engine = engine(activity);
        // Each pair is a drawResult code set on the engine and the guide text the preview must
        // then show; the last code, 0, brings back the ready guide.
        int[][] preview = {{4112, R.string.move_farther_away}, {4113, R.string.move_closer}, {0, R.string.ready_to_scan}};
        for (int[] message : preview) {
            engine.drawResult = message[0];
            awaitGuide(activity, message[1]);
        }
        scan(activity);
        // During scanning, other codes produce the same distance texts plus the slow-down text.
        int[][] scanning = {{4099, R.string.move_farther_away}, {4100, R.string.move_closer}, {4102, R.string.slow_down}};
        for (int[] message : scanning) {
            engine.drawResult = message[0];
            awaitGuide(activity, message[1]);
        }
        engine.drawResult = 4103;
        // This code ends the scan with a two-line failure guide whose two strings are joined by a
        // newline.
        String failed = activity.getString(R.string.couldnt_make_model) + "\n" + activity.getString(R.string.error_popup_export_something_wrong_model);
        await(() -> guide(activity).equals(failed));
        // With drawResult back at 0, back leaves the failure state for the ready preview without
        // finishing, and no model file remains.
        engine.drawResult = 0;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        awaitGuide(activity, R.string.ready_to_scan);
        assertFalse(model(activity).exists());
    }

    @Test
    public void backIdleTimeAndCameraErrorBehaveAsTheScreenSays() throws Exception {
        Scan3DActivity activity = start();
        scan(activity);
        // Back during scanning and back during export each return to the preview; only back from
        // the preview finishes the activity.
        activity.onBackPressed();
        awaitGuide(activity, R.string.ready_to_scan);
        scan(activity);
        done(activity);
        activity.onBackPressed();
        awaitGuide(activity, R.string.ready_to_scan);
        assertFalse(activity.isFinishing());
        assertFalse(model(activity).exists());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        Scan3DActivity idle = start();
        // A touch after 100 s must restart the idle count, so another 100 s does not finish the
        // screen while 25 s more does; the limit lies above 100 s and at most 125 s from the
        // touch.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(100));
        idle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertFalse(idle.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(idle.isFinishing());

        Scan3DActivity failed = start();
        // Camera error 2 shows the tof_camera_error_message toast and closes the screen.
        failed.thisIsCameraError(2);
        assertEquals(failed.getString(R.string.tof_camera_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void moreMenuOpensHelpAboutAndContactUs() throws Exception {
        installMembersApp();
        Scan3DActivity activity = start();
        int[] items = {R.id.menu_help, R.id.menu_aboutpage, R.id.menu_contactus};
        String[] opened = {HelpTipsActivity.class.getName(), AboutActivity.class.getName(), "com.samsung.android.voc"};
        for (int i = 0; i < items.length; i++) {
            choose(activity, items[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // For contact-us the intent names a package rather than a component, so the check
            // falls back to getPackage.
            assertEquals(opened[i], started.getComponent() != null ? started.getComponent().getClassName() : started.getPackage());
        }
    }

    @Test
    public void shutterWaitsUntilReadyAndVolumeKeysStartAndFinishTheScan() throws Exception {
        Scan3DActivity activity = start();
        // While the engine reports 4116 the guide asks for a subject; neither the shutter tap nor
        // volume up starts a scan, yet onKeyDown returns true, so the key is consumed.
        engine(activity).drawResult = 4116;
        awaitGuide(activity, R.string.no_subject_found);
        item(activity, 0).performClick();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Done must not appear, which shows that no scan began.
        assertFalse(within(() -> activity.findViewById(R.id.scan_done_button).isShown()));

        engine(activity).drawResult = 0;
        awaitGuide(activity, R.string.ready_to_scan);
        // Once the screen is ready, the first volume-down starts scanning (Done shows) and the
        // second finishes it (the export progress shows).
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> activity.findViewById(R.id.scan_done_button).isShown());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> activity.findViewById(R.id.scan_export_progress).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tutorialShowsUntilConfirmedThreeTimes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two decrements stand for two earlier confirmations; cancelling does not count, so the
        // next start shows the tutorial again, and after the third confirmation later starts show
        // none.
        PreferenceHelper.decreaseObjectTutorialPreference(app);
        PreferenceHelper.decreaseObjectTutorialPreference(app);
        tutorial(start()).getDialog().cancel();
        // Idling runs the work that the cancel queued before the next start.
        shadowOf(getMainLooper()).idle();
        confirmTutorial(start(), R.string.scan_tutorial_objects);
        assertNull(tutorial(start()));
    }

    @Test
    public void cameraErrorDuringACallAsksBeforeClosingOtherwiseTheScreenCloses() throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
        Scan3DActivity call = start();
        call.thisIsCameraError(1);
        assertEquals(call.getString(R.string.preview_error_message_fail_to_open_camera_title), shadowOf(dialog()).getTitle().toString());
        assertFalse(call.isFinishing());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(call.isFinishing());

        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        Scan3DActivity activity = start();
        activity.thisIsCameraError(1);
        assertEquals(activity.getString(R.string.preview_error_message_fail_to_open_camera).replace("%s", activity.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // ---- helpers ----

    /** Starts the app from its launcher as a user who allows the permissions; waits until it is ready to scan. */
    static Scan3DActivity start() throws Exception {
        Scan3DActivity activity = (Scan3DActivity) Start.run(Start.launchIntent());
        // Waiting for the ready guide makes every test begin from the idle preview.
        awaitGuide(activity, R.string.ready_to_scan);
        return activity;
    }

    static void awaitGuide(Activity activity, int text) throws InterruptedException {
        // The text is compared, not the id, so a joined guide such as the failure text needs its
        // own await.
        await(() -> guide(activity).equals(activity.getString(text)));
    }

    static String guide(Activity activity) {
        return ((TextView) activity.findViewById(R.id.scan_guide_text)).getText().toString();
    }

    /** Taps the centred carousel item (the shutter) and waits for the scan to run. */
    static void scan(Activity activity) throws InterruptedException {
        item(activity, 0).performClick();
        awaitGuide(activity, R.string.circle_around_subject);
    }

    /** Taps Done and waits for the model to be in the making. */
    static void done(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.scan_done_button).performClick();
        await(() -> activity.findViewById(R.id.scan_export_progress).getVisibility() == View.VISIBLE);
    }

    static File model(Activity activity) {
        return new File(activity.getFilesDir(), "Scan3D/DefaultModel.gltf");
    }

    /** The carousel item at the position (0 object, 1 person). */
    static View item(Activity activity, int position) {
        RecyclerView carousel = activity.findViewById(R.id.scan_mode_snap_recycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // this line then throws.
        return carousel.findViewHolderForAdapterPosition(position).itemView;
    }

    static DialogFragment tutorial(Scan3DActivity activity) {
        // Returns null when no tutorial fragment is attached, which
        // tutorialShowsUntilConfirmedThreeTimes relies on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tutorialFragment");
    }

    /** Confirms the tutorial showing, after checking its title. */
    static void confirmTutorial(Scan3DActivity activity, int title) {
        AlertDialog dialog = (AlertDialog) tutorial(activity).getDialog();
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click queued, so the next step sees its effects.
        shadowOf(getMainLooper()).idle();
    }

    static ShadowArcDepthCam3DModeling_Render engine(Activity activity) {
        View glView = ((ViewGroup) activity.findViewById(R.id.scan_previewlayout)).getChildAt(0);
        // The GL view keeps the renderer in mArcRenderer; its shadow exposes the drawResult and
        // sceneType that tests write and read.
        return Shadow.extract(ReflectionHelpers.getField(glView, "mArcRenderer"));
    }
}
