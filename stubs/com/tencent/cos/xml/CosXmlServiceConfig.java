// Stand-in for the object-storage SDK's service settings (region, endpoint, headers) (stubs/, see README).
package com.tencent.cos.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CosXmlServiceConfig {
    private static String DEFAULT_USER_AGENT = "cos-android-sdk-stand-in";

    private final String region;
    private final boolean https;
    private final boolean debuggable;
    private final boolean domainSwitch;
    private final boolean accelerate;
    private final String host;
    private final Map<String, List<String>> commonHeaders;

    private CosXmlServiceConfig(Builder builder) {
        this.region = builder.region;
        this.https = builder.https;
        this.debuggable = builder.debuggable;
        this.domainSwitch = builder.domainSwitch;
        this.accelerate = builder.accelerate;
        this.host = builder.host;
        this.commonHeaders = builder.commonHeaders;
    }

    public String getRegion() {
        return region;
    }

    public String getProtocol() {
        return https ? "https" : "http";
    }

    public boolean isAccelerate() {
        return accelerate;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isDomainSwitch() {
        return domainSwitch;
    }

    /**
     * getUserAgent always returns this fixed string in this stub, whereas the SDK builds its user
     * agent from the SDK version.
     */
    public String getUserAgent() {
        return DEFAULT_USER_AGENT;
    }

    public Map<String, List<String>> getCommonHeaders() {
        return commonHeaders;
    }

    public String getEndpointSuffix(String region, boolean debuggable) {
        if (accelerate) {
            return "cos.accelerate.myqcloud.com";
        }
        return "cos." + (region == null ? this.region : region) + ".myqcloud.com";
    }

    /** Host of a bucket: the custom host when one is set, else {@code <bucket>.<endpoint suffix>}. */
    public String getRequestHost(String region, String bucket, boolean debuggable) {
        if (host != null && !host.isEmpty()) {
            return host;
        }
        String suffix = getEndpointSuffix(region, debuggable);
        return bucket == null || bucket.isEmpty() ? suffix : bucket + "." + suffix;
    }

    public static class Builder {
        private String region;
        private boolean https = true;
        private boolean debuggable;
        private boolean domainSwitch;
        private boolean accelerate;
        private String host;
        private final Map<String, List<String>> commonHeaders = new LinkedHashMap<>();

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setDomainSwitch(boolean domainSwitch) {
            this.domainSwitch = domainSwitch;
            return this;
        }

        public Builder setAccelerate(boolean accelerate) {
            this.accelerate = accelerate;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder addHeader(String name, String value) {
            List<String> values = commonHeaders.get(name);
            if (values == null) {
                values = new ArrayList<>();
                commonHeaders.put(name, values);
            }
            values.add(value);
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
