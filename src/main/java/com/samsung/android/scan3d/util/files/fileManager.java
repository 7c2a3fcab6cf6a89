/*
 * Provides static file helpers that create a directory tree, copy one file over any existing
 * target, and extract a zip archive into a directory.
 */
package com.samsung.android.scan3d.util.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class fileManager {

    public static boolean createFolder(String path) {
        // Returns false both on failure and when the directory already exists, because mkdirs
        // reports only whether it created something.
        return new File(path).mkdirs();
    }

    public static void copy(File src, File dst) throws IOException {
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void unzip(File zip, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File out = new File(dir, entry.getName());
                String outPath = out.getCanonicalPath();
                // Each entry's canonical path must equal the target or start with the target plus
                // a separator. For example, with dir /data/x, the entry ../y resolves to /data/y
                // and is refused. The added separator also refuses /data/xy.
                if (!outPath.equals(dirPath) && !outPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before its directory entry, or have none, so the parents
                // are created for each file.
                out.getParentFile().mkdirs();
                // Copying from the zip stream reads only up to the end of the current entry, and
                // an existing file is overwritten.
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
