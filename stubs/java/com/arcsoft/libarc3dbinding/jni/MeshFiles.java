package com.arcsoft.libarc3dbinding.jni;

import android.opengl.Matrix;

import com.arcsoft.libarc3dviewer.parameters.ARC_3DViewer_MESH;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in helper (no library counterpart) shared by the ArcSoft binding and viewer stand-ins: reads
 * a model's .gltf (with the sibling .bin of the same base name) or .obj into a mesh with one index
 * per corner, writes .gltf/.bin and .jw (joint ids and weights, 4 per vertex) files, and projects
 * model points to the screen.
 */
public final class MeshFiles {

    public static int read(String path, ARC_3DViewer_MESH mesh) {
        try {
            File file = new File(path).getAbsoluteFile();
            if (path.toLowerCase().endsWith(".gltf")) {
                readGltf(file, mesh);
            } else {
                readObj(file, mesh);
            }
            return 0;
        } catch (IOException | JSONException | RuntimeException e) {
            return 2;
        }
    }

    private static void readGltf(File file, ARC_3DViewer_MESH mesh) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        String base = file.getName().substring(0, file.getName().lastIndexOf('.'));
        ByteBuffer bin = ByteBuffer.wrap(Files.readAllBytes(new File(file.getParentFile(), base + ".bin").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        JSONObject primitive = root.getJSONArray("meshes").getJSONObject(0).getJSONArray("primitives").getJSONObject(0);
        JSONObject attributes = primitive.getJSONObject("attributes");
        mesh.m_Vertices = accessor(root, bin, attributes.getInt("POSITION"));
        mesh.m_Normals = attributes.has("NORMAL") ? accessor(root, bin, attributes.getInt("NORMAL")) : new float[0];
        mesh.m_Texcoords = attributes.has("TEXCOORD_0") ? accessor(root, bin, attributes.getInt("TEXCOORD_0")) : new float[0];
        int[] faces;
        if (primitive.has("indices")) {
            float[] indices = accessor(root, bin, primitive.getInt("indices"));
            faces = new int[indices.length];
            for (int i = 0; i < faces.length; i++) {
                faces[i] = (int) indices[i];
            }
        } else {
            faces = new int[mesh.m_Vertices.length / 3];
            for (int i = 0; i < faces.length; i++) {
                faces[i] = i;
            }
        }
        setCounts(mesh, faces);
    }

    private static float[] accessor(JSONObject root, ByteBuffer bin, int index) throws JSONException {
        JSONObject accessor = root.getJSONArray("accessors").getJSONObject(index);
        String type = accessor.getString("type");
        int components = type.equals("SCALAR") ? 1 : type.startsWith("VEC") ? type.charAt(3) - '0' : 16;
        int componentType = accessor.getInt("componentType");
        int size = componentType == 5126 || componentType == 5125 ? 4 : componentType == 5123 || componentType == 5122 ? 2 : 1;
        JSONObject view = root.getJSONArray("bufferViews").getJSONObject(accessor.getInt("bufferView"));
        int offset = view.optInt("byteOffset") + accessor.optInt("byteOffset");
        int stride = view.optInt("byteStride", components * size);
        int count = accessor.getInt("count");
        float[] out = new float[count * components];
        for (int i = 0; i < count; i++) {
            for (int c = 0; c < components; c++) {
                int p = offset + i * stride + c * size;
                out[i * components + c] = componentType == 5126 ? bin.getFloat(p) : size == 4 ? bin.getInt(p)
                        : size == 2 ? bin.getShort(p) & 0xFFFF : bin.get(p) & 0xFF;
            }
        }
        return out;
    }

    private static void readObj(File file, ARC_3DViewer_MESH mesh) throws IOException {
        List<float[]> v = new ArrayList<>(), vt = new ArrayList<>(), vn = new ArrayList<>();
        List<int[]> corners = new ArrayList<>();
        Map<String, Integer> ids = new HashMap<>();
        List<Integer> faces = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("v") || t[0].equals("vn")) {
                    (t[0].equals("v") ? v : vn).add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                } else if (t[0].equals("vt")) {
                    vt.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2])});
                } else if (t[0].equals("f")) {
                    int[] polygon = new int[t.length - 1];
                    for (int k = 1; k < t.length; k++) {
                        Integer id = ids.get(t[k]);
                        if (id == null) {
                            String[] p = t[k].split("/");
                            corners.add(new int[]{index(p, 0, v.size()), index(p, 1, vt.size()), index(p, 2, vn.size())});
                            id = corners.size() - 1;
                            ids.put(t[k], id);
                        }
                        polygon[k - 1] = id;
                    }
                    for (int k = 1; k + 1 < polygon.length; k++) {
                        faces.add(polygon[0]);
                        faces.add(polygon[k]);
                        faces.add(polygon[k + 1]);
                    }
                }
            }
        }
        int n = corners.size();
        mesh.m_Vertices = new float[n * 3];
        mesh.m_Texcoords = new float[vt.isEmpty() ? 0 : n * 2];
        mesh.m_Normals = new float[vn.isEmpty() ? 0 : n * 3];
        for (int i = 0; i < n; i++) {
            int[] c = corners.get(i);
            System.arraycopy(v.get(c[0]), 0, mesh.m_Vertices, i * 3, 3);
            if (!vt.isEmpty() && c[1] >= 0) {
                System.arraycopy(vt.get(c[1]), 0, mesh.m_Texcoords, i * 2, 2);
            }
            if (!vn.isEmpty() && c[2] >= 0) {
                System.arraycopy(vn.get(c[2]), 0, mesh.m_Normals, i * 3, 3);
            }
        }
        int[] faceArray = new int[faces.size()];
        for (int i = 0; i < faceArray.length; i++) {
            faceArray[i] = faces.get(i);
        }
        setCounts(mesh, faceArray);
    }

    private static int index(String[] parts, int k, int size) {
        if (parts.length <= k || parts[k].isEmpty()) {
            return -1;
        }
        int i = Integer.parseInt(parts[k]);
        return i > 0 ? i - 1 : size + i;
    }

    private static void setCounts(ARC_3DViewer_MESH mesh, int[] faces) {
        mesh.m_Faces = faces;
        mesh.m_TexFaces = faces;
        mesh.m_NormalFaces = faces;
        mesh.m_NumFaces = faces.length / 3;
        mesh.m_NumVertices = mesh.m_Vertices.length / 3;
        mesh.m_NumTexcoords = mesh.m_Texcoords.length / 2;
        mesh.m_NumNormals = mesh.m_Normals.length / 3;
    }

    /**
     * Writes folder/name.gltf and folder/name.bin; the image is the texture file named texture, and
     * the text fields go to meshes[0].extensions.extensionName. rotation (4x4, may be null) turns
     * the mesh.
     */
    public static int writeGltf(String folder, String name, String texture, String extensionName, String[] keys,
                                String[] values, ARC_3DViewer_MESH mesh, float[] rotation) {
        if (mesh == null || mesh.m_Vertices == null || mesh.m_Faces == null) {
            return 2;
        }
        try {
            JSONArray views = new JSONArray();
            JSONArray accessors = new JSONArray();
            ByteArrayOutputStream bin = new ByteArrayOutputStream();
            JSONObject attributes = new JSONObject();
            float[] positions = turn(mesh.m_Vertices, rotation, 1f);
            int position = add(views, accessors, bin, floats(positions), positions.length / 3, "VEC3", 5126);
            float[] b = bounds(positions);
            accessors.getJSONObject(position).put("min", new JSONArray(Arrays.copyOfRange(b, 0, 3)))
                    .put("max", new JSONArray(Arrays.copyOfRange(b, 3, 6)));
            attributes.put("POSITION", position);
            if (mesh.m_Normals != null && mesh.m_Normals.length > 0) {
                float[] normals = turn(mesh.m_Normals, rotation, 0f);
                attributes.put("NORMAL", add(views, accessors, bin, floats(normals), normals.length / 3, "VEC3", 5126));
            }
            if (mesh.m_Texcoords != null && mesh.m_Texcoords.length > 0) {
                attributes.put("TEXCOORD_0", add(views, accessors, bin, floats(mesh.m_Texcoords), mesh.m_Texcoords.length / 2, "VEC2", 5126));
            }
            ByteBuffer faces = ByteBuffer.allocate(mesh.m_Faces.length * 4).order(ByteOrder.LITTLE_ENDIAN);
            faces.asIntBuffer().put(mesh.m_Faces);
            int indices = add(views, accessors, bin, faces, mesh.m_Faces.length, "SCALAR", 5125);

            JSONObject fields = new JSONObject();
            for (int i = 0; keys != null && values != null && i < keys.length; i++) {
                fields.put(keys[i], values[i]);
            }
            JSONObject meshJson = new JSONObject().put("primitives", new JSONArray().put(
                    new JSONObject().put("attributes", attributes).put("indices", indices).put("material", 0)));
            if (extensionName != null) {
                meshJson.put("extensions", new JSONObject().put(extensionName, fields));
            }
            JSONObject root = new JSONObject()
                    .put("asset", new JSONObject().put("version", "2.0"))
                    .put("scene", 0)
                    .put("scenes", new JSONArray().put(new JSONObject().put("nodes", new JSONArray().put(0))))
                    .put("nodes", new JSONArray().put(new JSONObject().put("mesh", 0)))
                    .put("meshes", new JSONArray().put(meshJson))
                    .put("materials", new JSONArray().put(new JSONObject()
                            .put("pbrMetallicRoughness", new JSONObject().put("baseColorTexture", new JSONObject().put("index", 0)))
                            .put("extensions", new JSONObject().put("MTL", new JSONObject().put("map_Kd", texture)))))
                    .put("textures", new JSONArray().put(new JSONObject().put("source", 0)))
                    .put("images", new JSONArray().put(new JSONObject().put("uri", texture)))
                    .put("buffers", new JSONArray().put(new JSONObject().put("uri", name + ".bin").put("byteLength", bin.size())))
                    .put("bufferViews", views)
                    .put("accessors", accessors);
            try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".bin"))) {
                bin.writeTo(out);
            }
            try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".gltf"))) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
            return 0;
        } catch (IOException | JSONException e) {
            return 3;
        }
    }

    private static float[] turn(float[] xyz, float[] rotation, float w) {
        if (rotation == null) {
            return xyz;
        }
        float[] out = new float[xyz.length];
        float[] in = new float[4];
        float[] res = new float[4];
        for (int i = 0; i + 2 < xyz.length; i += 3) {
            in[0] = xyz[i];
            in[1] = xyz[i + 1];
            in[2] = xyz[i + 2];
            in[3] = w;
            Matrix.multiplyMV(res, 0, rotation, 0, in, 0);
            System.arraycopy(res, 0, out, i, 3);
        }
        return out;
    }

    private static ByteBuffer floats(float[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asFloatBuffer().put(values);
        return buffer;
    }

    private static int add(JSONArray views, JSONArray accessors, ByteArrayOutputStream bin, ByteBuffer data,
                           int count, String type, int componentType) throws JSONException {
        views.put(new JSONObject().put("buffer", 0).put("byteOffset", bin.size()).put("byteLength", data.capacity()));
        bin.write(data.array(), 0, data.capacity());
        accessors.put(new JSONObject().put("bufferView", views.length() - 1).put("componentType", componentType)
                .put("count", count).put("type", type));
        return accessors.length() - 1;
    }

    public static int writeJw(File file, ARC_3DViewer_MESH mesh) {
        if (mesh == null || mesh.m_Joint_ID == null || mesh.m_Joint_Weight == null) {
            return 2;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(mesh.m_Joint_ID.length);
            for (int id : mesh.m_Joint_ID) {
                out.writeInt(id);
            }
            for (float weight : mesh.m_Joint_Weight) {
                out.writeFloat(weight);
            }
            return 0;
        } catch (IOException e) {
            return 3;
        }
    }

    public static int readJw(String path, ARC_3DViewer_MESH mesh) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            int n = in.readInt();
            int[] ids = new int[n];
            float[] weights = new float[n];
            for (int i = 0; i < n; i++) {
                ids[i] = in.readInt();
            }
            for (int i = 0; i < n; i++) {
                weights[i] = in.readFloat();
            }
            mesh.m_Joint_ID = ids;
            mesh.m_Joint_Weight = weights;
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }

    /** {minX, minY, minZ, maxX, maxY, maxZ} of the points. */
    public static float[] bounds(float[] xyz) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < xyz.length; i++) {
            b[i % 3] = Math.min(b[i % 3], xyz[i]);
            b[3 + i % 3] = Math.max(b[3 + i % 3], xyz[i]);
        }
        return b;
    }

    public static float[] mvp(float[] projection, float[] view, float[] model) {
        float[] viewModel = new float[16];
        float[] out = new float[16];
        Matrix.multiplyMM(viewModel, 0, view, 0, model, 0);
        Matrix.multiplyMM(out, 0, projection, 0, viewModel, 0);
        return out;
    }

    /** Screen position (x right, y down) of the point at xyz[offset] in a width x height viewport. */
    public static float[] project(float[] mvp, float[] xyz, int offset, int width, int height) {
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[]{xyz[offset], xyz[offset + 1], xyz[offset + 2], 1f}, 0);
        float w = clip[3] == 0 ? 1f : clip[3];
        return new float[]{(clip[0] / w + 1f) / 2f * width, (1f - clip[1] / w) / 2f * height};
    }
}
