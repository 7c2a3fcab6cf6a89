/*
 * Holds one scan_model row, copied out of a cursor when it is built, so the values stay usable
 * after the cursor closes. Every field is final. The constructor is package-private, so classes
 * outside the db package can't build one. The name and bin_rigging_file columns are not read.
 */
package com.samsung.android.scan3d.gallery.db;

import android.database.Cursor;

/**
 * One row of scanModelDB.
 */
public class scanModelDBData {
    private final long id;
    private final int scanMode;
    private final String scanFileName;
    private final String scanMeshFileName;
    private final String textureFileName;
    private final String thumbnailFileName;
    private final String scanRiggingFileName;
    private final String binFileName;
    private final String jwFileName;
    private final String sklFileName;
    private final String dateTime;

    /**
     * Finds each column by name, so the cursor must carry every one of them. getColumnIndexOrThrow
     * throws IllegalArgumentException otherwise; an _id-only cursor like the one in getFileId
     * couldn't be used here.
     */
    scanModelDBData(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        scanMode = c.getInt(c.getColumnIndexOrThrow("scan_mode"));
        scanFileName = c.getString(c.getColumnIndexOrThrow("scan_file"));
        scanMeshFileName = c.getString(c.getColumnIndexOrThrow("scan_mesh_file"));
        textureFileName = c.getString(c.getColumnIndexOrThrow("texture_file"));
        thumbnailFileName = c.getString(c.getColumnIndexOrThrow("thumbnail_file"));
        // Null means the model has no rigging. The gallery adapter and the camera both branch on
        // this value.
        scanRiggingFileName = c.getString(c.getColumnIndexOrThrow("rigging_file"));
        binFileName = c.getString(c.getColumnIndexOrThrow("bin_file"));
        jwFileName = c.getString(c.getColumnIndexOrThrow("jw_file"));
        sklFileName = c.getString(c.getColumnIndexOrThrow("skl_file"));
        // Holds the model's name, as stored by dbInsert.
        dateTime = c.getString(c.getColumnIndexOrThrow("date_time"));
    }

    public long getId() {
        return id;
    }

    public int getScanMode() {
        return scanMode;
    }

    public String getScanFileName() {
        return scanFileName;
    }

    public String getScanMeshFileName() {
        return scanMeshFileName;
    }

    public String getTextureFileName() {
        return textureFileName;
    }

    public String getThumbnailFileName() {
        return thumbnailFileName;
    }

    public String getScanRiggingFileName() {
        return scanRiggingFileName;
    }

    public String getBinFileName() {
        return binFileName;
    }

    public String getJwFileName() {
        return jwFileName;
    }

    public String getSklFileName() {
        return sklFileName;
    }

    public String getDateTime() {
        return dateTime;
    }
}
