/*
 * Holds one triangle mesh in three forms: indexed faces with table rows, flat per-corner float
 * arrays, and direct buffers. reset expands every face into nine vertex floats, nine normal floats
 * and six texture floats. scale and translate then edit the vertex array in place. apply copies
 * all three arrays into native-order buffers, and the bind methods point GL attributes at them.
 * Edits to the arrays made after apply don't reach the buffers until apply runs again.
 */
package app.core;

import static android.opengl.GLES20.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A triangle mesh. MeshLoader fills faces and components from the database rows; reset turns them
 * into the vertex, normal and texture coordinate arrays, which may then be scaled and moved, and
 * apply copies the arrays into the buffers that Programs draws.
 */
public class Mesh {
    public ArrayList<Face> faces = new ArrayList<Face>();
    public ArrayList<Component> components = new ArrayList<Component>();
    /**
     * Vertex coordinates are multiplied by scaleX, texture coordinates by scaleY.
     */
    public float scaleX = 1f;
    public float scaleY = 1f;

    public float[] vertices;
    public float[] normals;
    public float[] texCoords;
    public FloatBuffer vertexBuffer;
    FloatBuffer normalBuffer;
    FloatBuffer texCoordBuffer;

    public float[] color = Colors.WHITE;
    public int textureId;

    /**
     * A triangle: the vertex, texture coordinate and normal index of each of its three corners.
     */
    public class Face {
        public short[] indices;
    }

    /**
     * A row of the vertex (kind 0), normal (kind 1) or texture coordinate (kind 2) table.
     */
    public class Component {
        public short[] values;
        public int kind;
    }

    public void reset() {
        // Rows are split by kind and keep their order, so a face index counts only rows of its own
        // kind. Any kind other than 0 or 1 goes to the texture list.
        ArrayList<short[]> v = new ArrayList<short[]>(), n = new ArrayList<short[]>(), t = new ArrayList<short[]>();
        for (Component c : components) {
            (c.kind == 0 ? v : c.kind == 1 ? n : t).add(c.values);
        }
        vertices = new float[faces.size() * 9];
        normals = new float[faces.size() * 9];
        texCoords = new float[faces.size() * 6];
        // corner counts triangle corners across all faces, three per face, so corner * 3 indexes
        // the vertex and normal arrays and corner * 2 the texture array.
        int corner = 0;
        for (Face face : faces) {
            // i steps 0, 3, 6 over the nine indices, taking vertex, texture and normal in that
            // order. For a face {4,1,2, 5,1,2, 6,1,2}, the first corner takes vertex row 4,
            // texture row 1 and normal row 2.
            for (int i = 0; i < 9; i += 3, corner++) {
                for (int k = 0; k < 3; k++) {
                    // Vertex and texture values are short integers multiplied by the scales, while
                    // normals are copied unscaled.
                    vertices[corner * 3 + k] = v.get(face.indices[i])[k] * scaleX;
                    normals[corner * 3 + k] = n.get(face.indices[i + 2])[k];
                }
                texCoords[corner * 2] = t.get(face.indices[i + 1])[0] * scaleY;
                texCoords[corner * 2 + 1] = t.get(face.indices[i + 1])[1] * scaleY;
            }
        }
        // Cleared so that vertexBuffer no longer points at geometry from before the reset until
        // apply builds new buffers.
        vertexBuffer = null;
    }

    /**
     * A flat square of the given side in the xy plane, centred on the origin, facing up.
     */
    public void init(float size) {
        float h = size / 2;
        // Two triangles, (-h,-h),(h,-h),(h,h) and (-h,-h),(h,h),(-h,h), both counter-clockwise
        // seen from +z, which matches the normals (0,0,1). Texture corners run from (0,0) to
        // (1,1). For size 2, h is 1. No faces are set, and apply is still needed before drawing.
        vertices = new float[]{-h, -h, 0, h, -h, 0, h, h, 0, -h, -h, 0, h, h, 0, -h, h, 0};
        normals = new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1};
        texCoords = new float[]{0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1};
    }

    public static void scale(Mesh m, float[] scale) {
        for (int i = 0; i < m.vertices.length; i++) {
            // scale holds x, y and z factors, and i % 3 picks the factor for each coordinate, so
            // {2,1,1} doubles only x.
            m.vertices[i] *= scale[i % 3];
        }
    }

    public static void translate(Mesh m, float x, float y, float z) {
        for (int i = 0; i < m.vertices.length; i += 3) {
            m.vertices[i] += x;
            m.vertices[i + 1] += y;
            m.vertices[i + 2] += z;
        }
    }

    public void apply() {
        vertexBuffer = buffer(vertices);
        normalBuffer = buffer(normals);
        texCoordBuffer = buffer(texCoords);
    }

    private static FloatBuffer buffer(float[] values) {
        // Four bytes per float, in native byte order and in direct memory, which
        // glVertexAttribPointer with a client buffer needs.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to position 0 makes GL read from the first value.
        b.put(values).position(0);
        return b;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void bindPosition(int location) {
        bind(location, 3, vertexBuffer);
    }

    public void bindNormal(int location) {
        bind(location, 3, normalBuffer);
    }

    public void bindTexCoord(int location) {
        bind(location, 2, texCoordBuffer);
    }

    private static void bind(int location, int size, FloatBuffer buffer) {
        // A stride of 0 means the values are tightly packed, with size floats per vertex.
        glVertexAttribPointer(location, size, GL_FLOAT, false, 0, buffer);
        glEnableVertexAttribArray(location);
    }
}
