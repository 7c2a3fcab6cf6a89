/*
 * Draws one solid yellow triangle with OpenGL ES 2.0. initRender uploads three 2D clip-space
 * vertices into a vertex buffer and builds the shader program, and it marks the renderer ready
 * only if the program was created. render checks that flag, clears the colour and depth buffers,
 * feeds the buffer to the position attribute, draws and then unbinds everything. unInitRender
 * deletes the program and buffer. Every call needs a current GL context on the calling thread, and
 * initRender must run before render.
 */
package com.arcsoft.libarc3dcommon.utils.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLTriangleRender {
    private static final String TAG = "Arc_" + GLTriangleRender.class.getSimpleName();
    private static final int SIZE_OF_FLOAT = 4;
    private int mProgram;
    private int mPositionHandle;
    private int [] mVbos = new int [1];
    /**
     * Set only at the end of a successful initRender and cleared by unInitRender; while it is
     * false, render draws nothing and unInitRender deletes nothing.
     */
    private boolean mIsRenderIsReady = false;

    private final static String VERTEX_SHADER =
            "attribute vec2 vPos;\n" +
                    "varying   vec2 vTextureCoord;\n" +
                    "void main(){\n" +
                    "gl_Position=vec4(vPos,0.0,1.0);\n" +
                    "}\n";
    private final static String FRAG_SHADER =
            "precision mediump float;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = vec4(1.0,1.0,0.0,1.0);\n" +
                    "}\n";

    public void updateMirrorAndOrientation(){
    }

    public void initRender() {
        GLES20.glGenBuffers(1, mVbos, 0);

        // The coordinates are already in clip space, so (0,1), (-1,-1) and (1,-1) reach the top
        // centre and the two bottom corners of the viewport without any transform.
        float[] quadVertexTextureArr = new float[] { 0.0f, 1.0f,
                                                     -1.0f, -1.0f,
                                                     1.0f, -1.0f};

        // init vbo
        ByteBuffer byteBuffer  = ByteBuffer.allocateDirect(quadVertexTextureArr.length * SIZE_OF_FLOAT);
        // glBufferData copies raw bytes, so the direct buffer has to use the platform's native
        // float byte order.
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(quadVertexTextureArr);
        // Rewinds after put, so the upload starts at the first float and not past the end.
        floatBuffer.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, quadVertexTextureArr.length * SIZE_OF_FLOAT, floatBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        mProgram = ShaderManager.createProgram(VERTEX_SHADER, FRAG_SHADER);
        if(0 == mProgram){
            Log.e(TAG, "initRender()-> create program failed");
            return;
        }
        // Looked up once here and reused by every render call; the program is only valid until
        // unInitRender deletes it.
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPos");
        mIsRenderIsReady = true;
    }

    public void render() {

        if (!mIsRenderIsReady){
            Log.e(TAG, "GLTriangleRender is not initialized yet.");
            return;
        }

        GLES20.glUseProgram(mProgram);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[0]);
        // Each vertex is two tightly packed floats, which gives a stride of 8 bytes; offset 0
        // reads from the buffer bound just above, not from client memory.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * SIZE_OF_FLOAT, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Three vertices from index 0 make exactly one triangle out of the six uploaded floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glUseProgram(0);

    }

    public void unInitRender() {
        if (mIsRenderIsReady){
            GLES20.glDeleteProgram(mProgram);
            GLES20.glDeleteBuffers(1, mVbos, 0);
        }

        mIsRenderIsReady = false;
    }
}
