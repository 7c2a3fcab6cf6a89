package com.samsung.android.scan3d;

import android.graphics.Bitmap;

import com.arcsoft.libarc3dbinding.jni.MeshFiles;
import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.util.files.FilePath;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Model files as a scan or an export writes them: a glTF tetrahedron (+.bin) or OBJ, PNG textures, zips, saved models. */
public final class ModelFiles {

    public static scanModelDB db() {
        return scanModelDB.createInstance(RuntimeEnvironment.getApplication());
    }

    /** A saved object model as the viewer's save leaves it: today's glTF, bin, 8x8 texture, the thumbnail if asked, and its row; returns its id. */
    public static int saved(String name, float size, boolean thumb) throws Exception {
        // Names are appended straight onto this path, so it ends in a separator.
        String dir = FilePath.getSavePathInternalWithToday(RuntimeEnvironment.getApplication());
        gltf(new File(dir), name, "Object", size);
        png(new File(dir), name + ".png", 8);
        if (thumb) png(new File(dir), name + "_thumb.png", 8);
        // The row points at the texture, the optional thumbnail, and the glTF and bin pair, with
        // mode 1 and no rigging files.
        db().dbInsert(name, null, null, dir + name + ".png", thumb ? dir + name + "_thumb.png" : null, null, 1,
                dir + name + ".gltf", dir + name + ".bin", null, null);
        // Looks the row up by name, so names must be unique within a test. The first match's id is
        // returned.
        return db().getFileId(name).get(0);
    }

    public static File png(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An empty size x size image. Tests read the size back as the drawable's intrinsic
            // width.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes base.gltf and base.bin; model is the Arc3DTech "Model" value, null for no extension. */
    public static File gltf(File dir, String base, String model) {
        return gltf(dir, base, model, 1f);
    }

    /** The tetrahedron stands size high. */
    public static File gltf(File dir, String base, String model, float size) {
        ARC_3DViewer_MESH mesh = new ARC_3DViewer_MESH();
        // Apex at (0, size, 0) over a base triangle at y 0. With size 2 the model stands 2 high.
        mesh.m_Vertices = new float[]{0f, size, 0f, -.5f, 0f, .5f, .5f, 0f, .5f, 0f, 0f, -.5f};
        mesh.m_Texcoords = new float[]{.5f, 0f, 0f, 1f, 1f, 1f, .5f, .5f};
        // Four triangles with three indices each, all within vertices 0 to 3.
        mesh.m_Faces = new int[]{0, 1, 2, 0, 2, 3, 0, 3, 1, 1, 3, 2};
        // The glTF names base.png as its texture, which callers write with png(). ScanAngle is
        // always 60;0;0;60, and with a null model no extension name is passed.
        MeshFiles.writeGltf(dir.getPath(), base, base + ".png", model == null ? null : "Arc3DTech", new String[]{"Model", "ScanAngle"},
                new String[]{model, "60;0;0;60"}, mesh, null);
        return new File(dir, base + ".gltf");
    }

    /** Writes base.obj (its 4th line names the kind, as a scan writes it) and base.mtl. */
    public static File obj(File dir, String base, String kind) throws Exception {
        Files.write(new File(dir, base + ".mtl").toPath(), "newmtl m\n".getBytes());
        File file = new File(dir, base + ".obj");
        Files.write(file.toPath(), ("# obj\nmtllib " + base + ".mtl\n# scan\n# " + kind + "\nv 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n").getBytes());
        return file;
    }

    public static File zip(File zip, File... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File entry : entries) {
                // Each entry is stored under its bare file name, so the archive has no folders.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(Files.readAllBytes(entry.toPath()));
                out.closeEntry();
            }
        }
        return zip;
    }
}
