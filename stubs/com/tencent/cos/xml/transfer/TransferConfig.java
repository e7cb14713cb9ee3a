// Stand-in for the object-storage SDK's transfer settings (stubs/, see README).
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    private TransferConfig() {
    }

    public static class Builder {

        /**
         * Takes no settings, unlike the SDK's builder.
         */
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
