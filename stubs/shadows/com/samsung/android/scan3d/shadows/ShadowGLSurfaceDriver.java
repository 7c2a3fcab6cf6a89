package com.samsung.android.scan3d.shadows;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for the phone's GL surface, which Robolectric never creates. Once the view is laid out
 * (again after onPause and onResume, as the context is then lost) its renderer gets
 * onSurfaceCreated, onSurfaceChanged with the view's size and a first onDrawFrame; after that each
 * requestRender draws a frame. All run on the view's GL thread, in order with queueEvent jobs.
 * Its holder gives a valid surface.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceDriver extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private volatile int width;
    private volatile int height;
    private final Surface surface = new Surface(new SurfaceTexture(false));
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        reflector(GLSurfaceViewReflector.class, view).setRenderer(renderer);
        this.renderer = renderer;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> surface());
    }

    @Implementation
    protected void onPause() {
        width = height = 0;
    }

    @Implementation
    protected void onResume() {
        surface();
    }

    @Implementation
    protected void requestRender() {
        if (width > 0)
            view.queueEvent(() -> renderer.onDrawFrame(null));
    }

    private void surface() {
        final int w = view.getWidth(), h = view.getHeight();
        if (renderer == null || w == 0 || h == 0 || (w == width && h == height))
            return;
        final boolean created = width > 0;
        width = w;
        height = h;
        // Here and in requestRender the renderer gets null for its GL10 and EGLConfig, where
        // GLSurfaceView passes real ones.
        view.queueEvent(() -> {
            if (!created)
                renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, w, h);
            renderer.onDrawFrame(null);
        });
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void setRenderer(GLSurfaceView.Renderer renderer);
    }
}
