// Stand-in for the recording library's obfuscated framebuffer helper (a.b.a.a.b.a.FboUtil).
package a.b.a.a.b.a;

import android.opengl.GLES20;

public class FboUtil {
    public int width;
    public int height;
    private final int[] mFbo = new int[1];
    private final int[] mTexture = new int[1];

    public void init(int width, int height, boolean depth) {
        this.width = width;
        this.height = height;
        GLES20.glGenTextures(1, mTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, mFbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void bind(boolean clear, boolean keepViewport) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFbo[0]);
        GLES20.glViewport(0, 0, width, height);
        if (clear) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    public void unbind(boolean clear, boolean keepViewport) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureId() {
        return mTexture[0];
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, mFbo, 0);
        GLES20.glDeleteTextures(1, mTexture, 0);
        mFbo[0] = 0;
        mTexture[0] = 0;
    }
}
