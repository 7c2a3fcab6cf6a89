/*
 * Callback whose one method takes image data in a ByteBuffer and returns an int.
 */
package com.arcsoft.libarcrecording.encoder.api;

import java.nio.ByteBuffer;

public interface CaptureCallback {
    int GetCaptureResult(ByteBuffer imgData);
}
