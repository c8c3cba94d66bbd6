/*
 * Stand-in for the analytics hit builders: each builds a map of the hit's fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    static class HitBuilder {
        final Map<String, String> fields = new HashMap<String, String>();

        HitBuilder(String type) {
            // Keys are plain words here; the library keys hits by Measurement Protocol parameters
            // such as &t.
            fields.put("type", type);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            fields.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            fields.put("fatal", String.valueOf(fatal));
            return this;
        }
    }
}
