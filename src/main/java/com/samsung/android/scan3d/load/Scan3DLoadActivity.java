/*
 * Imports a scanned 3D model from a file into the app's model database and opens it in the viewer.
 * When started by another app with an action and data URI, onCreate handles the file directly.
 * Without an action, it launches a file picker and handles the chosen file in onActivityResult.
 * Both paths resolve the file to a path and fill a Scan3DLoadData, and they stop early if the
 * model's name already has a database row. Otherwise they copy the model files into a dated
 * internal folder with setSharedFile, insert a row with insertDB and start the viewer with the new
 * id held in mDBID. The picker path reports its outcome to the caller with the INTENT_RESULT_CODE_
 * values.
 */
package com.samsung.android.scan3d.load;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.Scan3DGalleryActivity;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;
import com.samsung.android.scan3d.util.files.FilePath;
import com.samsung.android.scan3d.util.files.fileManager;
import com.samsung.android.scan3d.viewer.Scan3DViewerActivity;
import com.samsung.android.scan3d.viewer.ViewerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Activity for launching Myfiles and handling scan result.
 *
 */
public class Scan3DLoadActivity extends FragmentActivity {
    private static final String TAG = Scan3DLoadActivity.class.getSimpleName();
    /**
     * Turns on the extra source and destination path logging in setSharedFile.
     */
    private boolean isLog = true;

    /**
     * Holds the application context, set in onCreate and used for toasts, data loading and the
     * database.
     */
    private Context mContext;

    private Intent mIntentMyfiles;
    private static final String MY_FILES_PACKAGE_PICK_DATA = "com.sec.android.app.myfiles.PICK_DATA";
    /**
     * PICK_DATA is the request code that onActivityResult matches for the picker's reply.
     */
    private static final int PICK_DATA = 100;

    private Scan3DLoadData mData;
    /**
     * Set by checkDuplication when a duplicate is found and by insertDB after insertion. It is
     * sent back under INTENT_DATA_KEY on duplication and passed to the viewer or gallery.
     */
    private int mDBID;
    private scanModelDB mModelDB;

    /**
     * Callers start this activity under the request code and receive one of the result codes
     * below. INTENT_DATA_KEY names the extra that carries the duplicate's database id.
     */
    public static int INTENT_REQUEST_CODE_LOAD = 100;
    public static int INTENT_RESULT_CODE_OK = 200;
    public static int INTENT_RESULT_CODE_CANNOT_OPEN = 201;
    public static int INTENT_RESULT_CODE_NOT_SUPPORT = 202;
    public static String INTENT_DATA_KEY = "DatabaseID";
    public static int INTENT_RESULT_CODE_DUPLICATION = 203;

    /**
     * Static, so it keeps the thumbnail destination of the latest import across instances. It
     * stays null until setSharedFile copies a model.
     */
    public static String thumbnilPath = null;

    /**
     * The intent carries no action, so onCreate opens the picker. The toast is shown from the
     * calling activity right after the launch.
     */
    public static void startScanLoadActivity(Activity activity) {
        Intent intent = new Intent(activity, Scan3DLoadActivity.class);
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE_LOAD);

