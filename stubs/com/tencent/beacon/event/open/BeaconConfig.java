// Stand-in for Beacon's BeaconConfig (analytics SDK): the switches the app sets before start.
package com.tencent.beacon.event.open;

public class BeaconConfig {

    private BeaconConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Drops its argument, as every switch here does, unlike Beacon, which keeps each setting.
         */
        public Builder auditEnable(boolean enable) {
            return this;
        }

        public Builder bidEnable(boolean enable) {
            return this;
        }

        public Builder qmspEnable(boolean enable) {
            return this;
        }

        public Builder pagePathEnable(boolean enable) {
            return this;
        }

        public Builder eventReportEnable(boolean enable) {
            return this;
        }

        public BeaconConfig build() {
            return new BeaconConfig();
        }
    }
}
