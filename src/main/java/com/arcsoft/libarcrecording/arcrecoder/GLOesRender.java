/*
 * Draws a textured full-screen quad with OpenGL ES 2.0, sampling either an external OES texture or
 * a regular 2D texture. initRender picks the fragment shader and texture target, builds the
 * program and looks up attribute and uniform locations. Through setOrientation it also fills two
 * vertex buffers, one with fixed clip-space corners and one with per-orientation texture
 * coordinates, optionally flipped. renderWithTextureId then draws the quad as a four-vertex
 * triangle fan, applying a 4x4 matrix to the texture coordinates in the vertex shader, and
 * unInitRender releases the program and buffers; every method issues GL calls and so needs a
 * current GL context on the calling thread.
 */
package com.arcsoft.libarcrecording.arcrecoder;

import a.b.a.a.a.h.b;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.arcsoft.libarc3dcommon.utils.ArcLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLOesRender {
    public static final String TAG = "ArcSoft_GLRender";

    public static final int SIZE_OF_FLOAT = 4;

    public int mProgram;

    public int mPositionHandle;
    public int mTexCoordHandle;
    public int mSamplerHandle;
    public int mTarget;
    public int mCorrextMatrixtLocation;

    /**
     * Buffer names: index 0 holds the quad corner positions, index 1 the texture coordinates; 0
     * means not generated yet.
     */
    public int[] mVbos = { 0, 0 };

    public boolean mIsOESTextureId = false;

    public boolean mIsMirror = false;
    /**
     * -1 matches no supported orientation, so the first setOrientation call always builds the
     * buffers.
     */
    public int mOrientation = -1;
    public boolean mNeedFilp = false;
    public boolean mIsRenderIsReady = false;


    public static final String FRAG_SHADER_OES = "#extension GL_OES_EGL_image_external:require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public static final String FRAG_SHADER = "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * vTex is extended to (s, t, 0, 1), multiplied by correctMat and cut back to xy, so the matrix
     * can rotate, flip or crop the sampled region; an identity matrix passes coordinates through
     * unchanged.
     */
    public static final String VERTEX_SHADER = "attribute vec2 vPos;\n" +
            "attribute vec2 vTex;\n" +
            "varying   vec2 vTextureCoord;\n" +
            "uniform mat4 correctMat;\n" +
            "void main(){\n" +
            "gl_Position=vec4(vPos,0.0,1.0);\n" +
            "vTextureCoord = (correctMat* vec4(vTex,0.0,1.0)).xy;\n" +
            "}\n";

    public GLOesRender() {
        mIsOESTextureId = false;
        mTarget = GLES20.GL_TEXTURE_2D;
    }

    /**
     * Both attributes read two floats per vertex with an 8-byte stride, starting at offset 0 of
     * their own buffer.
     */
    private void render(int texId, float[] matrix) {

        int[] my_viewports = new int[4];
        GLES20.glUseProgram(mProgram);

        // The viewport is read only for logging; drawing uses whatever viewport the caller set.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, my_viewports, 0);
        ArcLog.d(TAG, "my_viewports = " +
                my_viewports[0] + "," +
                my_viewports[1] + "," +
                my_viewports[2] + "," +
                my_viewports[3]);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[0]);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[1]);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, 0);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTarget, texId);
        // The sampler is set to unit 0 to match the GL_TEXTURE0 unit activated above.
        GLES20.glUniform1i(mSamplerHandle, 0);
        // When matrix is null the uniform keeps the value last loaded into this program.
        if (matrix != null) {
            GLES20.glUniformMatrix4fv(mCorrextMatrixtLocation, 1, false, matrix, 0);
        }

        // Four vertices drawn as a fan form triangles 0-1-2 and 0-2-3, which together cover the
        // whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);

        // Bindings are reset to 0 so later GL code does not draw with this render's buffers,
        // texture or program.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindTexture(mTarget, 0);
        GLES20.glUseProgram(0);
    }

    public void initRender(boolean isMirror, boolean isOESTextureId) {
        this.mNeedFilp = isMirror;
        // This rebuilds the buffers only when the stored orientation differs from 0, as it does
        // after construction or unInitRender.
        setOrientation(0);

        mIsOESTextureId = isOESTextureId;
        if (mIsOESTextureId) {
            mProgram = b.a(VERTEX_SHADER, FRAG_SHADER_OES);
            mTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        } else {
            mProgram = b.a(VERTEX_SHADER, FRAG_SHADER);
            mTarget = GLES20.GL_TEXTURE_2D;
        }

        // A zero program leaves mIsRenderIsReady false, so renderWithTextureId logs an error and
        // draws nothing.
        if (mProgram == 0) {
            ArcLog.e(TAG, "initRender()-> create program failed");
            return;
        }

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPos");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "vTex");
        mSamplerHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
        mCorrextMatrixtLocation = GLES20.glGetUniformLocation(mProgram, "correctMat");

        mIsRenderIsReady = true;
    }

    /**
     * The orientation must be 0, 90, 180 or 270, because the switch assigns coordinates only for
     * those values; calling again with the current value does nothing.
     */
    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {

            mOrientation = orientation;
            if (mVbos[0] != 0 && mVbos[1] != 0) {
                GLES20.glDeleteBuffers(2, mVbos, 0);
                mVbos[0] = 0;
                mVbos[1] = 0;
            }
            GLES20.glGenBuffers(2, mVbos, 0);
            float origVertexs[] =
                    {
                            -1.0F, 1.0F, // 0 top left
                            -1.0F, -1.0F, // 1 bottom left
                            1.0F, -1.0F, // 2 bottom right
                            1.0F, 1.0F // 3 top right
                    };

            // A direct buffer in native byte order is used because glBufferData copies raw memory
            // that GL reads as native floats.
            ByteBuffer vbb = ByteBuffer.allocateDirect(origVertexs.length * SIZE_OF_FLOAT);
            vbb.order(ByteOrder.nativeOrder());
            FloatBuffer vertexBuffer = vbb.asFloatBuffer();
            vertexBuffer.put(origVertexs);
            vertexBuffer.position(0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, origVertexs.length * SIZE_OF_FLOAT, vertexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            // texture coordinates per vertex, rotated by the orientation
            float[] textCoords = null;
            switch (mOrientation) {
                case 90:
                    textCoords = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
                    ArcLog.d(TAG, "initRender textCoords_90");
                    break;
                case 0:
                    // At 0 degrees vertex 0 (top left) samples (0,1) and vertex 1 (bottom left)
                    // samples (0,0), so t rises toward the top of the quad.
                    textCoords = new float[] { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f };
                    ArcLog.d(TAG, "initRender textCoords_0");
                    break;
                case 180:
                    textCoords = new float[] { 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f };
                    ArcLog.d(TAG, "initRender textCoords_180");
                    break;
                case 270:
                    textCoords = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };
                    ArcLog.d(TAG, "initRender textCoords_270");
                    break;
            }

            // swap vertex pairs (0,1) and (2,3) to flip the image
            float textCoords_H[] =
                    {
                            textCoords[2], textCoords[3],
                            textCoords[0], textCoords[1],
                            textCoords[6], textCoords[7],
                            textCoords[4], textCoords[5]
                    };

            // For 0 degrees the swapped list is {0,0, 0,1, 1,1, 1,0}, so the top left now samples
            // t=0 and the image is mirrored vertically.
            if (mNeedFilp) {
                textCoords = textCoords_H;
            }

            ByteBuffer tbb = ByteBuffer.allocateDirect(textCoords.length * SIZE_OF_FLOAT);
            tbb.order(ByteOrder.nativeOrder());
            FloatBuffer textCoordBuffer = tbb.asFloatBuffer();
            textCoordBuffer.put(textCoords);
            textCoordBuffer.position(0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[1]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, textCoords.length * SIZE_OF_FLOAT, textCoordBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }

    public void renderWithTextureId(int tex, boolean needBackColor, float[] correctMat) {
        if (mIsRenderIsReady == false) {
            ArcLog.e(TAG, "GLOesRender is not initialized yet.");
            return;
        }

        int[] tempVar = { 0 };
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, tempVar, 0);

        // Without needBackColor the quad is drawn over whatever the bound target already holds.
        if (needBackColor) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        render(tex, correctMat);
    }

    public void unInitRender() {
        ArcLog.d(TAG, "unInitRender");
        if (mIsRenderIsReady == true) {
            GLES20.glDeleteProgram(mProgram);
            GLES20.glDeleteBuffers(2, mVbos, 0);
        }

        if (mVbos[0] != 0) {
            GLES20.glDeleteBuffers(2, mVbos, 0);
            mVbos[0] = 0;
            mVbos[1] = 0;
        }

        // Resetting the orientation to -1 makes the next initRender rebuild the buffers.
        mOrientation = -1;
        mIsRenderIsReady = false;
    }

    public void setMirror(boolean mIsMirror) {
        this.mIsMirror = mIsMirror;
    }
}