        Toast.makeText(activity,
                activity.getString(R.string.import_error_toast_select_a_3d_model_to_import),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the DATA column of the query's first row. Returns null when there is no cursor, the
     * cursor is empty or the column is absent; any cursor that was opened is closed before
     * returning.
     */
    public String getPathFromUri(Uri mVideoPath) {
        Cursor cursor = this.getContentResolver().query(mVideoPath, null, null,
                null, null);
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String filePath = null;

        if (column != -1) {
            filePath = cursor.getString(column);
        }
        cursor.close();

        return filePath;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result, such as the user backing out of the picker, finishes without setResult,
        // so the caller sees the default canceled result.
        if (RESULT_OK == resultCode) {
            if (PICK_DATA == requestCode) {
                String path = null;

                if (data == null) {
                    setResult(INTENT_RESULT_CODE_CANNOT_OPEN);
                    finish();
                    return;
                }
                Uri selectedFileUri = data.getData();

                // Content URIs go through the media query; any other scheme, such as file, uses
                // the URI path directly.
                boolean is_content_uri = "content".equals(data.getScheme());
                if (is_content_uri) {
                    path = getPathFromUri(selectedFileUri);
                } else {
                    path = selectedFileUri.getPath();
                }


                if (path == null) {
                    setResult(INTENT_RESULT_CODE_CANNOT_OPEN);
                    if (selectedFileUri != null) {
                        // The toast replaces the literal %s in the string resource with the URI
                        // text.
                        Toast.makeText(mContext,
                                getApplicationContext().getString(R.string.import_error_toast_cant_open)
                                        .replace("%s", selectedFileUri.toString()),
                                Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    return;
                }
                Log.i(TAG, "selectedFileUri::" + selectedFileUri);
                Log.i(TAG, "selectedFileName::" + path);

                mData = new Scan3DLoadData();

                // make data structure for destination
                if (!mData.Scan3DLoadData(mContext, path)) {
                    Toast.makeText(mContext,
                            getApplicationContext().getString(R.string.import_error_toast_file_format_not_supported),
                            Toast.LENGTH_SHORT).show();
                    setResult(INTENT_RESULT_CODE_NOT_SUPPORT);
                    finish();
                    return;
                }

                // Duplication is checked against the source zip before is3DScanFormat extracts
                // anything, so a model already in the database is not unpacked again.
                // checkDuplication also sets mDBID to the existing row, which is returned in the
                // extra.
                String fieldName = checkDuplication(mData.getSrcFilePathZIP());
                if (!TextUtils.isEmpty(fieldName)) {
                    Log.e(TAG, "DB has already " + fieldName + " field");
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_DATA_KEY, mDBID);
                    setResult(INTENT_RESULT_CODE_DUPLICATION, intent);
                    finish();
                    return;
                }

                // is3DScanFormat unzips the archive and checks the format. setSharedFile(true)
                // then copies the files and deletes the extraction folder, and insertDB runs after
                // it, once the destination name is set and the files are copied.
                if (is3DScanFormat(mContext)) {
                    setSharedFile(true);
                    insertDB();
                    Scan3DViewerActivity.startViewerActivityFromLoad(Scan3DLoadActivity.this,
                            mDBID, true);
                    setResult(INTENT_RESULT_CODE_OK);
                    finish();
                } else {
                    // This branch covers an archive that unzipped without error but holds no
                    // recognised scan format.
                    Toast.makeText(mContext,
                            getApplicationContext().getString(R.string.import_error_toast_cant_open)
                                .replace("%s", path),
                            Toast.LENGTH_SHORT).show();
                    setResult(INTENT_RESULT_CODE_CANNOT_OPEN);
                    finish();
                }
            }
        } else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        Intent intent = getIntent();

        // When other applications attempting to call onCreate in this activity
        if (intent.getAction() != null) {
            // Here the URI always goes through the media query, whatever its scheme.
            Uri uri = intent.getData();
            String path = getPathFromUri(uri);
            if (path == null) {
                Toast.makeText(mContext,
                        getApplicationContext().getString(R.string.import_error_toast_cant_open)
                                .replace("%s", String.valueOf(uri)),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            mData = new Scan3DLoadData();
            // The && short-circuits, so the zip is extracted only when the loader accepts the
            // path. If that fails, is3DScanFormat(Context, String) retries the path as a loose
            // model file.
            boolean isZip = mData.Scan3DLoadData(mContext, path) && is3DScanFormat(mContext);
            if (isZip || is3DScanFormat(mContext, path)) {
                // Here the check runs on the received path itself, and a duplicate opens the
                // gallery at the existing row instead of returning a result.
                String fieldName = checkDuplication(path);
                if (!TextUtils.isEmpty(fieldName)) {
                    Log.e(TAG, "DB has already " + fieldName + " field DB ID is " + mDBID);
                    Scan3DGalleryActivity.startScanGalleryActivity(this, mDBID);
                    finish();
                    return;
                }

                // The source folder is deleted only for a zip, whose files were extracted there; a
                // loose file's folder is left alone.
                setSharedFile(isZip);
                insertDB();
                Scan3DViewerActivity.startViewerActivityFromLoad(Scan3DLoadActivity.this, mDBID, true);
                setResult(INTENT_RESULT_CODE_OK);
                finish();
            } else {
                Toast.makeText(mContext,
                        getApplicationContext().getString(R.string.import_error_toast_cant_open)
                                .replace("%s", path),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            openFileBrowser();
        }
    }

    /**
     * check there is same scan model with same name in DB or not.
     *
     * @return : if there is a same model in DB, return the name, otherwise return null
     */
    private String checkDuplication(String zipPath) {
        // The model name is the text before the first dot of the zip's first entry, or of the
        // file's own name. For example, dir/chair.zip with first entry chair.obj gives chair, and
        // dir/chair.obj also gives chair.
        File file = new File(zipPath);
        String name = null;
        ZipInputStream zin = null;

        try {
            String str[] = zipPath.split("\\.");
            // The extension is the text after the last dot of the whole path, compared
            // case-sensitively, so a .ZIP file takes the non-zip branch.
            if (str[str.length - 1].equals("zip")) {
                zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
                ZipEntry entry = zin.getNextEntry();
                // An empty archive counts as no duplicate.
                if (entry == null) {
                    zin.close();
                    return null;
                }

                String entryName = entry.getName().split("\\.")[0];
                Log.i(TAG, "Entry Name::" + entry.getName() + ", " + entryName);

                zin.close();
                name = entryName;
            } else {
                String fileName = file.getName().split("\\.")[0];

                Log.i(TAG, "File name ::" + file.getName() + ", " + fileName);
                name = fileName;
            }

            mModelDB = scanModelDB.createInstance(mContext);

            List<Integer> id = mModelDB.getFileId(name);
            if (id.size() == 0) {
                return null;
            }

            // When several rows share the name, only the first id is kept.
            mDBID = id.get(0);
            Log.d(TAG, "dupicated : " + mDBID);

            return name;
        } catch (Exception e) {
            e.printStackTrace();
            if (zin != null) {
                try {
                    zin.close();
                } catch (Exception ze) {
                    ze.printStackTrace();
                }
            }
            return null;
        }
    }

    private void insertDB() {
        // Inserts one row for the loaded model, then reads its id back by source file name into
        // mDBID for the viewer.
        mModelDB = scanModelDB.createInstance(mContext);

        String name = mData.getSrcFileName();
        // Load type 1 is stored as 0, and every other type as 1.
        int type = (mData.getType() == 1) ? 0 : 1;

        // OBJ models store their OBJ, MTL and texture paths. Any other model uses the longer
        // overload, storing null OBJ and MTL with the glTF and bin paths.
        if (mData.isExistOBJ()) {
            mModelDB.dbInsert(name,
                    mData.getDstFilePathOBJ(),
                    mData.getDstFilePathMTL(),
                    mData.getDstFilePathTexture(),
                    null, null,
                    type);
        } else {
            mModelDB.dbInsert(name,
                    null, // insert null to obj when gltf and bin are used
                    null, // insert null to mtl when gltf and bin are used
                    mData.getDstFilePathTexture(),
                    null, null,
                    type,
                    mData.getDstFilePathGLTF(),
                    mData.getDstFilePathBin(),
                    null,
                    null);
        }

        List<Integer> id = mModelDB.getFileId(name);
        // The first id for the name becomes mDBID; a count other than one is logged as an error.
        mDBID = id.get(0);

        Log.d(TAG, mData.getDstFilePathThumbnail());

        ScanLog.i(TAG, "String ID:: - id : " + id + "id.get(0):" + id.get(0));
        if (id == null || id.size() != 1) {
            ScanLog.e(TAG, "Error!!!! DB size is not 1::" + id);
        }
    }

    private boolean is3DScanFormat(Context context, String path) {
        // For a regular file, records its format and reloads the source fields from its parent
        // folder and base name. Any other path leaves mData as the earlier load set it. A
        // recognised format also gets a destination folder under today's internal save path.
        File file = new File(path);

        if (file.isFile()) {
            mData.set3DFormat(file);
            mData.Scan3DLoadData(file.getParent(), file.getName().split("\\.")[0]);
        }

        if (mData.is3DScanFormat()) {
            mData.setDstFileParent(FilePath.getSavePathInternalWithToday(context));
            return true;
        } else {
            return false;
        }
    }

    private boolean is3DScanFormat(Context context) {
        // Unzips the archive into its own parent folder, then offers every regular file name in
        // that folder to set3DScanDataFotmat, including files that were there before. An
        // IOException from unzipping returns false.
        File srcZipFile = new File(mData.getSrcFilePathZIP());
        File srcDir = new File(mData.getSrcFileParent());

        try {
            fileManager.unzip(srcZipFile, srcDir);
            for (File file : srcDir.listFiles()) {
                if (file.isFile()) {
                    String filename = file.getName();
                    mData.set3DScanDataFotmat(filename);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (mData.is3DScanFormat()) {
            // A recognised format gets the dated internal folder as its destination parent.
            mData.setDstFileParent(FilePath.getSavePathInternalWithToday(context));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the picker for any file type, and the chosen file comes back to onActivityResult under
     * PICK_DATA. If no activity handles the action, the exception is only logged.
     */
    private void openFileBrowser() {
        Log.d(TAG, "openFileBrowser");
        mIntentMyfiles = new Intent(MY_FILES_PACKAGE_PICK_DATA);
        mIntentMyfiles.putExtra("SELECTOR_CATEGORY_TYPE", 0); // ALLFILES(0)
        mIntentMyfiles.putExtra("CONTENT_TYPE", "*"); // ALLFILES
        mIntentMyfiles.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            startActivityForResult(mIntentMyfiles, PICK_DATA);
        } catch (ActivityNotFoundException ane) {
            ane.printStackTrace();
            Log.e(TAG, TAG + "MyFiles is not installed !!");
        }
    }

    /**
     * Copies the OBJ set when OBJ, MTL and texture all exist. Otherwise it copies the glTF set
     * when glTF, bin and texture all exist, and copies nothing when neither set is complete. It
     * returns true whenever it returns normally. An IOException is only printed, and it skips the
     * remaining copies and the deletion.
     */
    private boolean setSharedFile(boolean deleteSrcDirectory) {
        Log.d(TAG, "setSharedFile");

        try {
            File srcFileOBJ = new File(mData.getSrcFilePathOBJ());
            File srcFileMTL = new File(mData.getSrcFilePathMTL());
            File srcFileTexture = new File(mData.getSrcFilePathTexture());

            File srcFileGltf = new File(mData.getSrcFilePathGLTF());
            File srcFileBin = new File(mData.getSrcFilePathBin());

            File srcParent = null;
            // Without a known source parent, nothing is deleted.
            if (mData.getSrcFileParent() != null) {
                srcParent = new File(mData.getSrcFileParent());
            }

            // Copy previous files to internal app storage
            if ((!srcFileOBJ.exists()) || (!srcFileMTL.exists()) || (!srcFileTexture.exists())) {
                // The glTF set is tried only when the OBJ set is incomplete.
                if (srcFileGltf.exists() && srcFileBin.exists() && srcFileTexture.exists()) {
                    // The destination name is copied from the source name before any destination
                    // path is read.
                    mData.setDstFileName(mData.getSrcFileName());

                    File dstFileGltf = new File(mData.getDstFilePathGLTF());
                    File dstFileBin = new File(mData.getDstFilePathBin());
                    File dstFileTexture = new File(mData.getDstFilePathTexture());

                    if (isLog) {
                        Log.d(TAG, "srcFileOBJ: " + srcFileOBJ.getAbsolutePath());
                        Log.d(TAG, "srcFileMTL: " + srcFileMTL.getAbsolutePath());
                        Log.d(TAG, "srcFileTexture: " + srcFileTexture.getAbsolutePath());

                        Log.d(TAG, "dstFileGltf: " + dstFileGltf.getAbsolutePath());
                        Log.d(TAG, "dstFileBin: " + dstFileBin.getAbsolutePath());
                        Log.d(TAG, "dstFileTexture: " + dstFileTexture.getAbsolutePath());

                        Log.d(TAG, "dstFileThumbnail: " + mData.getDstFilePathThumbnail());
                    }

                    // The static thumbnail path is recorded before copying, so it is set even if a
                    // copy then fails.
                    thumbnilPath = mData.getDstFilePathThumbnail();

                    fileManager.copy(srcFileGltf, dstFileGltf);
                    fileManager.copy(srcFileBin, dstFileBin);
                    fileManager.copy(srcFileTexture, dstFileTexture);

                    // Deletion comes only after all three copies have succeeded, and only when the
                    // caller asked for it.
                    if (srcParent != null) {
                        if (deleteSrcDirectory) {
                            ViewerUtil.deleteDirectory(srcParent);
                        }
                    }
                }
            } else {
                mData.setDstFileName(mData.getSrcFileName());

                File dstFileOBJ = new File(mData.getDstFilePathOBJ());
                File dstFileMTL = new File(mData.getDstFilePathMTL());
                File dstFileTexture = new File(mData.getDstFilePathTexture());

                if (isLog) {
                    Log.d(TAG, "srcFileOBJ: " + srcFileOBJ.getAbsolutePath());
                    Log.d(TAG, "srcFileMTL: " + srcFileMTL.getAbsolutePath());
                    Log.d(TAG, "srcFileTexture: " + srcFileTexture.getAbsolutePath());

                    Log.d(TAG, "dstFileOBJ: " + dstFileOBJ.getAbsolutePath());
                    Log.d(TAG, "dstFileMTL: " + dstFileMTL.getAbsolutePath());
                    Log.d(TAG, "dstFileTexture: " + dstFileTexture.getAbsolutePath());
                    Log.d(TAG, "dstFileThumbnail: " + mData.getDstFilePathThumbnail());
                }

                thumbnilPath = mData.getDstFilePathThumbnail();

                fileManager.copy(srcFileOBJ, dstFileOBJ);
                fileManager.copy(srcFileMTL, dstFileMTL);
                fileManager.copy(srcFileTexture, dstFileTexture);
                // The same rule as the glTF branch applies: the source folder is removed only when
                // known and requested, after the copies succeed.
                if (srcParent != null && deleteSrcDirectory) {
                    ViewerUtil.deleteDirectory(srcParent);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }
}
