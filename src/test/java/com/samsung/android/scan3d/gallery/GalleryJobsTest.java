/*
 * Robolectric tests that reach the gallery the way a user does. openGallery starts the app through
 * Start, taps the scan screen's gallery button, and builds the gallery from the intent that the
 * tap recorded. The tests write rows straight into the model database, with textures in a
 * temporary folder, and then check the grid, the selection count, dialogs and started intents.
 * importFromMenu chains the import menu item, the load activity and a faked file-picker result
 * back into the paused gallery, and LoadJobsTest reuses it together with openGallery.
 */
package com.samsung.android.scan3d.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.scan3d.ModelFiles;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;
import com.samsung.android.scan3d.host.Start;
import com.samsung.android.scan3d.load.Scan3DLoadActivity;
import com.samsung.android.scan3d.main.Scan3DActivity;
import com.samsung.android.scan3d.util.files.FilePath;
import com.samsung.android.scan3d.viewer.Scan3DViewerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.samsung.android.scan3d.ModelFiles.db;
import static com.samsung.android.scan3d.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    /**
     * A fresh folder is created for each test to hold textures and zips, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the app, taps the scan screen's gallery button and opens what it starts. */
    public static ActivityController<Scan3DGalleryActivity> openGallery() throws Exception {
        Activity scan = Start.run(Start.launchIntent());
        ArrayList<View> found = new ArrayList<>();
        // The button is matched by its content description, the scan_gallery_button string, and
        // not by an id.
        scan.getWindow().getDecorView().findViewsWithText(found, scan.getString(R.string.scan_gallery_button),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // get(0) throws if nothing matched, and isShown fails the test if the button exists but is
        // hidden.
        assertTrue(found.get(0).isShown());
        found.get(0).performClick();
        // Robolectric only records the started intent and does not launch it, so the gallery is
        // built from that intent by hand.
        Intent intent = shadowOf(scan).getNextStartedActivity();
        ActivityController<Scan3DGalleryActivity> gallery = Robolectric.buildActivity(Scan3DGalleryActivity.class, intent).setup();
        // Runs what setup queued on the main looper, so callers see the state after that work.
        shadowOf(getMainLooper()).idle();
        return gallery;
    }

    @Test
    public void galleryEntryShowsThumbnailsOrTheEmptyStateThatReturnsToScan() throws Exception {
        // With no rows, the gallery shows its scan button and an empty adapter, and that button's
        // inner view starts the scan activity.
        Scan3DGalleryActivity empty = openGallery().get();
        View scanButton = empty.findViewById(R.id.scan_button);
        assertEquals(View.VISIBLE, scanButton.getVisibility());
        assertEquals(0, empty.mGalleryRecyclerView.getAdapter().getItemCount());
        scanButton.findViewById(R.id.button).performClick();
        assertEquals(Scan3DActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        File dir = folder.getRoot();
        // Row a is an OBJ model in scan mode 0, with a 5-pixel texture and a 3-pixel thumbnail.
        db().dbInsert("a", "a.obj", "a.mtl", ModelFiles.png(dir, "a.png", 5).getPath(), ModelFiles.png(dir, "a_thumb.png", 3).getPath(), null, 0);
        // Row b is a glTF model with rig files and only a 5-pixel texture.
        db().dbInsert("b", null, null, ModelFiles.png(dir, "b.png", 5).getPath(), null, null, 1, "b.gltf", "b.bin", "b_rig.gltf", "b_rig.bin");
        Scan3DGalleryActivity gallery = openGallery().get();
        RecyclerView grid = gallery.mGalleryRecyclerView;
        assertEquals(View.GONE, gallery.findViewById(R.id.scan_button).getVisibility());
        assertEquals(2, grid.getChildCount());
        // Cell images arrive only after the looper and threads have run, so the test waits until
        // both cells hold a drawable.
        await(() -> image(grid, 0).getDrawable() != null && image(grid, 1).getDrawable() != null);
        // Expected widths per cell: cell 0 is b, listed first as the newer row, showing its
        // 5-pixel texture because it has no thumbnail; cell 1 is a, showing its 3-pixel thumbnail.
        int[] sizes = {5, 3};
        for (int i = 0; i < 2; i++) {
            assertEquals(sizes[i], image(grid, i).getDrawable().getIntrinsicWidth());
            // Only the first cell, b with its rig files, shows the rigging mark.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.gallery_rigging).getVisibility());
        }
    }

    /**
     * getChildAt counts attached child views and not adapter positions.
     */
    private static ImageView image(RecyclerView grid, int cell) {
        return grid.getChildAt(cell).findViewById(R.id.gallery_image);
    }

    @Test
    public void tappingAModelOpensItInTheViewer() throws Exception {
        // saved writes today's glTF, bin, texture and thumbnail and returns the new row's id,
        // which the viewer must receive.
        int id = ModelFiles.saved("a", 1f, true);
        Scan3DGalleryActivity gallery = openGallery().get();
        gallery.mGalleryRecyclerView.getChildAt(0).performClick();
        // The tap's intent is launched through Start.run, and the viewer's private mModelID is
        // read by reflection.
        Activity viewer = Start.run(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Scan3DViewerActivity.class, viewer.getClass());
        assertEquals(id, (int) ReflectionHelpers.getField(viewer, "mModelID"));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void longPressSelectsSelectAllCountsBackLeavesAndDeleteRemovesRowsAndFiles() throws Exception {
        // Inserts rows m0 to m2, each with a 4-pixel texture file. m2 is inserted last, so the
        // grid lists it first.
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = ModelFiles.png(folder.getRoot(), i + ".png", 4);
            db().dbInsert("m" + i, null, null, files[i].getPath(), null, null, 1, null, null, null, null);
        }
        Scan3DGalleryActivity gallery = openGallery().get();
        RecyclerView grid = gallery.mGalleryRecyclerView;
        TextView count = gallery.findViewById(R.id.updateCount);

        // A long press enters selection mode with the pressed cell counted, and every cell shows
        // its checkbox.
        grid.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1 selected", count.getText().toString());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.gallery_checkbox).getVisibility());
        // The header checkbox selects all three rows.
        tap(gallery.findViewById(R.id.checkbox));
        assertEquals("3 selected", count.getText().toString());
        // Back leaves selection mode, hiding the header group and the cell checkboxes, without
        // finishing the activity.
        gallery.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, gallery.findViewById(R.id.layout_checkbox_button_group).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.gallery_checkbox).getVisibility());
        assertFalse(gallery.isFinishing());

        // Cell 0 holds m2 and cell 2 holds m0, so deleting this pair must leave only m1.
        grid.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        tap(grid.getChildAt(2));
        assertEquals("2 selected", count.getText().toString());
        // The bottom bar asks for confirmation, with the count in the message, and deletes nothing
        // until the positive button.
        gallery.findViewById(R.id.gallery_bottombar).performClick();
        assertEquals("Delete 2 models?", shadowOf(dialog()).getMessage().toString());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        List<scanModelDBData> left = db().getDataAll();
        assertEquals(1, left.size());
        assertEquals(files[1].getPath(), left.get(0).getTextureFileName());
        // Deletion removes the rows and also their texture files.
        assertFalse(files[0].exists() || files[2].exists());
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void uncheckingOneModelUnticksSelectAllOnlyAndDeletingEverythingShowsTheEmptyState() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Both rows name the same relative texture path; only the row count matters in this
            // test.
            db().dbInsert("m" + i, null, null, "m.png", null, null, 1, null, null, null, null);
        }
        Scan3DGalleryActivity gallery = openGallery().get();
        RecyclerView grid = gallery.mGalleryRecyclerView;
        TextView count = gallery.findViewById(R.id.updateCount);
        CheckBox all = gallery.findViewById(R.id.checkbox);
        View bottom = gallery.findViewById(R.id.gallery_bottombar);
        grid.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        // Selecting all and then unticking cell 1 leaves 1 of 2 selected, which clears the header
        // checkbox while the bottom bar stays.
        tap(all);
        tap(grid.getChildAt(1));
        assertEquals("1 selected", count.getText().toString());
        assertFalse(all.isChecked());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Tapping the header twice selects all and then clears all. With none selected, the count
        // shows the prompt text and the bar turns invisible while keeping its space.
        tap(all);
        tap(all);
        assertEquals(gallery.getString(R.string.select_items_text), count.getText().toString());
        assertEquals(View.INVISIBLE, bottom.getVisibility());

        all.performClick();
        bottom.performClick();
        // The negative button must keep both rows. The positive one below removes them.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db().getDataAll().size());
        bottom.performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db().getDataAll().size());
        // Deleting every row brings back the empty state: the scan button returns and the title
        // shows the no-item label.
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.scan_button).getVisibility());
        assertEquals(gallery.getString(R.string.gallery_default_label_no_item), gallery.getTitle().toString());
    }

    /**
     * Idles after the click so that queued UI updates land before the next assertion.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Imports from the gallery's menu, answering the file picker with the file; the gallery then gets the result and resumes. */
    public static Activity importFromMenu(ActivityController<Scan3DGalleryActivity> controller, File picked) throws Exception {
        Scan3DGalleryActivity gallery = controller.get();
        // choose asserts that the import item is visible and fires it, and the gallery records the
        // intent for the load activity.
        choose(gallery, R.id.menu_import);
        Intent loadIntent = shadowOf(gallery).getNextStartedActivity();
        // The gallery is paused while the load screen runs and resumed after its result, in the
        // order the system would call them.
        controller.pause();
        Scan3DLoadActivity load = Robolectric.buildActivity(Scan3DLoadActivity.class, loadIntent).setup().get();
        // The load activity asks for a file through the file manager's pick action. The test
        // answers with a file uri.
        Intent pick = shadowOf(load).getNextStartedActivityForResult().intent;
        assertEquals("com.sec.android.app.myfiles.PICK_DATA", pick.getAction());
        shadowOf(load).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The load activity has finished, so its result code and result intent are final here.
        assertTrue(load.isFinishing());
        // The result is delivered to the gallery against the intent it started.
        shadowOf(gallery).receiveResult(loadIntent, shadowOf(load).getResultCode(), shadowOf(load).getResultIntent());
        controller.resume();
        shadowOf(getMainLooper()).idle();
        return load;
    }

    @Test
    public void importFromTheMenuCopiesAddsAndOpensTheModelAndTheGalleryShowsItFirst() throws Exception {
        File dir = folder.newFolder("export");
        // The zip holds cup.gltf marked Human, cup.bin and a 4-pixel cup.png.
        File zip = ModelFiles.zip(new File(folder.getRoot(), "3DScanner_cup.zip"), ModelFiles.gltf(dir, "cup", "Human"),
                new File(dir, "cup.bin"), ModelFiles.png(dir, "cup.png", 4));
        ActivityController<Scan3DGalleryActivity> controller = openGallery();
        Activity load = importFromMenu(controller, zip);
        assertEquals(Scan3DLoadActivity.INTENT_RESULT_CODE_OK, shadowOf(load).getResultCode());

        // Imports land in today's internal save folder, and the temp folder must be gone
        // afterwards.
        String today = FilePath.getSavePathInternalWithToday(RuntimeEnvironment.getApplication());
        scanModelDBData row = db().getDataAll().get(0);
        assertEquals(today + "cup.gltf", row.getScanFileName());
        assertEquals(today + "cup.png", row.getTextureFileName());
        // The Human mark gives scan mode 0. An OBJ marked Object gives 1 in LoadJobsTest.
        assertEquals(0, row.getScanMode());
        for (String ext : new String[]{".gltf", ".bin", ".png"}) {
            assertTrue(new File(today + "cup" + ext).exists());
        }
        assertFalse(new File(today + "temp").exists());
        // The load activity also started the viewer, which opens on the new row.
        Activity viewer = Start.run(shadowOf(load).getNextStartedActivity());
        assertEquals((int) row.getId(), (int) ReflectionHelpers.getField(viewer, "mModelID"));
        // The resumed gallery shows the imported model and has left the empty state.
        assertEquals(1, controller.get().mGalleryRecyclerView.getChildCount());
        assertEquals(View.GONE, controller.get().findViewById(R.id.scan_button).getVisibility());
    }
}
