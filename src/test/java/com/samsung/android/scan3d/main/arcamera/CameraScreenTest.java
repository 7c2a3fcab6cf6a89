/*
 * Robolectric tests of the AR camera screen opened from the viewer, run with native graphics so
 * the GL surface and bitmaps really draw. Each test begins from the @Before state: external
 * storage is rooted above QuickViewUtil.mediaSavePath with the save folder emptied, permissions
 * are allowed, photo mode is saved, SharedPreferenceUtil.count is reset and help is off. start()
 * builds the activity, and settle() pumps the main looper, the GL queue and the fragment's camera
 * thread. frame() renders once, and animate() draws the shutter buttons while time advances so
 * that their animations run. Tests then read the state through reflection: the camera helper, the
 * shown mesh, the sound pools and the saved files.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraDevice;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;
import com.arcsoft.libarcrecording.arcrecoder.ArcRecording;
import com.samsung.android.scan3d.ModelFiles;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.precondition.PreConditionCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.samsung.android.scan3d.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowAndReset() {
        // QuickViewUtil.mediaSavePath was fixed under the storage of the first test in this JVM that
        // read it: the storage follows it here, and the folder starts empty.
        ShadowEnvironment.setExternalStorageDirectory(new File(QuickViewUtil.mediaSavePath).getParentFile().getParentFile().toPath());
        // Files left by an earlier test are deleted so that saved().length counts only this test's
        // output.
        for (String old : saved()) {
            new File(QuickViewUtil.mediaSavePath, old).delete();
        }
        allowPermissions();
        CameraFragment.saveModeType(CameraFragment.ModeType.PHOTO.ordinal());
        // The static count survives between tests in the same JVM, so each test resets it to 0.
        ReflectionHelpers.setStaticField(SharedPreferenceUtil.class, "count", 0);
        // Help is off by default because the help screen hides the controls and holds back the
        // shutter.
        help(false);
    }

    private void help(boolean needed) {
        // commit writes synchronously, so the next activity start reads the new flag.
        app.getSharedPreferences("Scan3DCameraPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("need_to_show_help_screen", needed).commit();
    }

    private static void storage(int freeMegabytes) {
        // ShadowStatFs uses 4096-byte blocks, so 256 blocks make 1 MiB; storage(400) gives 102400
        // free and available blocks out of a total twice that.
        int blocks = freeMegabytes * 256;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    /** The intent of a screen's capture button, as the viewer has. */
    private static Intent fromViewer(int modelId) {
        // startedBy captures the intent that startCameraActivity builds for the model id; tests
        // that need no model pass -1.
        return startedBy(viewer -> Scan3DCameraActivity.startCameraActivity(viewer, modelId));
    }

    private static Scan3DCameraActivity startFromViewer(int modelId) {
        return start(fromViewer(modelId));
    }

    private static Scan3DCameraActivity start(Intent intent) {
        Scan3DCameraActivity activity = Robolectric.buildActivity(Scan3DCameraActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Runs the main looper, the GL thread and the camera thread until all are quiet. */
    private static void settle(Scan3DCameraActivity activity) {
        // Work that one thread posts to another runs in a later round; the GL and camera queues
        // are drained only while the fragment exists and is resumed.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
            CameraFragment fragment = fragment(activity);
            if (fragment != null && fragment.isResumed()) {
                drain(((GLSurfaceView) activity.findViewById(R.id.camera_surface_view))::queueEvent);
                // The Handler is built on the looper of the fragment's mBackgroundThread, so
                // drained work runs on the camera thread.
                drain(new Handler(ReflectionHelpers.<HandlerThread>getField(fragment, "mBackgroundThread").getLooper())::post);
            }
        }
        // A final idle runs whatever the last drains posted back to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    private static void frame(Scan3DCameraActivity activity) {
        ((GLSurfaceView) activity.findViewById(R.id.camera_surface_view)).requestRender();
        settle(activity);
    }

    /** The shutter animations run while the buttons are drawn. */
    private static void animate(Scan3DCameraActivity activity) {
        View buttons = activity.findViewById(R.id.camera_shutter_buttons);
        // createBitmap throws for a width or height of 0, so the buttons must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(buttons.getWidth(), buttons.getHeight(), Bitmap.Config.ARGB_8888);
        // Five draws 200 ms apart advance the animations by one second in all.
        for (int i = 0; i < 5; i++) {
            buttons.draw(new Canvas(bitmap));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        settle(activity);
    }

    private static void volumeKey(Activity activity) {
        // A full down and up pair goes through dispatchKeyEvent, the path the volume-down shutter
        // takes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    private static void tap(View item) {
        View list = (View) item.getParent();
        // The touch lands at the item's centre in the list's coordinates, since getLeft and getTop
        // are relative to the parent.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of idling lets the tap and the work it posts finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean played(Scan3DCameraActivity activity, String sound, int res) {
        // The named activity field holds a sound object whose soundPool shadow records which
        // resources were played.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, sound), "soundPool");
        return shadowOf(pool).wasResourcePlayed(res);
    }

    /** The open camera reports an error, as when another app holds it. */
    private static void cameraError() {
        // The camera manager's shadow keeps the last open callback and device in static fields;
        // onError with ERROR_CAMERA_IN_USE plays the part of another app taking the camera.
        CameraDevice.StateCallback camera = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastCallback");
        camera.onError(ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice"), CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
        shadowOf(getMainLooper()).idle();
    }

    private static CameraFragment fragment(Scan3DCameraActivity activity) {
        return (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    private static ARC_3DViewer_MESH shownMesh(Scan3DCameraActivity activity) {
        return ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(fragment(activity), "mViewer")), "mMesh");
    }

    private static String[] saved() {
        String[] files = new File(QuickViewUtil.mediaSavePath).list();
        // File.list gives null when the folder does not exist, and that counts as no saved files.
        return files == null ? new String[0] : files;
    }

    private static ShutterButtonGroupView.State shutter(Activity activity) {
        return ((ShutterButtonGroupView) activity.findViewById(R.id.camera_shutter_buttons)).getState();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void theCaptureButtonOpensTheCameraWithTheModelOverThePreview() throws Exception {
        // ModelFiles.saved writes a model and returns its id; the shown mesh then has 4 vertices
        // and a texture 8 pixels wide.
        Scan3DCameraActivity activity = startFromViewer(ModelFiles.saved("m", 1f, true));
        Object camera = ReflectionHelpers.getField(fragment(activity), "mCameraHelper");
        // Camera "0" is open with a capture session and a display surface, so the preview is
        // running.
        assertEquals("0", ReflectionHelpers.<Object>getField(camera, "mCameraID"));
        assertNotNull(ReflectionHelpers.getField(camera, "mCaptureSession"));
        assertNotNull(ReflectionHelpers.getField(camera, "mDisplaySurface"));
        ARC_3DViewer_MESH mesh = shownMesh(activity);
        assertEquals(4, mesh.m_NumVertices);
        assertEquals(8, mesh.m_TextureImg.m_Width);
        assertEquals(View.VISIBLE, visibility(activity, R.id.camera_controls));
    }

    @Test
    public void theShutterSavesAPhotoThatTheQuickViewShowsAndOpensInTheGallery() throws Exception {
        Scan3DCameraActivity activity = startFromViewer(ModelFiles.saved("m", 1f, true));
        ImageView quickView = activity.findViewById(R.id.camera_quick_view);
        // The quick view starts empty; after the volume key plays the shutter sound and a frame
        // renders, it shows the photo and one .jpg is saved.
        assertEquals(null, quickView.getDrawable());

        volumeKey(activity);
        assertTrue(played(activity, "mShutter", R.raw.shutter_sound));
        frame(activity);
        await(() -> quickView.getDrawable() != null);
        assertEquals(1, saved().length);
        assertTrue(saved()[0].endsWith(".jpg"));

        quickView.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("image/jpeg", gallery.getType());
        // The gallery intent carries the absolute path as mediaSavePath joined directly with the
        // file name.
        assertEquals(QuickViewUtil.mediaSavePath + saved()[0], gallery.getStringExtra("AbsolutePath"));
    }

    @Test
    public void videoRecordsPausesResumesAndStopsAndTheModeIsKept() throws Exception {
        // 400 MB free is enough to record;
        // recordingNeedsFreeStorageAndStopsWhenTheTimeItAllowsIsUp shows that 100 is not.
        storage(400);
        Scan3DCameraActivity activity = startFromViewer(-1);
        ModeMenuRecyclerView menu = activity.findViewById(R.id.camera_mode_menu);
        ShutterButtonGroupView buttons = activity.findViewById(R.id.camera_shutter_buttons);
        // Position 1 of the mode menu is video, and tapping it switches the shutter to Record.
        tap(menu.findViewHolderForAdapterPosition(1).itemView);
        animate(activity);
        assertEquals(ShutterButtonGroupView.State.Record, shutter(activity));

        buttons.onClickRecordButton();
        animate(activity);
        frame(activity);
        assertTrue(played(activity, "mRecordingStart", R.raw.videorecord));
        // While recording, navigate-up is hidden and the recording time is shown.
        assertEquals(View.GONE, visibility(activity, R.id.button_navigate_up));
        assertEquals(View.VISIBLE, visibility(activity, R.id.camera_recording_time));
        ArcRecording recording = ReflectionHelpers.getField(fragment(activity), "mArcRecording");
        // Pause and resume are checked through the recorder's mIsRequestPauseRecording flag.
        buttons.onClickRecordingPauseButton();
        assertTrue(recording.mIsRequestPauseRecording);
        buttons.onClickRecordingResumeButton();
        assertFalse(recording.mIsRequestPauseRecording);
        frame(activity);

        buttons.onClickRecordingStopButton();
        animate(activity);
        assertTrue(played(activity, "mRecordingStop", R.raw.videostop));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_navigate_up));
        // Stopping leaves exactly one non-empty .mp4 and shows navigate-up again.
        assertEquals(1, saved().length);
        assertTrue(new File(QuickViewUtil.mediaSavePath, saved()[0]).length() > 0);
        assertTrue(saved()[0].endsWith(".mp4"));

        // After finishing and starting again, video mode is kept and the menu is centred on item
        // 1.
        activity.finish();
        activity = startFromViewer(-1);
        assertEquals(ShutterButtonGroupView.State.Record, shutter(activity));
        assertEquals(1, ((ModeMenuRecyclerView) activity.findViewById(R.id.camera_mode_menu)).getCenterItemIdx());
    }

    @Test
    public void theHelpShowsOnFirstUseAndItsOkClosesIt() {
        help(true);
        Scan3DCameraActivity activity = startFromViewer(-1);
        // With the help flag set, the help screen hides the camera controls until its OK is
        // pressed.
        assertTrue(activity.isHelpScreenShowing());
        assertEquals(View.GONE, visibility(activity, R.id.camera_controls));

        activity.findViewById(R.id.hello_ok_button_text_view).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isHelpScreenShowing());
        assertEquals(View.VISIBLE, visibility(activity, R.id.camera_controls));
    }

    @Test
    public void backStopsARecordingThenClosesAndIdleOrACameraErrorCloses() {
        storage(400);
        // With video mode saved before the start, the volume key begins recording at once.
        CameraFragment.saveModeType(CameraFragment.ModeType.VIDEO.ordinal());
        Scan3DCameraActivity activity = startFromViewer(-1);
        volumeKey(activity);
        animate(activity);
        // The first back stops the recording and saves the file without closing; the second back
        // closes the screen.
        activity.onBackPressed();
        animate(activity);
        assertFalse(activity.isFinishing());
        assertTrue(played(activity, "mRecordingStop", R.raw.videostop));
        assertEquals(1, saved().length);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = startFromViewer(-1);
        // Idle limit: the screen is still open after 119 s and closed by 120 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());

        activity = startFromViewer(-1);
        // Outside a call, a camera-in-use error shows the open-failure toast with the app name in
        // place of %s and closes the screen.
        cameraError();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.preview_error_message_fail_to_open_camera).replace("%s", app.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBixbyLinkOpensTheCameraInItsModeWithItsModel() throws Exception {
        int model = ModelFiles.saved("m", 1f, true);
        // The link carries the capture mode and the model id in its query, and setClass sends it
        // straight to the camera activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("scan3d://camera/open?captureMode=video&model_id=" + model))
                .setClass(app, Scan3DCameraActivity.class);
        Scan3DCameraActivity activity = start(link);
        assertEquals(ShutterButtonGroupView.State.Record, shutter(activity));
        // The link's video mode is also saved as the kept mode.
        assertEquals(CameraFragment.ModeType.VIDEO.ordinal(), CameraFragment.loadModeType());
        assertEquals(4, shownMesh(activity).m_NumVertices);
    }

    @Test
    public void theCameraNeedsThePermissionsAFullScreenAndTheFocus() {
        // Without the camera permission the screen closes before adding its fragment and starts
        // the gate.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Scan3DCameraActivity activity = startFromViewer(-1);
        assertTrue(activity.isFinishing());
        assertEquals(PreConditionCheckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, fragment(activity));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<Scan3DCameraActivity> controller = Robolectric.buildActivity(Scan3DCameraActivity.class, fromViewer(-1));
        // Multi-window mode is set on the shadow before setup, so the activity sees it while
        // starting.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        activity = controller.setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.multiwindow_not_supported), ShadowToast.getTextOfLatestToast());

        activity = startFromViewer(-1);
        Object camera = ReflectionHelpers.getField(fragment(activity), "mCameraHelper");
        // Losing focus shows the cover over the preview; after regaining focus and settling, the
        // cover is gone and a capture session is present.
        activity.onWindowFocusChanged(false);
        assertEquals(View.VISIBLE, visibility(activity, R.id.preview_overlap_cover));
        activity.onWindowFocusChanged(true);
        settle(activity);
        assertEquals(View.GONE, visibility(activity, R.id.preview_overlap_cover));
        assertNotNull(ReflectionHelpers.getField(camera, "mCaptureSession"));
    }

    @Test
    public void recordingNeedsFreeStorageAndStopsWhenTheTimeItAllowsIsUp() throws Exception {
        // 100 MB free is too little: the volume key leaves the shutter in Record with no start
        // sound and no file.
        storage(100);
        CameraFragment.saveModeType(CameraFragment.ModeType.VIDEO.ordinal());
        Scan3DCameraActivity activity = startFromViewer(-1);
        volumeKey(activity);
        animate(activity);
        assertEquals(ShutterButtonGroupView.State.Record, shutter(activity));
        assertFalse(played(activity, "mRecordingStart", R.raw.videorecord));
        assertEquals(0, saved().length);

        storage(102); // one second of video above the reserve
        volumeKey(activity);
        animate(activity);
        frame(activity);
        assertEquals(ShutterButtonGroupView.State.Recording, shutter(activity));
        // The wait is real time, 1.1 s against the one second of video allowed; after the next
        // frame the shutter is back in Record on its own.
        Thread.sleep(1100);
        frame(activity);
        animate(activity);
        assertEquals(ShutterButtonGroupView.State.Record, shutter(activity));
        assertTrue(played(activity, "mRecordingStop", R.raw.videostop));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_navigate_up));
        assertEquals(1, saved().length);
    }

    @Test
    public void theHelpShowsOnTheFirstThreeStartsAndTheShutterWaitsForIt() {
        help(true);
        // With the help flag set, each of three starts shows help and the volume key plays no
        // shutter sound; the fourth start shows none.
        for (int start = 1; start <= 3; start++) {
            Scan3DCameraActivity activity = startFromViewer(-1);
            assertTrue(activity.isHelpScreenShowing());
            volumeKey(activity);
            assertFalse(played(activity, "mShutter", R.raw.shutter_sound));
            activity.finish();
        }
        assertFalse(startFromViewer(-1).isHelpScreenShowing());
    }

    @Test
    public void touchesPutOffTheIdleFinishAndOverheatingWarnsThenCloses() {
        Scan3DCameraActivity activity = startFromViewer(-1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(100));
        long t = SystemClock.uptimeMillis();
        // A touch at 100 s restarts the idle count, so another 100 s leaves the screen open.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertFalse(activity.isFinishing());

        String name = app.getString(R.string.app_name);
        // camera_ar_warning brings the toast count to 3 with the overheating warning and keeps the
        // screen open; camera_ar_disable then shows the finish message and closes it.
        activity.sendBroadcast(new Intent("com.samsung.intent.action.SIOP_LEVEL_CHANGED").putExtra("camera_ar_warning", true));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.overheating_warning_msg, name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(new Intent("com.samsung.intent.action.SIOP_LEVEL_CHANGED").putExtra("camera_ar_disable", true));
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.overheating_finish_app_msg, name), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCameraErrorDuringACallAsksBeforeClosing() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
        Scan3DCameraActivity activity = startFromViewer(-1);
        cameraError();
        assertEquals(app.getString(R.string.preview_error_message_fail_to_open_camera_durinig_video_call), shadowOf(dialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
