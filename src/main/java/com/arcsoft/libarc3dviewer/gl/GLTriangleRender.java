/*
 * Draws one fixed yellow triangle with a minimal shader program. initRender uploads three 2D
 * vertices into a buffer object and builds the program, and it sets the ready flag only if a
 * program was created. render refuses to draw until that flag is set, and unInitRender frees the
 * program and buffer and clears the flag. All three must run in that order on the thread that
 * holds the current GL context.
 */
package com.arcsoft.libarc3dviewer.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLTriangleRender {
    static private  final  String TAG = "Arc_GLTriangleRender";
    private int mVbos[] = new int[1];
    private int mProgram;
    private int mPositionHandle;
    private boolean mIsRenderIsReady = false;
    private static final int SIZE_OF_FLOAT = 4;

    private static final String VERTEX_SHADER =
            "attribute vec2 vPos;\n" +
                    "varying   vec2 vTextureCoord;\n" +
                    "void main(){\n" +
                    "gl_Position=vec4(vPos,0.0,1.0);\n" +
                    "}\n";

    private static final String FRAG_SHADER =
            "precision mediump float;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = vec4(1.0,1.0,0.0,1.0);\n" +
                    "}\n";
    public GLTriangleRender() {
    }

    public void updateMirrorAndOrientation() {
    }

    public void initRender() {
        // init vbos
        GLES20.glGenBuffers(1, mVbos, 0);
        {
            // These clip-space points are the top centre and the two bottom corners, so the
            // triangle spans the full viewport width and height.
            float [] vertices = {
                    0.0f,1.f,
                    -1.0f,-1.0f,
                    1.f,-1.f,
            };

            // GL needs a direct buffer in native byte order; 6 floats at 4 bytes each gives 24
            // bytes.
            ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * SIZE_OF_FLOAT);
            vbb.order(ByteOrder.nativeOrder());
            FloatBuffer tempVerticesBuffer = vbb.asFloatBuffer();
            tempVerticesBuffer.put(vertices);
            // Rewinding to the start lets glBufferData read all six floats, not begin from where
            // the put stopped.
            tempVerticesBuffer.position(0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.length * SIZE_OF_FLOAT, tempVerticesBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }

        mProgram = ShaderManager.createProgram(VERTEX_SHADER, FRAG_SHADER);
        // A program id of 0 is treated as failure; the flag stays false, so render only logs and
        // returns.
        if(0 == mProgram) {
            Log.e(TAG, "initRender()-> create program failed");
            return;
        }

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPos");

        mIsRenderIsReady = true;
    }

    public void render(){

        if(!mIsRenderIsReady) {
            Log.e(TAG, "GLTriangleRender is not initialized yet.");
            return;
        }

        GLES20.glUseProgram(mProgram);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // vertex
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[0]);
        // Each vertex is two floats with an 8-byte stride, read from offset 0 of the bound buffer.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 2*SIZE_OF_FLOAT, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);

        // Disabling the attribute and unbinding restore default state, so later draws on the same
        // context are unaffected.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);
    }

    public void unInitRender() {
        // Deletion happens only after a successful init; a second call just clears the flag again.
        if(mIsRenderIsReady) {
            GLES20.glDeleteProgram(mProgram);
            GLES20.glDeleteBuffers(1, mVbos, 0);
        }
        mIsRenderIsReady = false;
    }

}
