/*
 * Packs a list of file paths into one zip archive written at path/file_name. createZipFile opens a
 * buffered ZipOutputStream and hands each path to zip_folder. zip_folder copies a regular file's
 * bytes into a new entry in 2048-byte chunks, and a path that is not a regular file adds nothing.
 * Failures in opening or writing are logged and are not passed on to the caller.
 */
package com.samsung.android.scan3d.util.files;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {

    private static final String TAG = "Compress";

    public Compress(){
    }

    public static void createZipFile(ArrayList<String> files, String path, String file_name){
        int size = files.size();
        try {
            try {
                ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(path+"/"+file_name), 2048));
                for(int i = 0; i < size; i++) {
                    // The prefix is empty, so each entry is named by its file name alone. Two
                    // inputs with the same name in different folders make putNextEntry throw a
                    // ZipException. The IOException handler logs it, and no files after it are
                    // added.
                    zip_folder("",new File(files.get(i)), zout);
                }
                zout.close();
            }
            finally {
            }
        } catch(FileNotFoundException e) {
            Log.e("File not found", e.getMessage());
        } catch(IOException e) {
            Log.e("IOException", e.getMessage());
        }
    }

    private static void zip_folder(String par, File folder, ZipOutputStream zipOutputStream) throws IOException {


        final int BUFFER = 2048;

        // Directories and paths that do not exist fail isFile and are skipped without creating an
        // entry.
        if ( folder.isFile() )
        {
            byte data[] = new byte[BUFFER];
            String id = par+folder.getName();
            ZipEntry entry = new ZipEntry(id);
            zipOutputStream.putNextEntry(entry);
            FileInputStream fi = new FileInputStream(folder);

            BufferedInputStream bi = new BufferedInputStream(fi);
            int count;

            // read returns -1 at end of file. The last chunk can be shorter than BUFFER, so only
            // count bytes are written each time.
            while ( (count = bi.read(data, 0, BUFFER)) != -1 )
            {
                zipOutputStream.write(data, 0, count);
            }

            zipOutputStream.flush();
            zipOutputStream.closeEntry();
            bi.close();
        }
    }


}
