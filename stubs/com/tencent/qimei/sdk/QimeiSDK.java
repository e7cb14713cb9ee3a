// Stand-in for the Qimei device-id SDK's QimeiSDK: the identifier strategy the app switches off; no device id is collected.
package com.tencent.qimei.sdk;

public class QimeiSDK {
    private static final QimeiSDK INSTANCE = new QimeiSDK();

    private final Strategy strategy = new Strategy();

    public static QimeiSDK getInstance(String appKey) {
        return INSTANCE;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public static class Strategy {

        /**
         * Every switch on this Strategy ignores its flag and only returns this, and getInstance
         * ignores the app key. The Qimei SDK uses these switches to decide which device
         * identifiers it collects.
         */
        public Strategy enableOAID(boolean enable) {
            return this;
        }

        public Strategy enableIMEI(boolean enable) {
            return this;
        }

        public Strategy enableIMSI(boolean enable) {
            return this;
        }

        public Strategy enableAndroidId(boolean enable) {
            return this;
        }

        public Strategy enableMAC(boolean enable) {
            return this;
        }

        public Strategy enableCid(boolean enable) {
            return this;
        }

        public Strategy enableProcessInfo(boolean enable) {
            return this;
        }

        public Strategy enableBuildModel(boolean enable) {
            return this;
        }
    }
}
