// Stand-in for Google Analytics v3 (play-services-analytics) HitBuilders: only EventBuilder, builds a plain map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<>();

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        /**
         * Plain key names here; Google Analytics uses its own parameter keys and adds the hit
         * type.
         */
        public Map<String, String> build() {
            return params;
        }
    }
}
