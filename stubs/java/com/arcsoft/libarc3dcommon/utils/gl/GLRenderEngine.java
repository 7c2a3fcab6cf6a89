package com.arcsoft.libarc3dcommon.utils.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the ArcSoft common library's preview renderer: draws an NV21 frame (Y plane, then
 * interleaved VU plane) over the whole viewport, on the thread that owns the GL context.
 */
public class GLRenderEngine {
    private static final String VERTEX_SHADER =
            "attribute vec2 aPos;\n" +
            "uniform mat4 uTex;\n" +
            "varying vec2 vTex;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPos, 0.0, 1.0);\n" +
            "  vTex = (uTex * vec4(aPos * 0.5, 0.0, 1.0)).xy + 0.5;\n" +
            "}\n";
    private static final String FRAG_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTex;\n" +
            "uniform sampler2D sY;\n" +
            "uniform sampler2D sVU;\n" +
            "void main() {\n" +
            "  float y = texture2D(sY, vTex).r;\n" +
            "  vec2 vu = texture2D(sVU, vTex).ra - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * vu.x, y - 0.344 * vu.y - 0.714 * vu.x, y + 1.772 * vu.y, 1.0);\n" +
            "}\n";

    private int[] mTextures = new int[2];
    private int[] mVbo = new int[1];
    private int mProgram;
    private int mWidth, mHeight, mPitchY, mPitchVU;
    private float[] mTexMatrix = new float[16];
    private int mFlipY;

    public void initNv21TextureIds() {
        GLES20.glGenTextures(2, mTextures, 0);
        for (int id : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        mProgram = ShaderManager.createProgram(VERTEX_SHADER, FRAG_SHADER);
        Matrix.setIdentityM(mTexMatrix, 0);
    }

    public void initVao() {
        float[] quad = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        ByteBuffer bb = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder());
        bb.asFloatBuffer().put(quad);
        GLES20.glGenBuffers(1, mVbo, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, quad.length * 4, bb, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void setPitches(int width, int height, int pitch0, int pitch1, int pitch2, int pitch3) {
        mWidth = width;
        mHeight = height;
        mPitchY = pitch0;
        mPitchVU = pitch1;
    }

    /**
     * Turns the texture lookup by degree (0/90/180/270) and mirrors it horizontally.
     */
    public void setMirrorAndDegree(boolean mirror, int degree) {
        Matrix.setRotateM(mTexMatrix, 0, degree, 0f, 0f, 1f);
        if (mirror)
            Matrix.scaleM(mTexMatrix, 0, -1f, 1f, 1f);
    }

    public void setEnableFlipY(int flip) {
        mFlipY = flip;
    }

    public void renderWithImageBuffer(ASVLOFFSCREEN data) {
        if (mProgram == 0)
            return;
        // Rows are uploaded at their pitch and the lookup scaled to the visible width; row 0 is
        // the top of the image, so y is turned unless flipping is enabled.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mPitchY, mHeight, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data.m_Plane0, 0, mPitchY * mHeight));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, mPitchVU / 2, mHeight / 2, 0,
                GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data.m_Plane1, 0, mPitchVU * (mHeight / 2)));

        float[] tex = new float[16];
        Matrix.setIdentityM(tex, 0);
        Matrix.translateM(tex, 0, (float) mWidth / mPitchY * 0.5f - 0.5f, 0f, 0f);
        Matrix.scaleM(tex, 0, (float) mWidth / mPitchY, mFlipY != 0 ? 1f : -1f, 1f);
        Matrix.multiplyMM(tex, 0, tex, 0, mTexMatrix, 0);

        GLES20.glUseProgram(mProgram);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sY"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sVU"), 1);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTex"), 1, false, tex, 0);
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[0]);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void unInit() {
        GLES20.glDeleteTextures(2, mTextures, 0);
        GLES20.glDeleteBuffers(1, mVbo, 0);
        if (mProgram != 0)
            GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
    }
}
