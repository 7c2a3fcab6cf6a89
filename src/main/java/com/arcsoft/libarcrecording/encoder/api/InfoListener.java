/*
 * Listener whose one method receives an int type and an arbitrary info object.
 */
package com.arcsoft.libarcrecording.encoder.api;

public interface InfoListener {
    void OnInfoListener(int type, Object info);
}
