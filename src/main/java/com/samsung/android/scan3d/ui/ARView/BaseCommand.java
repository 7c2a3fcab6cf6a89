/*
 * Declares a single no-argument action that a caller runs by calling onExecute.
 */
package com.samsung.android.scan3d.ui.ARView;

public interface BaseCommand {
    void onExecute();
}
