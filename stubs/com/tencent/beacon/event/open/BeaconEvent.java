// Stand-in for Beacon's BeaconEvent (analytics SDK): one event with its app key, code, type and params.
package com.tencent.beacon.event.open;

import java.util.Map;

public class BeaconEvent {
    final String appKey;
    final String code;
    final EventType type;
    final Map<String, String> params;

    private BeaconEvent(Builder builder) {
        this.appKey = builder.appKey;
        this.code = builder.code;
        this.type = builder.type;
        this.params = builder.params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String appKey;
        private String code;
        private EventType type = EventType.NORMAL;
        private Map<String, String> params;

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withCode(String code) {
            this.code = code;
            return this;
        }

        public Builder withType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder withParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public BeaconEvent build() {
            return new BeaconEvent(this);
        }
    }
}
