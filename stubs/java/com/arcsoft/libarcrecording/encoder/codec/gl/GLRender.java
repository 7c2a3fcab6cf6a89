// Stand-in for the recording library's encoder-surface renderer (libarcrecording GLRender).
package com.arcsoft.libarcrecording.encoder.codec.gl;

public class GLRender {
    public GLRender(int width, int height, int renderWidth, int renderHeight) {
    }

    public void initRender(boolean isOESTextureId) {
    }
}
