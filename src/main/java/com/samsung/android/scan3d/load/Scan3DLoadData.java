/*
 * Tracks one 3D scan's files, which share a base name under a source folder and a destination
 * folder, and builds their full paths by appending fixed extensions. One of the two Scan3DLoadData
 * methods sets up the source side, either from a ZIP path or from a folder and base name.
 * set3DScanDataFotmat or set3DFormat then record which companion files exist, and the type,
 * is3DScanFormat and source texture-path answers depend on those flags. The type is 1 for a human
 * model and 2 otherwise, read from the OBJ's fourth line or from the glTF mesh extension, with 0
 * meaning not yet determined. setDstFileParent must run before setDstFileName, because the latter
 * probes destination paths.
 */
package com.samsung.android.scan3d.load;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.scan3d.main.Scan3DConstant;
import com.samsung.android.scan3d.util.files.FilePath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Scan3DLoadData {
    private static String EXTENSION_BIN = "bin";
    private static String EXTENSION_GLTF = "gltf";
    private static String EXTENSION_MTL = "mtl";
    private static String EXTENSION_OBJ = "obj";
    private static String EXTENSION_PNG = "png";
    private static String EXTENSION_TEXTURE = "texture";
    private static String EXTENSION_THUMBNAIL = "_thumb.png";
    private static String EXTENSION_ZIP = "zip";
    private static String FLAG_HUMAN_OBJECT = "Human";
    private static final String TAG = Scan3DLoadData.class.getSimpleName();
    /**
     * The destination folder is joined to the name with no separator added, so it must end in one.
     */
    private String mDstFileName;
    private String mDstFileParent;
    /**
     * These flags are only ever set to true in this class, so once a file is recorded it stays
     * recorded for the life of the instance.
     */
    private boolean mExistBin = false;
    private boolean mExistGltf = false;
    private boolean mExistMtl = false;
    private boolean mExistOBJ = false;
    private boolean mExistPng = false;
    private boolean mExistTexture = false;
    private String mSrcFileName;
    private String mSrcFileParent;
    private String mSrcFilePathZIP;
    /**
     * 0 until a type is determined, then 1 for human or 2 for anything else.
     */
    private int mType = 0;

    public boolean Scan3DLoadData(Context mContext, String filePath) {
        // Only the text after the last dot is checked, so "a/b.zip" and "a.b/c.zip" pass while a
        // path without a dot fails.
        String[] str = filePath.split("\\.");
        if (str.length < 2 || !str[str.length - 1].equals(EXTENSION_ZIP)) {
            return false;
        }
        this.mType = 0;
        this.mSrcFilePathZIP = filePath;
        // For ".../foo_bar.zip" the name splits on dots to "foo_bar" and then on underscores to
        // "bar", which becomes the base name of every source path.
        str = new File(this.mSrcFilePathZIP).getName().split("\\.");
        String[] arr = str[0].split("_");
        this.mSrcFileName = arr[arr.length - 1];
        // Source files are expected in a temp folder under today's internal save path; mkdir
        // creates only the last level, and true is returned whether the folder already existed or
        // not.
        this.mSrcFileParent = FilePath.getSavePathInternalWithToday(mContext) + "temp/";
        Log.i(TAG, "mSrcFileName::" + this.mSrcFileName + ", mSrcFileParent::" + this.mSrcFileParent);
        File file = new File(this.mSrcFileParent);
        if (file.exists()) {
            return true;
        }
        file.mkdir();
        return true;
    }

    /**
     * Sets up the source side directly with no extension check, appending a separator so the
     * getters can add the name; the ZIP path and mType are left as they were.
     */
    public boolean Scan3DLoadData(String dstFileParent, String srcFileName) {
        this.mSrcFileParent = dstFileParent + "/";
        this.mSrcFileName = srcFileName;
        return true;
    }

    /**
     * Each destination getter concatenates folder, base name and extension, so it reflects
     * whatever setDstFileParent and setDstFileName last stored.
     */
    public String getDstFilePathBin() {
        return this.mDstFileParent + this.mDstFileName + "." + EXTENSION_BIN;
    }

    public String getDstFilePathGLTF() {
        return this.mDstFileParent + this.mDstFileName + "." + EXTENSION_GLTF;
    }

    public String getDstFilePathMTL() {
        return this.mDstFileParent + this.mDstFileName + "." + EXTENSION_MTL;
    }

    public String getDstFilePathOBJ() {
        return this.mDstFileParent + this.mDstFileName + "." + EXTENSION_OBJ;
    }

    public String getDstFilePathTexture() {
        return this.mDstFileParent + this.mDstFileName + "." + EXTENSION_PNG;
    }

    /**
     * The suffix carries its own underscore and dot, so for base "scan" this gives
     * "scan_thumb.png".
     */
    public String getDstFilePathThumbnail() {
        return this.mDstFileParent + this.mDstFileName + EXTENSION_THUMBNAIL;
    }

    public String getSrcFileName() {
        return this.mSrcFileName;
    }

    public String getSrcFileParent() {
        return this.mSrcFileParent;
    }

    public String getSrcFilePathBin() {
        return this.mSrcFileParent + this.mSrcFileName + "." + EXTENSION_BIN;
    }

    public String getSrcFilePathGLTF() {
        return this.mSrcFileParent + this.mSrcFileName + "." + EXTENSION_GLTF;
    }

    public String getSrcFilePathMTL() {
        return this.mSrcFileParent + this.mSrcFileName + "." + EXTENSION_MTL;
    }

    public String getSrcFilePathOBJ() {
        return this.mSrcFileParent + this.mSrcFileName + "." + EXTENSION_OBJ;
    }

    /**
     * Returns the .texture path once that file has been recorded, and otherwise falls back to the
     * .png path even if no PNG was recorded.
     */
    public String getSrcFilePathTexture() {
        if (this.mExistTexture) {
            return this.mSrcFileParent + this.mSrcFileName + "." + EXTENSION_TEXTURE;
        }
        return this.mSrcFileParent + this.mSrcFileName + "." + EXTENSION_PNG;
    }

    public String getSrcFilePathZIP() {
        return this.mSrcFilePathZIP;
    }

    /**
     * Computed lazily: OBJ wins over glTF when both are recorded, and if neither is, 0 is returned
     * and the next call tries again.
     */
    public int getType() {
        if (this.mType == 0) {
            if (this.mExistOBJ) {
                this.mType = setType(getSrcFilePathOBJ());
            } else if (this.mExistGltf) {
                this.mType = setTypeFromGLTF(getSrcFilePathGLTF());
            }
        }
        return this.mType;
    }

    //obj or gltf with everything should be true
    public boolean is3DScanFormat() {
        if (this.mExistOBJ && this.mExistMtl && (this.mExistTexture || this.mExistPng)) {
            return true;
        }
        // For glTF, the first mesh must carry an extensions.Arc3DTech object; a missing level, an
        // unreadable file or bad JSON throws and yields false.
        if (this.mExistGltf && this.mExistBin && (this.mExistTexture || this.mExistPng)) {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = null;
            try {
                JsonObject rootObj = (JsonObject) jsonParser.parse(new FileReader(getSrcFilePathGLTF()));
                jsonObject = rootObj.getAsJsonArray("meshes").get(0).getAsJsonObject().getAsJsonObject("extensions").getAsJsonObject("Arc3DTech");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (jsonObject != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isExistOBJ() {
        return this.mExistOBJ;
    }

    /**
     * Probes the disk beside the given file instead of matching names, checking only texture/PNG,
     * glTF and bin, so the OBJ and MTL flags are untouched; when a .texture file exists the PNG is
     * not checked.
     */
    public void set3DFormat(File file) {
        // Everything from the first dot in the file name is dropped; the folder part is kept.
        String fileName = new File(file.getParent(), file.getName().split("\\.")[0]).getPath();
        if (new File(fileName + "." + EXTENSION_TEXTURE).exists()) {
            this.mExistTexture = true;
        } else if (new File(fileName + "." + EXTENSION_PNG).exists()) {
            this.mExistPng = true;
        }
        if (new File(fileName + "." + EXTENSION_GLTF).exists()) {
            this.mType = setTypeFromGLTF(fileName + "." + EXTENSION_GLTF);
            this.mExistGltf = true;
        }
        if (new File(fileName + "." + EXTENSION_BIN).exists()) {
            this.mExistBin = true;
        }
    }

    /**
     * Matches one listed file name against the base name and sets the flag of the extension it
     * equals, unless that flag is already set. With base "scan", "scan.obj" sets mExistOBJ and
     * reads the type from the source OBJ, "scan.gltf" does the same through the glTF, and
     * "other.obj" or a repeated name changes nothing.
     */
    public void set3DScanDataFotmat(String fileName) {

        if (!this.mExistTexture && fileName.equals(this.mSrcFileName + "." + EXTENSION_TEXTURE)) {
            this.mExistTexture = true;
        } else if (this.mExistPng || !fileName.equals(this.mSrcFileName + "." + EXTENSION_PNG)) {
            if (this.mExistOBJ || !fileName.equals(this.mSrcFileName + "." + EXTENSION_OBJ)) {
                if (this.mExistMtl || !fileName.equals(this.mSrcFileName + "." + EXTENSION_MTL)) {
                    if (this.mExistGltf || !fileName.equals(this.mSrcFileName + "." + EXTENSION_GLTF)) {
                        if (!this.mExistBin && fileName.equals(this.mSrcFileName + "." + EXTENSION_BIN)) {
                            this.mExistBin = true;
                            return;
                        }
                        return;
                    }
                    // A glTF that cannot be parsed leaves mType at 2, not 0, so getType will not
                    // retry it.
                    this.mType = setTypeFromGLTF(getSrcFilePathGLTF());
                    this.mExistGltf = true;
                    return;
                }
                this.mExistMtl = true;
                return;
            }
            this.mType = setType(getSrcFilePathOBJ());
            this.mExistOBJ = true;
        } else {
            this.mExistPng = true;
        }
    }

    /**
     * Finds a free destination base name by testing only the OBJ path: if "model.obj" and "model
     * (1).obj" both exist, the result is "model (2)".
     */
    public void setDstFileName(String filename) {
        this.mDstFileName = filename;
        int count = 1;
        File tempFile = new File(getDstFilePathOBJ());
        while (tempFile.exists()) {
            this.mDstFileName = filename + " (" + count + ")";
            tempFile = new File(getDstFilePathOBJ());
            count++;
        }
    }

    public void setDstFileParent(String filename) {
        this.mDstFileParent = filename;
    }

    /**
     * Returns 1 when the OBJ's fourth line contains "Human", and 2 otherwise, including when the
     * file has fewer than four lines.
     */
    public int setType(String obj_path) {
        File objFile = new File(obj_path);
        int ret = 2;
        if (objFile.exists()) {
            String line = null;
            int i = 0;
            // the 4th line of the OBJ file tells whether the model is human
            try (FileReader fileReader = new FileReader(objFile);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                // When the loop ends normally, line holds the fourth line; if the file ends early
                // it holds null.
                while (i < 4) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        Log.w(TAG, "Failed to get 4-th line");
                        break;
                    } else {
                        i++;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception in setType", e);
            }
            if (line == null) {
                return 2;
            }
            if (line.contains(FLAG_HUMAN_OBJECT)) {
                ret = 1;
            }
            Log.d(TAG, "setType: " + line);
            return ret;
        } else {
            // A missing source OBJ is retried once at the destination OBJ path, and the equality
            // check ends the recursion if that file is missing too.
            Log.e(TAG, obj_path + "is not extist");
            String dstPath = getDstFilePathOBJ();
            if (obj_path.equals(dstPath)) {
                return ret;
            }
            return setType(dstPath);
        }
    }

    /**
     * Reads meshes[0].extensions.Arc3DTech and the model key as a string: exactly the human value
     * gives 1, any other non-empty value gives 2, and a missing key, an empty value or a read
     * error also gives 2.
     */
    public int setTypeFromGLTF(String gltf_path) {
        int ret = 2;
        JsonParser jsonParser = new JsonParser();
        JsonObject rootObj = null;
        String model = null;
        try {
            rootObj = (JsonObject) jsonParser.parse(new FileReader(gltf_path));
            model = rootObj.getAsJsonArray("meshes").get(0).getAsJsonObject().getAsJsonObject("extensions").getAsJsonObject("Arc3DTech").getAsJsonPrimitive(Scan3DConstant.GLTF_MODEL_KEY).getAsString();
            Log.i(TAG, "Model::" + model);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setTypeFromGLTF::" + e.toString());
            return 2;
        }
        if (!TextUtils.isEmpty(model)) {
            if (model.equals(Scan3DConstant.GLTF_MODEL_VALUE_HUMAN)) {
                ret = 1;
            }
            return ret;
        }
        return 2;
    }
}
