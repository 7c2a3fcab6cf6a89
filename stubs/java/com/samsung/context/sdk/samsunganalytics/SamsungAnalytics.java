package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the analytics SDK: nothing leaves the device, every log sent is kept in
 * getSentLogs(). Sending or registering setting keys before setConfiguration throws IllegalStateException.
 */
public class SamsungAnalytics {
    private static final SamsungAnalytics INSTANCE = new SamsungAnalytics();
    private static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<>());
    private static Configuration configuration;

    public static void setConfiguration(Application application, Configuration config) {
        configuration = config;
    }

    public static SamsungAnalytics getInstance() {
        return INSTANCE;
    }

    public static List<Map<String, String>> getSentLogs() {
        return SENT;
    }

    public void sendLog(Map<String, String> log) {
        checkInit();
        SENT.add(log);
    }

    public void registerSettingPref(Map<String, Set<String>> prefs) {
        checkInit();
    }

    private static void checkInit() {
        if (configuration == null) throw new IllegalStateException("SamsungAnalytics: setConfiguration was not called");
    }
}
