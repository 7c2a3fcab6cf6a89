/*
 * Robolectric tests that drive Scan3DViewerActivity through whole user jobs: opening from the
 * gallery, turning and zooming, sharing and reimporting, deleting, making a GIF, rigging,
 * confirming a fresh scan, and the menu and navigation. Further tests then pin the rules those
 * jobs rely on. A test stores a model with ModelFiles.saved, opens the viewer from an intent made
 * by startedBy around one of the viewer's static start methods, and then alternates clicks with
 * settle. settle lets both the GL thread's queue and the main looper finish before anything is
 * asserted. Renderer state is read through reflection from private fields of the GL view and the
 * fragments.
 */
package com.samsung.android.scan3d.viewer;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.arcsoft.libarc3dcommon.parameters.MRECT;
import com.arcsoft.libarc3dviewer.jni.Arc3DViewer;
import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;
import com.arcsoft.libarc3dviewer.parameters.ARC_RENDER_HorScanAngle;
import com.samsung.android.scan3d.ModelFiles;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.GalleryJobsTest;
import com.samsung.android.scan3d.gallery.Scan3DGalleryActivity;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;
import com.samsung.android.scan3d.load.Scan3DLoadActivity;
import com.samsung.android.scan3d.main.arcamera.Scan3DCameraActivity;
import com.samsung.android.scan3d.main.help.HelpTipsActivity;
import com.samsung.android.scan3d.main.setting.AboutActivity;
import com.samsung.android.scan3d.util.files.FilePath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static android.os.Looper.getMainLooper;
import static com.samsung.android.scan3d.ModelFiles.saved;
import static com.samsung.android.scan3d.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private Application app;
    private scanModelDB db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        allowPermissions();
        // A new database handle per test. row, zip and the delete checks all read through it.
        db = ModelFiles.db();
    }

    @Test
    public void job1_galleryOpensSavedModel() throws Exception {
        // saved returns the new row id. The second argument shows up as m_Vertices[1] of the
        // loaded mesh, as job4 relies on.
        int id = saved("1700000000000", 1f, false);
        Scan3DGalleryActivity gallery = Robolectric.buildActivity(Scan3DGalleryActivity.class).setup().get();
        ((RecyclerView) gallery.findViewById(R.id.gallery_main_view)).getChildAt(0).performClick();
        Scan3DViewerActivity viewer = open(shadowOf(gallery).getNextStartedActivity());

        assertEquals("Model: 1700000000000", viewer.getTitle().toString());
        assertEquals(4, mesh(viewer).m_NumVertices);
        String thumb = row(id).getThumbnailFileName();
        // A model opened this way gets its thumbnail written under the internal default save path
        // with this fixed name.
        assertEquals(FilePath.getSavePathInternalDefault(app) + "DefaultModel_thumb.png", thumb);
        assertTrue(new File(thumb).length() > 0);
    }

    @Test
    public void job2_touchTurnsAndZoomsThenResetRestores() throws Exception {
        Scan3DViewerActivity viewer = open(galleryIntent(saved("1700000000000", 1f, true)));
        View gl = gl(viewer);
        // A copy of the model matrix before any touch, kept to check the reset later.
        float[] start = pose(viewer);
        // A one-finger drag of 200 pixels to the right. It should turn the model and show the
        // reset button.
        touch(gl, MotionEvent.ACTION_DOWN, 300, 900);
        touch(gl, MotionEvent.ACTION_MOVE, 400, 900);
        touch(gl, MotionEvent.ACTION_MOVE, 500, 900);
        touch(gl, MotionEvent.ACTION_UP, 500, 900);
        settle(viewer);
        float[] turned = pose(viewer);
        assertFalse(Arrays.equals(start, turned));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.reset_button).getVisibility());

        touch(gl, MotionEvent.ACTION_DOWN, 300, 900);
        // A second finger (pointer index 1) lands 400 pixels from the first. The two then spread
        // to 600 and then 800 apart before lifting.
        touch(gl, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 900, 700, 900);
        touch(gl, MotionEvent.ACTION_MOVE, 200, 900, 800, 900);
        touch(gl, MotionEvent.ACTION_MOVE, 100, 900, 900, 900);
        touch(gl, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 900, 900, 900);
        touch(gl, MotionEvent.ACTION_UP, 100, 900);
        settle(viewer);
        // The expected ratio 800/600 means the zoom follows the spread from the first MOVE to the
        // last, not from the 400 at pointer-down. Comparing scale with scale cancels out whatever
        // the turn did.
        assertEquals(800f / 600f, scale(pose(viewer)) / scale(turned), 1e-4f);

        viewer.findViewById(R.id.reset_button).performClick();
        settle(viewer);
        // Reset has to bring back the whole matrix, both rotation and scale, and hide its button
        // again.
        assertArrayEquals(start, pose(viewer), 1e-5f);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.reset_button).getVisibility());
    }

    @Test
    public void job3_shareZipsTheModelSendsItThroughTheFileProviderAndTheZipImportsBack() throws Exception {
        int id = saved("1700000000000", 1f, true);
        Scan3DViewerActivity viewer = open(galleryIntent(id));
        Intent chooser = share(viewer);
        File zip = zip(id);
        try (ZipFile z = new ZipFile(zip)) {
            // The zip has to hold exactly these entries, in this order, named after the model's
            // date-time.
            assertEquals(Arrays.asList("1700000000000.png", "1700000000000.gltf", "1700000000000.bin"),
                    z.stream().map(ZipEntry::getName).collect(Collectors.toList()));
        }
        // The share sheet is a chooser. The SEND intent it wraps carries the zip as a content URI
        // from the app's file provider.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        assertEquals(Uri.parse("content://com.samsung.android.scan3d.util.Scan3DFileProvider/shared/" + zip.getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(viewer.getString(R.string.share_guide), ShadowToast.getTextOfLatestToast());

        // The shared zip imports back: already there while the model is saved, imported once the gallery deleted it.
        ActivityController<Scan3DGalleryActivity> gallery = GalleryJobsTest.openGallery();
        // Importing the zip while the model is still saved is reported as a duplicate. After the
        // row is deleted, the same zip imports normally.
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_DUPLICATION, shadowOf(GalleryJobsTest.importFromMenu(gallery, zip)).getResultCode());
        db.dbDelete(id);
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_OK, shadowOf(GalleryJobsTest.importFromMenu(gallery, zip)).getResultCode());
        assertTrue(db.getDataAll().get(0).getScanFileName().endsWith("/1700000000000.gltf"));
    }

    @Test
    public void job4_deleteShowsTheNextModelAndDeletingTheLastCloses() throws Exception {
        int older = saved("1700000000000", 2f, true);
        int newer = saved("1700000000001", 1f, true);
        // File paths are read before deleting, because row() has nothing to return afterwards.
        List<File> olderFiles = files(row(older));
        List<File> newerFiles = files(row(newer));
        Scan3DViewerActivity viewer = open(galleryIntent(newer));

        choose(viewer, R.id.menu_delete);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the newer model is deleted, the viewer stays open on the older one. The 2f given
        // to saved identifies it through m_Vertices[1].
        settle(viewer);
        assertTrue(db.getDataFromId(newer).isEmpty());
        for (File f : newerFiles) assertFalse(f.exists());
        assertEquals(2f, mesh(viewer).m_Vertices[1], 1e-6f);
        assertFalse(viewer.isFinishing());

        choose(viewer, R.id.menu_delete);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        settle(viewer);
        assertTrue(db.getDataAll().isEmpty());
        for (File f : olderFiles) assertFalse(f.exists());
        // Deleting the only remaining model closes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void job5_createGifFromTheMenu() throws Exception {
        Scan3DViewerActivity viewer = open(galleryIntent(saved("1700000000000", 1f, true)));
        choose(viewer, R.id.menu_create_gif);
        // The progress overlay is checked before settle, while GIF making is still underway, and
        // again at the end to see it hidden.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rigging_progress_bar_layout).getVisibility());
        settle(viewer);
        File[] gifs = new File(Environment.getExternalStorageDirectory(), "DCIM/GIF").listFiles();
        // Exactly one GIF under DCIM/GIF. The media scanner is told about that single path.
        assertEquals(1, gifs.length);
        gifAnimated(gifs[0]);
        // Rect corners in the GIF's 720-pixel frame: the mark is 48 wide and 16 tall, ending at
        // the bottom-right corner.
        MRECT mark = ReflectionHelpers.getField(ReflectionHelpers.getField(gl(viewer), "mViewer"), "mGifWaterMarkerPosition");
        assertEquals("672 704 720 720", mark.left + " " + mark.top + " " + mark.right + " " + mark.bottom);
        String where = viewer.getString(R.string.viewer_internal_storage) + "/DCIM/GIF/";
        assertEquals(viewer.getString(R.string.viewer_making_agif, where), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(gifs[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.rigging_progress_bar_layout).getVisibility());
    }

    @Test
    public void job6_rigCancelPlayAndUndo() throws Exception {
        int id = saved("1700000000000", 1f, true);
        Scan3DViewerActivity viewer = open(galleryIntent(id));
        // With the model unrigged, the rigging button opens the attach screen, and cancel goes
        // back without writing a rigging file.
        click(viewer, R.id.rigging_button);
        settle(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_rigging_bottom_layout).getVisibility());
        viewer.findViewById(R.id.viewer_rigging_cancle_button).performClick();
        settle(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_bottom_layout).getVisibility());
        assertFalse(db.isRiggingFileExist(id));

        click(viewer, R.id.rigging_button);
        ViewerFragment render = rig(viewer);
        // "Map" rigs the model and starts its motion. The rigging glTF, its .bin, and the jw and
        // skl files must all exist, and the mesh gains joint ids.
        assertTrue(render.isMotionStarted());
        scanModelDBData rigged = row(id);
        for (String f : new String[]{rigged.getScanRiggingFileName(), rigged.getScanRiggingFileName().replace(".gltf", ".bin"), rigged.getJwFileName(), rigged.getSklFileName()})
            assertTrue(f, new File(f).exists());
        assertNotNull(mesh(viewer).m_Joint_ID);
        // The motion runs on its own thread. Once that thread ends and the queues settle, the
        // motion is reported as stopped.
        join(gl(viewer), "mJumpAnimationThread");
        settle(viewer);
        assertFalse(render.isMotionStarted());

        // Pressed again while the model is rigged, the button undoes the rigging. This removes the
        // database entry and the rigging file and clears isRigged.
        click(viewer, R.id.rigging_button);
        settle(viewer);
        assertFalse(db.isRiggingFileExist(id));
        assertFalse(new File(rigged.getScanRiggingFileName()).exists());
        assertFalse(ReflectionHelpers.<Boolean>getField(gl(viewer), "isRigged"));
    }

    @Test
    public void manualRiggingPlaysTheMotionOfTheModelItSaved() throws Exception {
        Scan3DViewerActivity viewer = open(galleryIntent(saved("1700000000000", 1f, true)));
        click(viewer, R.id.rigging_button);
        settle(viewer);
        // Edit instead of map. The model is still rigged, and the motion plays from the jump file
        // it saved.
        viewer.findViewById(R.id.viewer_rigging_edit_button).performClick();
        settle(viewer);
        assertTrue(rig(viewer).isMotionStarted());
        assertTrue(new File(ReflectionHelpers.<String>getField(gl(viewer), "motionJumpObjFilepath")).exists());
    }

    @Test
    public void job7_confirmSavesTheScanAndDiscardReturns() throws Exception {
        File dir = new File(FilePath.getSavePathInternalDefault(app));
        // Puts a DefaultModel glTF and texture in the internal default path for the confirm screen
        // to show as the new scan.
        ModelFiles.gltf(dir, "DefaultModel", "Object");
        ModelFiles.png(dir, "DefaultModel.texture", 8);
        Scan3DViewerActivity viewer = open(startedBy(scan -> Scan3DViewerActivity.startScanViewerActivity(scan, true, 1)));
        assertEquals(viewer.getString(R.string.viewer_confirm_screen), viewer.getTitle().toString());
        // The mode button on the confirm screen saves the scan and switches to the normal viewer
        // controls.
        viewer.findViewById(R.id.viewer_mode_button).performClick();
        settle(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_bottom_layout).getVisibility());
        scanModelDBData saved = db.getDataAll().get(0);
        String base = saved.getScanFileName().replace(".gltf", "");
        // Saved files go under Scan3D/<today>/ with a 13-digit base name.
        assertTrue(base.matches(".*/Scan3D/" + FilePath.getToday() + "/\\d{13}"));
        for (String ext : new String[]{".gltf", ".bin", ".png", "_thumb.png"})
            assertTrue(ext, new File(base + ext).exists());
        assertEquals(base + "_thumb.png", saved.getThumbnailFileName());
        String gltf = new String(Files.readAllBytes(new File(base + ".gltf").toPath()));
        // The saved glTF has to point at the renamed .bin, not at the DefaultModel one.
        assertTrue(gltf.contains(new File(base).getName() + ".bin"));
        File[] gifs = new File(Environment.getExternalStorageDirectory(), "DCIM/GIF").listFiles();
        assertEquals(1, gifs.length);
        String where = viewer.getString(R.string.viewer_internal_storage) + "/DCIM/GIF/";
        assertEquals(viewer.getString(R.string.viewer_saving_agif, where), ShadowToast.getTextOfLatestToast());

        Scan3DViewerActivity second = open(startedBy(scan -> Scan3DViewerActivity.startScanViewerActivity(scan, true, 1)));
        // Back on an unsaved scan asks for confirmation. The negative button leaves without
        // saving, so only the first scan's row exists.
        second.onBackPressed();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertEquals(1, db.getDataAll().size());
    }

    @Test
    public void job8_captureMoreMenuAndNavigateUp() throws Exception {
        // Installs the members app, so the contact-us menu item has something to start.
        installMembersApp();
        int id = saved("1700000000000", 1f, true);
        Scan3DViewerActivity viewer = open(galleryIntent(id));
        click(viewer, R.id.capture_button);
        Intent camera = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Scan3DCameraActivity.class.getName(), camera.getComponent().getClassName());
        // Capture passes the current model's id to the camera, so it can scan more for that model.
        assertEquals(id, camera.getIntExtra("MODEL_ID", -1));

        choose(viewer, R.id.menu_help);
        assertEquals(HelpTipsActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        choose(viewer, R.id.menu_aboutpage);
        assertEquals(AboutActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        choose(viewer, R.id.menu_contactus);
        // Only the package is checked for contact-us, not a component.
        assertEquals("com.samsung.android.voc", shadowOf(viewer).getNextStartedActivity().getPackage());

        viewer.findViewById(R.id.button_navigate_up).performClick();
        // Opened from the gallery, Up only finishes the viewer. Opened from import, it also starts
        // the gallery, as a later test shows.
        assertTrue(viewer.isFinishing());
    }

    // ---- the rules the jobs rest on

    @Test
    public void scanAngleIsReadReversedFromTheModelAndDefaultsWhenUnreadable() throws Exception {
        File gltf = new File(app.getFilesDir(), "a.gltf");
        // The angles are read from a semicolon list in the first mesh's Arc3DTech extension.
        Files.write(gltf.toPath(), "{\"meshes\":[{\"extensions\":{\"Arc3DTech\":{\"ScanAngle\":\"30;10;20;40\"}}}]}".getBytes());
        ARC_RENDER_HorScanAngle angle = new ViewerFragment().getScanAngleFromGLTF(gltf.getPath());
        // The four values come back reversed, with the outer two negated. From "30;10;20;40",
        // negative min is -40, negative max is 20, positive min is 10 and positive max is -30.
        assertArrayEquals(new float[]{-40f, 20f, 10f, -30f},
                new float[]{angle.fNegativeMin, angle.fNegativeMax, angle.fPositiveMin, angle.fPositiveMax}, 0f);
        angle = new ViewerFragment().getScanAngleFromGLTF(gltf.getPath() + ".missing");
        // If the file can't be read, all four angles are zero.
        assertArrayEquals(new float[4], new float[]{angle.fNegativeMin, angle.fNegativeMax, angle.fPositiveMin, angle.fPositiveMax}, 0f);
    }

    @Test
    public void shareReusesTheZipAndDeletingTheModelRemovesIt() throws Exception {
        int id = saved("1700000000000", 1f, true);
        Scan3DViewerActivity viewer = open(galleryIntent(id));
        share(viewer);
        File zip = zip(id);
        long built = zip.lastModified();
        ShadowMediaScannerConnection.reset();
        share(viewer);
        // A second share of the same model reuses the zip: its modified time is unchanged and
        // nothing new is sent to the media scanner.
        assertEquals(built, zip.lastModified());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        choose(viewer, R.id.menu_delete);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the model also deletes its shared zip. With no model left, the viewer closes.
        assertFalse(zip.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void riggingThatCannotReadTheModelOrIsBackedOutOfLeavesItUnrigged() throws Exception {
        int id = saved("1700000000000", 1f, true);
        Scan3DViewerActivity viewer = open(galleryIntent(id));
        click(viewer, R.id.rigging_button);
        settle(viewer);
        // Back on the attach screen cancels rigging and keeps the viewer open.
        viewer.onBackPressed();
        settle(viewer);
        assertFalse(viewer.isFinishing());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_bottom_layout).getVisibility());

        // Without the .bin, rigging can't read the mesh. No motion starts, no rigging entry is
        // written, and the button still opens the attach screen afterwards.
        new File(row(id).getBinFileName()).delete();
        click(viewer, R.id.rigging_button);
        ViewerFragment render = rig(viewer);
        assertFalse(render.isMotionStarted());
        assertFalse(db.isRiggingFileExist(id));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_bottom_layout).getVisibility());
        click(viewer, R.id.rigging_button);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_rigging_bottom_layout).getVisibility());
    }

    @Test
    public void anImportedModelKeepsItsThumbnailAtTheImportPathAndUpOpensTheGallery() throws Exception {
        int id = saved("1700000000000", 1f, false);
        String dir = FilePath.getSavePathInternalWithToday(app);
        // A static field set before launch stands for the thumbnail path an import produced. The
        // viewer has to write the thumbnail there instead of choosing its own.
        Scan3DLoadActivity.thumbnilPath = dir + "1700000000000_thumb.png";
        Scan3DViewerActivity viewer = open(startedBy(load -> Scan3DViewerActivity.startViewerActivityFromLoad(load, id, true)));
        assertEquals(Scan3DLoadActivity.thumbnilPath, row(id).getThumbnailFileName());
        assertTrue(new File(Scan3DLoadActivity.thumbnilPath).length() > 0);

        viewer.findViewById(R.id.button_navigate_up).performClick();
        assertEquals(Scan3DGalleryActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void mapToBodyShowsForObjectsOnlyAndFollowsTheNextModel() throws Exception {
        saved("1700000000000", 1f, true);
        int person = saved("1700000000001", 1f, true);
        // Sets scan_mode 0 on one row. The viewer hides the rigging button for it and shows it
        // again once delete moves on to the other model.
        db.getWritableDatabase().execSQL("UPDATE scan_model SET scan_mode = 0 WHERE _id = " + person);
        Scan3DViewerActivity viewer = open(galleryIntent(person));
        assertEquals(View.GONE, viewer.findViewById(R.id.rigging_button).getVisibility());
        choose(viewer, R.id.menu_delete);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        settle(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rigging_button).getVisibility());
    }

    @Test
    public void recreatingTheViewerStopsTheOldRendererAndShowsTheModelAgain() throws Exception {
        ActivityController<Scan3DViewerActivity> controller =
                Robolectric.buildActivity(Scan3DViewerActivity.class, galleryIntent(saved("1700000000000", 1f, false))).setup();
        settle(controller.get());
        controller.recreate();
        settle(controller.get());
        // After recreate, the fragment manager holds exactly two fragments, and the new renderer
        // has loaded the four-vertex mesh again.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals(4, mesh(controller.get()).m_NumVertices);
    }

    // ---- shared setup

    private static Intent galleryIntent(int id) {
        // The viewer intent that startViewerActivity makes for this id, as returned by startedBy,
        // with the same extras the gallery would send.
        return startedBy(gallery -> Scan3DViewerActivity.startViewerActivity(gallery, id, true));
    }

    private Scan3DViewerActivity open(Intent intent) throws Exception {
        Scan3DViewerActivity viewer = Robolectric.buildActivity(Scan3DViewerActivity.class, intent).setup().get();
        // Settles right after setup, so the model is loaded before the test acts.
        settle(viewer);
        return viewer;
    }

    /** Lets the GL thread and the main looper run until both are idle. */
    private void settle(Scan3DViewerActivity viewer) throws Exception {
        // Runs five rounds. Each round advances the main looper by 300 ms, then drains the GL
        // thread's queue, because work on one side can post more work to the other. gl is null
        // once the view is gone, and then only the looper is idled.
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            GLSurfaceView gl = gl(viewer);
            if (gl != null) {
                drain(gl::queueEvent);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Presses share and waits for the share sheet. */
    private static Intent share(Activity viewer) throws Exception {
        click(viewer, R.id.share_button);
        // Polls instead of idling once, because the share sheet only starts after the zip is
        // ready.
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        return shadowOf(viewer).getNextStartedActivity();
    }

    private File zip(int id) {
        // The shared zip's path: external storage, the "3D Scanner" folder, and the model's
        // date-time in the name.
        return new File(Environment.getExternalStorageDirectory(), "3D Scanner/3DScanner_" + row(id).getDateTime() + ".zip");
    }

    /** Presses "map" on the attach screen and waits for the rigging to end. */
    private ViewerFragment rig(Scan3DViewerActivity viewer) throws Exception {
        viewer.findViewById(R.id.viewer_rigging_attach_button).performClick();
        // Waits for the rigging thread in the UI fragment. The fragment returned is then looked up
        // by its tag.
        join(viewer.getSupportFragmentManager().findFragmentByTag("uiFragment"), "autoRiggingProcessingThread");
        settle(viewer);
        return (ViewerFragment) viewer.getSupportFragmentManager().findFragmentByTag("viewFragment");
    }

    private static void join(Object owner, String thread) throws Exception {
        Thread t = ReflectionHelpers.getField(owner, thread);
        // A null field means the thread never started, so there is nothing to wait for. The wait
        // is capped at 30 seconds, so a stuck thread can't hang the test.
        if (t != null) t.join(30000);
    }

    private static GLSurfaceView gl(Activity viewer) {
        return viewer.findViewById(R.id.viewer_glsurface_view);
    }

    private static ARC_3DViewer_MESH mesh(Activity viewer) {
        return ReflectionHelpers.getField(gl(viewer), "mMesh");
    }

    private static float[] pose(Activity viewer) {
        Arc3DViewer renderer = ReflectionHelpers.getField(gl(viewer), "mViewer");
        float[] model = new float[16];
        // Of the three matrices filled, only the third, the model matrix, is kept for comparison.
        renderer.ARC_ModelRender_GetDrawMatrix(new float[16], new float[16], model);
        return model;
    }

    private static float scale(float[] m) {
        // The length of the model matrix's first column. A rotation leaves it unchanged, so it
        // measures zoom alone. For example, a pure rotation gives 1.
        return (float) Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
    }

    private static void touch(View view, int action, float... xy) {
        // Coordinates come as x,y pairs, one pair per pointer. Pointer ids are 0 to n-1, matching
        // the pointer index shifted into the action.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    private static void click(Activity viewer, int button) {
        // The viewer's buttons are layouts, and the click is received by the inner view with id
        // viewer_button.
        viewer.findViewById(button).findViewById(R.id.viewer_button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private scanModelDBData row(int id) {
        // Takes the first row for the id. It throws if the row has been deleted.
        return db.getDataFromId(id).get(0);
    }

    private static List<File> files(scanModelDBData row) {
        return Arrays.asList(new File(row.getScanFileName()), new File(row.getBinFileName()),
                new File(row.getTextureFileName()), new File(row.getThumbnailFileName()));
    }

    private static void gifAnimated(File gif) throws Exception {
        byte[] b = Files.readAllBytes(gif.toPath());
        // The GIF89a signature, then the little-endian logical-screen width from bytes 6 and 7,
        // which must be 720.
        assertEquals("GIF89a", new String(b, 0, 6));
        assertEquals(720, (b[6] & 0xFF) | (b[7] & 0xFF) << 8);
        int frames = 0;
        // Each frame carries a graphic control extension (0x21 0xF9 with block size 4). Counting
        // those gives the 20 frames expected.
        for (int i = 0; i + 2 < b.length; i++)
            if (b[i] == 0x21 && (b[i + 1] & 0xFF) == 0xF9 && b[i + 2] == 4) frames++;
        assertEquals(20, frames);
        // ISO-8859-1 maps each byte to one character, so this searches the raw bytes for the
        // NETSCAPE2.0 looping block.
        assertTrue(new String(b, "ISO-8859-1").contains("NETSCAPE2.0"));
    }
}
