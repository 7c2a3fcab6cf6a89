/*
 * Static helpers for the viewer. They cap text size under large system font scales and copy a
 * line-based file while rewriting lines that start with a prefix. They also copy and delete
 * directory trees recursively and rewrite file references inside a JSON model description. The
 * methods share no state; copyDirectory calls copyFile for each file, and both directory methods
 * recurse into themselves.
 */
package com.samsung.android.scan3d.viewer;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ViewerUtil {

    private static final String TAG = "ViewerUtil";

    public static void applyUpToLargeLevel(Context context, TextView textView, float textSizeSP) {
        if (context == null) {
            Log.e(TAG, "applyUpToLargeLevel context is null");
            return;
        }

        if (textView == null) {
            Log.e(TAG, "applyUpToLargeLevel textView is null");
            return;
        }

        // Keeps the displayed size at most 1.3 times textSizeSP. Example: textSizeSP 20 and
        // fontScale 2.0 give 20 × 0.65 = 13 sp, shown as 13 × 2.0 = 26, which equals 20 × 1.3. At
        // or below 1.3 the view's size is left unchanged.
        float scaleFactor = context.getResources().getConfiguration().fontScale;
        if (scaleFactor > 1.3f) {
            float newTextSize = textSizeSP * (1.3f / scaleFactor);
            textView.setTextSize(newTextSize);
        } else {
            Log.d(TAG, "scaleFactor:" + scaleFactor);
        }
    }

    // Copies srcPath to destPath, replacing every line that starts with targetString
    // by a reference to the base name of loadPath with the given file type.
    public static void changeObjectFile(String srcPath, String destPath, String loadPath, String targetString, String fileType) throws IOException {

        FileReader in = null;
        FileWriter out = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;

        try {
            in = new FileReader(srcPath);
            reader = new BufferedReader(in);
            out = new FileWriter(destPath);
            writer = new BufferedWriter(out);

            // Takes the base name from loadPath. For "/a/b/model.obj" the name is "model"; with no
            // slash the index is -1, so substring starts at 0 and the whole name is kept.
            int lastPathIndex = loadPath.lastIndexOf('/');
            int lastSplitIndex = loadPath.lastIndexOf('.');
            // With no dot there is no extension, so the name runs to the end; "/a/model" gives
            // "model".
            if (lastSplitIndex < 0) {
                lastSplitIndex = loadPath.length();
            }
            String fileName = loadPath.substring(lastPathIndex + 1, lastSplitIndex);

            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                if (line.startsWith(targetString)) {
                    // Example: targetString "ref", loadPath "/a/b/model.obj" and fileType "png"
                    // turn the line into "ref model.png"; all other lines are copied unchanged.
                    line = targetString + " " + fileName + "." + fileType;
                }
                writer.write(line);
                // newLine writes the platform line separator, so the output's line endings may
                // differ from the source's.
                writer.newLine();
            }
            writer.flush();

        } catch (IOException ie) {
            Log.e(TAG, ie.toString());
            // Logged, then rethrown so the caller still sees the failure.
            throw ie;
        } finally {
            // Each stream is closed in its own try, so one failing close cannot skip the rest;
            // close errors are ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static void copyDirectory(File sourceDirectory, File targetDirectory) throws IOException {
        if (sourceDirectory.isDirectory()) {
            if (!targetDirectory.exists()) {
                // mkdirs also creates missing parents; an existing target directory is reused and
                // same-named files in it are overwritten.
                targetDirectory.mkdirs();
            }

            String[] children = sourceDirectory.list();
            for (int i = 0; i < children.length; i++) {
                // Recursion mirrors each child under the same name in the target.
                copyDirectory(new File(sourceDirectory, children[i]),
                        new File(targetDirectory, children[i]));
            }
        } else {
            copyFile(sourceDirectory, targetDirectory);
        }
    }

    public static void copyFile(File sourceFile, File targetFile) throws FileNotFoundException, IOException {
        InputStream input = new FileInputStream(sourceFile);
        // FileOutputStream truncates an existing target before the copy.
        OutputStream output = new FileOutputStream(targetFile);
        byte[] buf = new byte[1024];
        int bytesRead;
        // read returns -1 at end of stream and, with a non-empty buffer, never 0, so "> 0" stops
        // exactly at the end.
        while ((bytesRead = input.read(buf)) > 0) {
            output.write(buf, 0, bytesRead);
        }
        input.close();
        output.close();
    }

    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // Depth-first, so each subdirectory is emptied before it is deleted.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        // Returns only whether path itself was deleted; a failed inner delete shows up as this
        // delete failing on a non-empty directory, and a missing path yields false.
        return (path.delete());
    }

    public static void saveExtraInfo(String jsonFilePath, String fileName) {
        JSONParser jsonParser = new JSONParser();
        Object beforeParsingData;
        JSONObject jsonObject;
        FileWriter file = null;
        try {
            // Any missing key, wrong type or parse error throws here or in the lookups below and
            // lands in the catch; the file stays untouched because writing happens only at the
            // end.
            beforeParsingData = jsonParser.parse(new FileReader(jsonFilePath));
            jsonObject = (JSONObject) beforeParsingData;

            JSONArray buffersArray = (JSONArray) jsonObject.get("buffers");
            JSONObject uriBuffer = (JSONObject) buffersArray.get(0);

            // Example: fileName "model" sets the buffer uri to "model.bin", and the image uri and
            // map_Kd both to "model.png"; only the first entry of each array is changed.
            uriBuffer.put("uri", fileName + ".bin");
            Log.d(TAG, "Json : " + buffersArray.toString());

            JSONArray imagesArray = (JSONArray) jsonObject.get("images");
            JSONObject uriImage = (JSONObject) imagesArray.get(0);
            uriImage.put("uri", fileName + ".png");


            JSONArray materialArray = (JSONArray) jsonObject.get("materials");
            JSONObject extensionMaterial = (JSONObject) materialArray.get(0);

            JSONObject extensions = (JSONObject) extensionMaterial.get("extensions");
            JSONObject extensionsMtl = (JSONObject) extensions.get("MTL");

            extensionsMtl.put("map_Kd", fileName + ".png");

            file = new FileWriter(jsonFilePath);
            // The whole file is overwritten; json-simple's JSONObject is a HashMap, so key order
            // may differ from the input.
            file.write(jsonObject.toString());
            file.flush();
            file.close();

        } catch (Exception e) {
            // Every failure is logged and swallowed, so the caller gets no signal that the update
            // did not happen.
            Log.e(TAG, "cannot Open : " + jsonFilePath);
            e.printStackTrace();
        }
    }
}
