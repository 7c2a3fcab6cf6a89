/*
 * Extends AppVersion with a product id, a product name, a content size held as text and a fetch
 * timestamp. It overrides JSON conversion to use its own class, so these extra fields are written
 * and read too.
 */
package com.samsung.android.scan3d.main.update.data;

import com.google.gson.Gson;

/**
 * The inherited equals and hashCode compare only package, version code and version name, so
 * instances that differ only in product data or timestamp are equal.
 */
public class LatestAppVersion extends AppVersion {

    private final String productId;
    private final String productName;
    private final String contentSize;
    private final long fetchedTimestamp;

    public LatestAppVersion(String packageName, int versionCode, String versionName, String productId,
                            String productName, String contentSize, long fetchedTimestamp) {
        super(packageName, versionCode, versionName);
        this.productName = productName;
        this.productId = productId;
        this.contentSize = contentSize;
        this.fetchedTimestamp = fetchedTimestamp;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getContentSize() {
        return contentSize;
    }

    public long getFetchedTimestamp() {
        return fetchedTimestamp;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, LatestAppVersion.class);
    }

    /**
     * This static method hides AppVersion.fromJson rather than overriding it, so callers must go
     * through LatestAppVersion to get this type.
     */
    public static LatestAppVersion fromJson(String json) {
        return new Gson().fromJson(json, LatestAppVersion.class);
    }
}
