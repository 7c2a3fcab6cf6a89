/*
 * Callbacks for cancelling a scan, cancelling export, or finishing a scan.
 */
package com.samsung.android.scan3d.main.arscan.scaninterface;

public interface ScanClickListener {
    void onScanCancel();
    void onExportCancel();
    void onScanDone();
}
