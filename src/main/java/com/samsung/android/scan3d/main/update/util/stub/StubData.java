/*
 * Holds one update-check reply as strings and classifies the reply by its result code. The three
 * predicates compare resultCode against StubCodes constants. Each predicate calls equals on the
 * constant, so a null resultCode gives false instead of throwing.
 */
package com.samsung.android.scan3d.main.update.util.stub;

/**
 * One update-check answer from the store, as StubQuery parses it.
 */
public class StubData {
    private final String appId;
    private final String resultCode;
    private final String versionCode;
    private final String versionName;
    private final String contentSize;
    private final String productId;
    private final String productName;

    /**
     * Arguments are kept exactly as given, with no parsing and no null checks, so the version code
     * and content size stay strings and are not numbers.
     */
    public StubData(String appId, String resultCode, String resultMsg, String versionCode, String versionName,
                    String contentSize, String downloadURI, String deltaDownloadURI, String deltaContentSize,
                    String signature, String gSignatureDownloadURL, String productId, String productName) {
        this.appId = appId;
        this.resultCode = resultCode;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.contentSize = contentSize;
        this.productId = productId;
        this.productName = productName;
    }

    public String getAppId() {
        return appId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContentSize() {
        return contentSize;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * This predicate and the two below test resultCode alone. A reply with an unknown code makes
     * all three false, and callers must treat that case on their own.
     */
    public boolean isUpdateNotNecessary() {
        return StubCodes.STUB_UPDATE_CHECK_UPDATE_NOT_NECESSARY.equals(resultCode);
    }

    public boolean isUpdateAvailable() {
        return StubCodes.STUB_UPDATE_CHECK_UPDATE_AVAILABLE.equals(resultCode);
    }

    public boolean isDownloadAvailable() {
        return StubCodes.STUB_DOWNLOAD_URI_AVAILABLE.equals(resultCode);
    }
}
