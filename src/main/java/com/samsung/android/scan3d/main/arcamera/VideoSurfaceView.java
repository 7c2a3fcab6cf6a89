/*
 * A GLSurfaceView subclass whose constructors forward context and layout attributes unchanged,
 * adding no behavior of its own.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoSurfaceView extends GLSurfaceView {
    public VideoSurfaceView(Context context) {
        super(context, null);
    }

    public VideoSurfaceView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
