/*
 * Estimates how many seconds of recording fit in external storage after holding back a 100 MiB
 * reserve (100 × 1024 × 1024 bytes).
 */
package com.samsung.android.scan3d.main.arcamera;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

final class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();
    private static final long LOW_STORAGE_THRESHOLD = 100 * 1024 * 1024;

    private static long getAvailableStorageBytes() {
        final String storagePath = Environment.getExternalStorageDirectory().toString();
        StatFs statFs = new StatFs(storagePath);
        final long blockSize = statFs.getBlockSizeLong();
        final long blocks = statFs.getAvailableBlocksLong();
        return blocks * blockSize - LOW_STORAGE_THRESHOLD;
    }

    static long getMaxRecordingTimeSeconds(long bitRate) {
        long remainStorage = getAvailableStorageBytes();
        Log.d(TAG, "remainStorage: " + remainStorage + " bytes");
        if (remainStorage <= 0) {
            return remainStorage;
        }
        // Dividing bitRate by 8 turns bits into bytes per second. For example, 1,048,576,000 spare
        // bytes at 8,000,000 bits per second gives 1048. Zero or negative spare space, meaning
        // less free than the reserve, is returned unchanged.
        return remainStorage / (bitRate / 8L);
    }
}
