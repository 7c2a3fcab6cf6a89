package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stands in for the analytics SDK's log builders: each log is a map ("type", "screen", "event", "value" and the dimensions). */
public class LogBuilders {
    @SuppressWarnings("unchecked")
    abstract static class LogBuilder<T extends LogBuilder<T>> {
        final Map<String, String> log = new HashMap<>();

        LogBuilder(String type) {
            log.put("type", type);
        }

        public T setScreenView(String screen) {
            log.put("screen", screen);
            return (T) this;
        }

        public T setDimension(Map<String, String> dimension) {
            log.putAll(dimension);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(log);
        }
    }

    public static class ScreenViewBuilder extends LogBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screen");
        }
    }

    public static class EventBuilder extends LogBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setEventName(String event) {
            log.put("event", event);
            return this;
        }

        public EventBuilder setEventValue(long value) {
            log.put("value", String.valueOf(value));
            return this;
        }
    }

    public static class SettingPrefBuilder {
        private final Map<String, Set<String>> prefs = new HashMap<>();

        public SettingPrefBuilder addKey(String prefName, String key) {
            prefs.computeIfAbsent(prefName, k -> new HashSet<>()).add(key);
            return this;
        }

        public Map<String, Set<String>> build() {
            return prefs;
        }
    }
}
