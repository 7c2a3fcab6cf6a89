/*
 * Draws a 2D GL texture onto a full-viewport quad with a minimal shader pair, using two vertex
 * buffers: fixed positions, and texture coordinates that can be rewritten. initRender uploads both
 * buffers, builds the program, looks up its attribute and uniform locations and sets the ready
 * flag. cropToCenterByShortEdge rewrites the texture coordinates so only the centered square of
 * the texture is sampled. render binds the program, buffers and texture, draws a four-vertex fan
 * and unbinds everything; uninit deletes the program and buffers. Every call needs a current GL
 * context.
 */
package com.arcsoft.libarc3dviewer.gl;

import android.opengl.GLES20;

import com.arcsoft.libarc3dcommon.utils.ArcLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 利用GL纹理ID对纹理进行渲染
 */
public class GLTextureRender {
    private static final String   TAG        = "Arc_" + GLTextureRender.class.getSimpleName();
    /**
     * Bytes per float, used for buffer sizes and attribute strides.
     */
    private static final int      SIZE_OF_FLOAT = 4;
    /**
     * When needFlipY equals 1 the shader negates y of the clip-space position, mirroring the image
     * top to bottom; texture coordinates pass through unchanged.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 vPos;\n" +
                    "attribute vec2 vTex;\n" +
                    "uniform int  needFlipY;"+
                    "varying   vec2 vTextureCoord;\n" +
                    "void main(){\n" +
                    "if(needFlipY ==1){ \n" +
                    "    gl_Position=vec4(vec2(vPos.x,-1.0*vPos.y),0.0,1.0);\n" +
                    "}\n" +
                    "else {\n" +
                    "gl_Position=vec4(vPos,0.0,1.0);\n" +
                    "}\n" +
                    "vTextureCoord = vTex;\n" +
                    "}\n";

    /**
     * Samples the texture bound to sTexture at the interpolated coordinate.
     */
    private static final String FRAG_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";

    private int mProgram;
    /**
     * Index 0 holds quad positions and index 1 holds texture coordinates.
     */
    private int[] mVbos = new int[2];
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mSamplerHandle;
    private int mNeedFlipYHandle;
    private int mViewportHeight;
    private int mViewPortWidth;
    private int mTextureHeight;
    private int mTextureWidth;

    /**
     * Set true only at the end of init, after the program exists and its locations are found;
     * cleared by uninit.
     */
    private boolean mIsRenderIsReady = false;



    public GLTextureRender() {

    }

    public void initRender() {
        // Paired in order with the positions in init, so the top-left, bottom-left, bottom-right
        // and top-right corners map to (0,0), (0,1), (1,1) and (1,0).
        float[] texCoords = new float[]{
                0.0F, 0.0F,
                0.0F, 1.0F,
                1.0F, 1.0F,
                1.0F, 0.0F
        };
        // Zeroing the cached size keeps a later crop call with nonzero sizes from hitting its
        // early return.
        mTextureWidth = 0;
        mTextureHeight = 0;
        init(texCoords);
    }

    /**
     * Needs initRender first, because it overwrites the coordinate buffer in mVbos[1].
     */
    public void cropToCenterByShortEdge(int w, int h) {

        ArcLog.d(TAG, "cropToCenterByShortEdge in, w=" + w + ", h=" + h);
        // The same size as last time needs no new upload.
        if (mTextureWidth == w && mTextureHeight == h) {
            return;
        }

        mTextureWidth = w;
        mTextureHeight = h;

        float xCrop = 0;
        float yCrop = 0;
        // Only the longer side is trimmed. Example: w=1920, h=1080 gives xCrop = 840/2/1920 =
        // 0.21875, so s spans 0.21875 to 0.78125, which is 0.5625 × 1920 = 1080 pixels, a centered
        // square. A square texture gives zero crop.
        if (mTextureHeight >= mTextureWidth) {
            yCrop = (mTextureHeight - mTextureWidth) / 2f / mTextureHeight;
        } else {
            xCrop = (mTextureWidth - mTextureHeight) / 2f / mTextureWidth;
        }
        ArcLog.d(TAG, "cropToCenterByShortEdge _w=" + mTextureWidth + ",h=" + mTextureHeight + ", s=" + xCrop + ", t=" + yCrop);
        float left = 0.0f;
        float right = 1.0f;
        float top = 0.0f;
        float down = 1.0f;
        // Corner order matches initRender's coordinates, with each edge moved inward by the crop.
        float[] newTexCoords = new float[]{
                left + xCrop, top + yCrop, left + xCrop, down - yCrop, right - xCrop, down - yCrop, right - xCrop, top + yCrop
        };
        updateTextureCoord(newTexCoords);
    }
    private void cropToViewport___deprecated__ (int width, int height, int textureWidth, int textureHeight) {
        mViewPortWidth = width;
        mViewportHeight = height;
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;

        float xCrop = 0;
        float yCrop = 0;
        if (mTextureHeight >= mViewportHeight) {
            if (mTextureWidth >= mViewPortWidth) {
                yCrop = (mTextureHeight - mViewportHeight) / 2f;
                xCrop = (mTextureWidth - mViewPortWidth) / 2f;
            } else {
                yCrop = (mTextureHeight - mTextureWidth) / 2f;
                xCrop = 0f;
            }
        }
        if (mTextureHeight < mViewportHeight) {
            xCrop = 0f;
            yCrop = 0f;
            if (mTextureWidth < mViewPortWidth) {
                if (mTextureHeight == mTextureWidth) {

                } else if (mTextureHeight > mTextureWidth) {
                    yCrop = (mTextureHeight - mTextureWidth) / 2f;
                } else {
                    xCrop = (mTextureWidth - mTextureHeight) / 2f;
                }
            } else {
                xCrop = (mTextureWidth - mTextureHeight) / 2f;
            }
        }
        xCrop = xCrop / mTextureWidth;
        yCrop = yCrop / mTextureHeight;
        float left = 0.0f;
        float right = 1.0f;
        float top = 0.0f;
        float down = 1.0f;
        float[] newTexCoords = new float[]{
                left + xCrop, top + yCrop,
                left + xCrop, down - yCrop,
                right - xCrop, down - yCrop,
                right - xCrop, top + yCrop
        };
        updateTextureCoord(newTexCoords);
    }

