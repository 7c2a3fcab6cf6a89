/*
 * Exercises the model database on one instance: two inserts, newest-first listing, the rigging and
 * human counts, the next-id lookup, rig removal and row deletion. a is the older OBJ row in scan
 * mode 0, and b is the newer glTF row in mode 1 with rig files.
 */
package com.samsung.android.scan3d.gallery.db;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelDatabaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void insertListNextRiggingAndDelete() throws Exception {
        scanModelDB db = scanModelDB.createInstance(RuntimeEnvironment.getApplication());
        File obj = folder.newFile("a.obj");
        // The seven-argument insert writes an OBJ row whose scan file really exists, so deleting
        // the row below can be seen on disk.
        db.dbInsert("a", obj.getPath(), "a.mtl", "a.texture", "a_thumb.png", null, 0);
        db.dbInsert("b", null, null, "b.png", "b_thumb.png", "b_rig.gltf", 1, "b.gltf", "b.bin", "b_rig.gltf", "b_rig.bin");

        List<scanModelDBData> all = db.getDataAll();
        assertEquals(2, all.size());
        // getDataAll lists the newest row first, so b comes before a.
        scanModelDBData newest = all.get(0);
        scanModelDBData oldest = all.get(1);
        assertEquals("b.gltf", newest.getScanFileName());
        assertEquals(obj.getPath(), oldest.getScanFileName());
        assertEquals(1, db.getRiggingFileCount());
        // One rigged row gives a rigging count of 1, and the human count is 1 with one mode-0 row.
        assertEquals(1, db.getHumanCount());
        assertTrue(db.isRiggingFileExist((int) newest.getId()));

        // From the newest row, the next id is the older row. From the oldest row, getNextIdData
        // returns null, not an empty list.
        assertEquals((int) oldest.getId(), (int) db.getNextIdData((int) newest.getId()).get(0).getId());
        assertNull(db.getNextIdData((int) oldest.getId()));
        assertEquals(1, db.getFileId("a").size());

        // Removing the rig leaves the row itself, as the later count of one remaining row shows.
        db.deleteRiggingFile((int) newest.getId());
        assertFalse(db.isRiggingFileExist((int) newest.getId()));

        db.dbDelete((int) oldest.getId());
        assertEquals(1, db.getDataAll().size());
        // dbDelete also deleted the row's scan file on disk.
        assertFalse(obj.exists());
    }
}
