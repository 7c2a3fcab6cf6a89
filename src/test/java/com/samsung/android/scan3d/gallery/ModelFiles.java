package com.samsung.android.scan3d.gallery;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Model files as a scan or an export writes them: one-triangle glTF (+.bin) or OBJ, PNG textures, zips. */
public final class ModelFiles {

    public static File png(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes base.gltf and base.bin; model is the Arc3DTech "Model" value, null for no extension. */
    public static File gltf(File dir, String base, String model) throws Exception {
        ByteBuffer bin = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        bin.putFloat(12, 1f).putFloat(28, 1f);
        Files.write(new File(dir, base + ".bin").toPath(), bin.array());
        String ext = model == null ? "" : ",\"extensions\":{\"Arc3DTech\":{\"Date\":\"20240101\",\"Model\":\"" + model + "\",\"ScanAngle\":\"\"}}";
        File file = new File(dir, base + ".gltf");
        Files.write(file.toPath(), ("{\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0}}]" + ext + "}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\"}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":36}],\"buffers\":[{\"uri\":\"" + base + ".bin\",\"byteLength\":36}]}").getBytes());
        return file;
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
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(Files.readAllBytes(entry.toPath()));
                out.closeEntry();
            }
        }
        return zip;
    }
}
