package com.samsung.android.scan3d.main.update.util.stub;

/**
 * Class for constants being used for StubHelper.
 */
class StubCodes {

    // Stub Update Check State
    public static final String STUB_UPDATE_CHECK_NO_MATCHING_APPLICATION = "0";
    public static final String STUB_UPDATE_CHECK_UPDATE_NOT_NECESSARY = "1";
    public static final String STUB_UPDATE_CHECK_UPDATE_AVAILABLE = "2";

    // Stub Download URI state
    public static final String STUB_DOWNLOAD_URI_NOT_AVAILABLE = "0";
    public static final String STUB_DOWNLOAD_URI_AVAILABLE = "1";
}
