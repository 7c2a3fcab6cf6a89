package com.samsung.android.scan3d.shadows;

import com.samsung.android.scan3d.main.arscan.camera.NativeGLTFRenderer;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the scan overlay's native glTF renderer (progress bars and guide ring): naming
 * the class here makes its library load a no-op, and its calls draw nothing and answer 0.
 */
@Implements(NativeGLTFRenderer.class)
public class ShadowNativeGLTFRenderer {
}
