// Stand-in for the recording library's obfuscated video encoder (a.b.a.a.a.VideoEncoder): no
// codec, an input surface of its own.
package a.b.a.a.a;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGLContext;
import android.view.Surface;

public class VideoEncoder extends Encoder {
    public MediaCodec mMediaCodec;
    public RenderPool mRenderPool;
    private final Surface mInputSurface = new Surface(new SurfaceTexture(false));

    public VideoEncoder(MediaManager.Muxer muxer, int width, int height, Object listener, MediaManager manager,
                        EGLContext sharedContext, int bitRate, int skipFrames) {
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }
}
