// Stand-in for the object-storage SDK's request base (stubs/, see README).
package com.tencent.cos.xml.model;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.qcloud.core.http.RequestBodySerializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CosXmlRequest {
    protected String region;
    protected String bucket;
    protected final Map<String, String> queryParameters = new LinkedHashMap<>();
    protected final Map<String, List<String>> requestHeaders = new LinkedHashMap<>();
    private volatile boolean canceled;

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public String getBucket() {
        return bucket;
    }

    public void setQueryParameters(Map<String, String> queryParameters) {
        if (queryParameters != null) {
            this.queryParameters.putAll(queryParameters);
        }
    }

    public Map<String, String> getQueryString() {
        return queryParameters;
    }

    /**
     * isEncode is ignored in this stub; the SDK URL-encodes the value when it is true.
     */
    public void setRequestHeaders(String key, String value, boolean isEncode) throws CosXmlClientException {
        if (key == null || value == null) {
            return;
        }
        List<String> values = requestHeaders.get(key);
        if (values == null) {
            values = new ArrayList<>();
            requestHeaders.put(key, values);
        }
        values.add(value);
    }

    public void setRequestHeaders(Map<String, List<String>> headers) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                requestHeaders.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
    }

    public Map<String, List<String>> getRequestHeaders() {
        return requestHeaders;
    }

    protected String header(String name) {
        List<String> values = requestHeaders.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * Checks nothing in this stub; the SDK's requests throw CosXmlClientException when required
     * fields such as the bucket are missing.
     */
    public void checkParameters() throws CosXmlClientException {
    }

    public String getMethod() {
        return "GET";
    }

    public String getPath(CosXmlServiceConfig config) {
        return "/";
    }

    public RequestBodySerializer getRequestBody() {
        return null;
    }

    public String getHost(CosXmlServiceConfig config, boolean isDebuggable) {
        return config.getRequestHost(region, bucket, isDebuggable);
    }

    public String getHost(CosXmlServiceConfig config, boolean isDebuggable, boolean isHeader) {
        return getHost(config, isDebuggable);
    }

    public String getRequestHost(CosXmlServiceConfig config) {
        return getHost(config, false);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
