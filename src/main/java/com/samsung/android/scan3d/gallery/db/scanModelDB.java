/*
 * A single SQLite helper over one table of saved models, reached through createInstance. Each
 * query returns scanModelDBData rows ordered by descending _id. Columns ending in file hold file
 * paths. Deleting a row, or only its rigging, first reads those paths and deletes the files, then
 * changes the row. Ids are passed as int and bound as strings.
 */
package com.samsung.android.scan3d.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved models, newest first. A model is either OBJ (obj, mtl) or glTF (gltf, bin): the model
 * file goes to scan_file and the mtl to scan_mesh_file; rigging_file is the rigged model.
 * date_time holds the model's name (a scan's save time), which names its share zip.
 * Scan mode 0 is a person.
 */
public class scanModelDB extends SQLiteOpenHelper {
    private static final String TABLE = "scan_model";
    /**
     * Every column that can hold a file path; dbDelete deletes each file named in them.
     */
    private static final String[] FILE_COLUMNS = {"scan_file", "scan_mesh_file", "texture_file", "thumbnail_file",
            "rigging_file", "bin_file", "bin_rigging_file", "jw_file", "skl_file"};
    /**
     * The shared helper; createInstance replaces it when given a different application context.
     */
    private static scanModelDB sInstance;
    private final Context mContext;

    private scanModelDB(Context context) {
        super(context, "scanModel.db", null, 1);
        mContext = context;
    }

    /**
     * Synchronized so two threads can't each create a helper at once. The application context is
     * stored, so no activity is held.
     */
    public static synchronized scanModelDB createInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new scanModelDB(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, scan_file TEXT,"
                + " scan_mesh_file TEXT, texture_file TEXT, thumbnail_file TEXT, rigging_file TEXT, scan_mode INTEGER,"
                + " bin_file TEXT, bin_rigging_file TEXT, jw_file TEXT, skl_file TEXT, date_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void dbInsert(String name, String objFile, String mtlFile, String textureFile, String thumbnailFile,
                         String riggingFile, int scanMode) {
        // The OBJ form: the glTF arguments are null, so the OBJ and rigging paths are stored as
        // given.
        dbInsert(name, objFile, mtlFile, textureFile, thumbnailFile, riggingFile, scanMode, null, null, null, null);
    }

    /**
     * Each glTF path fills its column only when the OBJ counterpart is null. For example, objFile
     * null and gltfFile "a.gltf" stores "a.gltf" in scan_file, and rigging_file falls back the
     * same way. jw_file and skl_file start empty and are filled later by their update methods.
     */
    public void dbInsert(String name, String objFile, String mtlFile, String textureFile, String thumbnailFile,
                         String riggingFile, int scanMode, String gltfFile, String binFile,
                         String gltfRiggingFile, String binRiggingFile) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("scan_file", objFile != null ? objFile : gltfFile);
        values.put("scan_mesh_file", mtlFile);
        values.put("texture_file", textureFile);
        values.put("thumbnail_file", thumbnailFile);
        values.put("rigging_file", riggingFile != null ? riggingFile : gltfRiggingFile);
        values.put("scan_mode", scanMode);
        values.put("bin_file", binFile);
        values.put("bin_rigging_file", binRiggingFile);
        values.put("date_time", name);
        // AUTOINCREMENT gives every new row a larger _id than any before it, which is why ordering
        // by _id DESC lists the newest model first.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public List<scanModelDBData> getDataAll() {
        return query(null, null, null);
    }

    /**
     * _id is the primary key, so the list holds one row, or none when the id is unknown.
     */
    public List<scanModelDBData> getDataFromId(int id) {
        return query("_id = ?", args(id), null);
    }

    /**
     * Returns the row with the largest id below the given one, that is, the next older model. With
     * ids 9, 7 and 4, an id of 7 gives row 4 and an id of 4 gives null, not an empty list.
     */
    public List<scanModelDBData> getNextIdData(int id) {
        List<scanModelDBData> list = query("_id < ?", args(id), "1");
        return list.isEmpty() ? null : list;
    }

    /**
     * All ids of rows with this exact name, newest first; the list is empty when none match.
     */
    public List<Integer> getFileId(String name) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"_id"}, "name = ?", new String[]{name}, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    /**
     * Counts rows that have any rigged model path, whatever their scan mode.
     */
    public int getRiggingFileCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "rigging_file IS NOT NULL");
    }

    public int getHumanCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "scan_mode = ?", args(0));
    }

    public boolean isRiggingFileExist(int id) {
        // True only when the row exists and its rigging_file is not null.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "_id = ? AND rigging_file IS NOT NULL", args(id)) > 0;
    }

    public void dbDelete(int id) {
        // The files go first, because the paths can no longer be read once the row is gone. A file
        // that can't be deleted does not stop the row deletion.
        deleteFiles(id, FILE_COLUMNS);
        getWritableDatabase().delete(TABLE, "_id = ?", args(id));
    }

    /**
     * Deletes both rigged files and nulls their columns, so the row counts as unrigged in
     * getRiggingFileCount and isRiggingFileExist.
     */
    public void deleteRiggingFile(int id) {
        deleteFiles(id, "rigging_file", "bin_rigging_file");
        ContentValues values = new ContentValues();
        values.putNull("rigging_file");
        values.putNull("bin_rigging_file");
        getWritableDatabase().update(TABLE, values, "_id = ?", args(id));
    }

    public void dbUpdateThumbnail(int id, String path) {
        update(id, "thumbnail_file", path);
    }

    public void dbUpdateJwFile(int id, String path) {
        update(id, "jw_file", path);
    }

    public void dbUpdateSklFile(int id, String path) {
        update(id, "skl_file", path);
    }

    public void dbUpdateBinRiggingFile(int id, String path) {
        update(id, "bin_rigging_file", path);
    }

    /**
     * A glTF rigged model shares the rigging_file column with the OBJ one.
     */
    public void dbUpdateGltfRiggingFile(int id, String path) {
        update(id, "rigging_file", path);
    }

    private void update(int id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(TABLE, values, "_id = ?", args(id));
    }

    private void deleteFiles(int id, String... columns) {
        // Only the named columns are queried, so cursor index i matches columns[i]. A null path is
        // skipped.
        try (Cursor c = getReadableDatabase().query(TABLE, columns, "_id = ?", args(id), null, null, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < columns.length; i++) {
                    if (c.getString(i) != null) {
                        new File(c.getString(i)).delete();
                    }
                }
            }
        }
    }

    private List<scanModelDBData> query(String selection, String[] selectionArgs, String limit) {
        List<scanModelDBData> list = new ArrayList<>();
        // All columns, newest first; a null limit returns every matching row.
        try (Cursor c = getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, "_id DESC", limit)) {
            while (c.moveToNext()) {
                list.add(new scanModelDBData(c));
            }
        }
        return list;
    }

    /**
     * The id is bound as text. SQLite gives it INTEGER affinity when comparing it with _id, so "7"
     * matches row 7.
     */
    private static String[] args(int value) {
        return new String[]{String.valueOf(value)};
    }
}
