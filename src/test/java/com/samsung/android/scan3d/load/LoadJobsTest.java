/*
 * Tests the two import paths: a file that another app opens with a VIEW intent, and a zip picked
 * through the gallery's import menu via GalleryJobsTest.importFromMenu. The Sender provider plays
 * the sending app and answers each content uri with the file's path. open routes the intent to
 * whichever activity the manifest's filters choose. Each test then checks database rows, files in
 * today's save folder, result codes and toasts for duplicate, unsupported or unopenable input.
 */
package com.samsung.android.scan3d.load;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.samsung.android.scan3d.ModelFiles;
import com.samsung.android.scan3d.TestApp;
import com.samsung.android.scan3d.gallery.GalleryJobsTest;
import com.samsung.android.scan3d.gallery.Scan3DGalleryActivity;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;
import com.samsung.android.scan3d.host.Start;
import com.samsung.android.scan3d.util.files.FilePath;
import com.samsung.android.scan3d.viewer.Scan3DViewerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.samsung.android.scan3d.ModelFiles.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The export folder, new for each test, where models are written before they are zipped.
     */
    private File dir;

    /** The sending app: answers a content uri with its path as the file's _data column. */
    public static class Sender extends ContentProvider {
        /**
         * Returning true lets the provider load.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Registers Sender under the authority sender, which the uris built by open name.
        Robolectric.setupContentProvider(Sender.class, "sender");
        dir = folder.newFolder("export");
    }

    /** Another app opens the file: the VIEW intent goes to the activity the manifest's filter picks. */
    private static Activity open(File file, String type) throws Exception {
        // Only the action, data and type are set, so the manifest's filters decide which activity
        // matches.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://sender" + file.getPath()), type);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The first match becomes the explicit target, and get(0) fails the test if no filter
        // matched.
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return Start.run(intent);
    }

    /**
     * Builds 3DScanner_<name>.zip, holding an Object glTF, its bin and a 4-pixel texture.
     */
    private File gltfZip(String name) throws Exception {
        return ModelFiles.zip(new File(folder.getRoot(), "3DScanner_" + name + ".zip"), ModelFiles.gltf(dir, name, "Object"),
                new File(dir, name + ".bin"), ModelFiles.png(dir, name + ".png", 4));
    }

    @Test
    public void aZipOpenedFromAnotherAppIsImportedAndOpenedInTheViewer() throws Exception {
        // Grants the gate's permissions, as for a user who allowed them earlier.
        TestApp.allowPermissions();
        // The zip is imported into today's folder as one row, and the viewer opens on that row.
        Activity viewer = open(gltfZip("cup"), "application/zip");
        String today = FilePath.getSavePathInternalWithToday(RuntimeEnvironment.getApplication());
        scanModelDBData row = db().getDataAll().get(0);
        assertEquals(today + "cup.gltf", row.getScanFileName());
        assertTrue(new File(today + "cup.bin").exists());
        assertEquals(Scan3DViewerActivity.class, viewer.getClass());
        assertEquals((int) row.getId(), (int) ReflectionHelpers.getField(viewer, "mModelID"));
    }

    @Test
    public void anObjZipWithATextureIsImportedWithTheKindItsFourthLineNames() throws Exception {
        // An OBJ zip with its mtl and a one-byte file named vase.texture.
        File zip = ModelFiles.zip(new File(folder.getRoot(), "vase.zip"), ModelFiles.obj(dir, "vase", "Object"),
                new File(dir, "vase.mtl"), Files.write(new File(dir, "vase.texture").toPath(), new byte[]{1}).toFile());
        Activity load = GalleryJobsTest.importFromMenu(GalleryJobsTest.openGallery(), zip);
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_OK, shadowOf(load).getResultCode());
        String today = FilePath.getSavePathInternalWithToday(RuntimeEnvironment.getApplication());
        scanModelDBData row = db().getDataAll().get(0);
        assertEquals(today + "vase.obj", row.getScanFileName());
        assertEquals(today + "vase.mtl", row.getScanMeshFileName());
        // The texture is saved as vase.png, although the zip held vase.texture.
        assertEquals(today + "vase.png", row.getTextureFileName());
        assertTrue(new File(today + "vase.png").exists());
        // The OBJ's fourth line says Object, which gives scan mode 1.
        assertEquals(1, row.getScanMode());
    }

    @Test
    public void modelsInAFolderWithADotInItsNameAreImportedAndKnownAgain() throws Exception {
        TestApp.allowPermissions();
        // The dotted folder holds both the zip and a loose glTF, and both must import.
        File dotted = folder.newFolder("com.example.files");
        File zip = ModelFiles.zip(new File(dotted, "3DScanner_cup.zip"), ModelFiles.gltf(dir, "cup", "Object"),
                new File(dir, "cup.bin"), ModelFiles.png(dir, "cup.png", 4));
        ActivityController<Scan3DGalleryActivity> gallery = GalleryJobsTest.openGallery();
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_OK, shadowOf(GalleryJobsTest.importFromMenu(gallery, zip)).getResultCode());
        // Importing the same zip again is recognised and gives the duplication code.
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_DUPLICATION, shadowOf(GalleryJobsTest.importFromMenu(gallery, zip)).getResultCode());

        File gltf = ModelFiles.gltf(dotted, "vase", "Object");
        ModelFiles.png(dotted, "vase.png", 4);
        // A loose glTF with its png beside it, opened from another app, opens the viewer and adds
        // the second row.
        assertEquals(Scan3DViewerActivity.class, open(gltf, "model/gltf+json").getClass());
        assertEquals(2, db().getDataAll().size());
    }

    @Test
    public void theImportRefusesADuplicateAFileThatIsNoZipAndAZipWithoutAModel() throws Exception {
        File zip = gltfZip("cup");
        ActivityController<Scan3DGalleryActivity> gallery = GalleryJobsTest.openGallery();
        GalleryJobsTest.importFromMenu(gallery, zip);
        int id = (int) db().getDataAll().get(0).getId();
        // A newer row is added, so the duplicate's id below cannot just be the newest row's id.
        db().dbInsert("newer", null, null, "n.png", null, null, 1, "n.gltf", "n.bin", null, null);

        Activity again = GalleryJobsTest.importFromMenu(gallery, zip);
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_DUPLICATION, shadowOf(again).getResultCode());
        // The duplicate result carries the existing row's id under INTENT_DATA_KEY.
        assertEquals(id, shadowOf(again).getResultIntent().getIntExtra(Scan3DLoadActivity.INTENT_DATA_KEY, -1));
        assertEquals("This model has already been imported.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db().getDataAll().size());

        // Unlike an open from another app, the menu import refuses a bare glTF as unsupported.
        Activity notZip = GalleryJobsTest.importFromMenu(gallery, new File(dir, "cup.gltf"));
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_NOT_SUPPORT, shadowOf(notZip).getResultCode());
        assertEquals("This file format isn't supported.", ShadowToast.getTextOfLatestToast());

        // model null writes the glTF with no Arc3DTech extension, and the import refuses it as
        // unopenable.
        File noModel = ModelFiles.zip(new File(folder.getRoot(), "plain.zip"), ModelFiles.gltf(dir, "plain", null),
                new File(dir, "plain.bin"), ModelFiles.png(dir, "plain.png", 4));
        Activity cannotOpen = GalleryJobsTest.importFromMenu(gallery, noModel);
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_CANNOT_OPEN, shadowOf(cannotOpen).getResultCode());
        assertEquals("Can't open this file.", ShadowToast.getTextOfLatestToast());
        // Neither refusal added a row.
        assertEquals(2, db().getDataAll().size());
    }

    @Test
    public void fromAnotherAppAGltfBesideItsFilesIsImportedADuplicateShownInTheGalleryAndOtherFilesRefused() throws Exception {
        TestApp.allowPermissions();
        File gltf = ModelFiles.gltf(dir, "cup", "Object");
        ModelFiles.png(dir, "cup.png", 4);
        Activity viewer = open(gltf, "model/gltf+json");
        assertEquals(Scan3DViewerActivity.class, viewer.getClass());
        // The glTF opened in place is imported, and its source file remains.
        assertTrue(gltf.exists());
        int id = (int) db().getDataAll().get(0).getId();

        // Opening the same glTF again goes to the gallery, with the existing id and the duplicate
        // toast, not to the viewer.
        Activity gallery = open(gltf, "model/gltf+json");
        assertEquals(Scan3DGalleryActivity.class, gallery.getClass());
        assertEquals(id, gallery.getIntent().getIntExtra(Scan3DLoadActivity.INTENT_DATA_KEY, -1));
        assertEquals("This model has already been imported.", ShadowToast.getTextOfLatestToast());

        // A text file sent as a zip is refused: the activity finishes, the toast says it can't
        // open the file, and one row remains.
        Activity refused = open(folder.newFile("note.txt"), "application/zip");
        assertTrue(refused.isFinishing());
        assertEquals("Can't open this file.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getDataAll().size());
    }
}
