package com.samsung.context.sdk.samsunganalytics;

/** Stands in for the analytics SDK's configuration; the values only matter to a real server. */
public class Configuration {
    public Configuration setTrackingId(String trackingId) {
        return this;
    }

    public Configuration setVersion(String version) {
        return this;
    }

    public Configuration enableAutoDeviceId() {
        return this;
    }
}