    public void render(int texture, boolean isNeedRotate) {
        // Returns without drawing if init did not finish, for example when program creation
        // failed; this overload always clears.
        if (!mIsRenderIsReady) {
            ArcLog.e(TAG, "GLRender is not initialized yet.");
            return;
        }

        render(texture, isNeedRotate, true);
    }

    /**
     * With isNeedClear false, the quad is drawn over whatever the target already holds.
     */
    public  void render(int texture, boolean isNeedRotate, boolean isNeedClear) {
            GLES20.glUseProgram(mProgram);
            if (isNeedClear) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[0]);
            // A stride of two floats matches the tightly packed x,y pairs in both buffers.
            GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * SIZE_OF_FLOAT, 0);
            GLES20.glEnableVertexAttribArray(mPositionHandle);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[1]);
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * SIZE_OF_FLOAT, 0);
            GLES20.glEnableVertexAttribArray(mTexCoordHandle);

            // Uses texture unit 0, which matches the sampler uniform set to 0 below.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(mSamplerHandle, 0);
            // isNeedRotate only sets needFlipY, which mirrors y in the vertex shader.
            if(isNeedRotate){
                GLES20.glUniform1i(mNeedFlipYHandle, 1);
            }else{
                GLES20.glUniform1i(mNeedFlipYHandle, 0);
            }

            // Four vertices drawn as a triangle fan make the quad's two triangles.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
            // Attribute arrays, buffer, texture and program are reset, so later draws by other
            // code do not inherit these bindings.
            GLES20.glDisableVertexAttribArray(mPositionHandle);
            GLES20.glDisableVertexAttribArray(mTexCoordHandle);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            GLES20.glUseProgram(0);
    }



    public void uninit() {
        // Deletes GL objects only when init completed.
        if (mIsRenderIsReady) {
            GLES20.glDeleteProgram(mProgram);
            GLES20.glDeleteBuffers(2, mVbos, 0);
        }
        mIsRenderIsReady = false;
    }

    private void init(float[] texCoords) {
        GLES20.glGenBuffers(2, mVbos, 0);
        // Clip-space corners in the order top-left, bottom-left, bottom-right, top-right, matching
        // the texture coordinate order.
        float[] vertexVertices = new float[]{-1.0F, 1.0F, -1.0F, -1.0F, 1.0F, -1.0F, 1.0F, 1.0F};
        ByteBuffer vertexVerticesBuf = ByteBuffer.allocateDirect(vertexVertices.length * SIZE_OF_FLOAT);
        // Native byte order lets GL read the floats correctly from the direct buffer.
        vertexVerticesBuf.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuf = vertexVerticesBuf.asFloatBuffer();
        floatBuf.put(vertexVertices);
        // Rewinds to the start so glBufferData reads from the first float.
        floatBuf.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexVertices.length * SIZE_OF_FLOAT, floatBuf, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        updateTextureCoord(texCoords);
        mProgram = ShaderManager.createProgram(VERTEX_SHADER, FRAG_SHADER);
        // On failure the ready flag stays false, so the two-argument render refuses to draw.
        if (mProgram == 0) {
            ArcLog.e(TAG, "initRender()-> create program failed");
            return;
        }
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPos");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "vTex");
        mSamplerHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
        mNeedFlipYHandle = GLES20.glGetUniformLocation(mProgram, "needFlipY");
        mIsRenderIsReady = true;
    }

    private void updateTextureCoord(float[] texCoords) {
        // Each call allocates a new direct buffer and replaces the whole data store of mVbos[1];
        // the array must hold four x,y pairs to match the four vertices drawn.
        ByteBuffer texCoordsBuf = ByteBuffer.allocateDirect(texCoords.length * SIZE_OF_FLOAT);
        texCoordsBuf.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuf = texCoordsBuf.asFloatBuffer();
        floatBuf.put(texCoords);
        floatBuf.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbos[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoords.length * SIZE_OF_FLOAT, floatBuf, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

}
