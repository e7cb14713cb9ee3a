/*
 * Holds what every cloud API call shares: a parameter map that is sent as the form-encoded POST
 * body, and a header map that allows several values per name. Subclasses supply host, version and
 * action. Each subclass shown fills the map from its constructor, so Version, Nonce and Action are
 * present before the body or sign source is built.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.qcloud.cos.base.coslib.api.cloudAPI.CloudAPISignSourceProvider;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.tencent.qcloud.core.auth.QCloudSignSourceProvider;
import com.tencent.qcloud.core.http.RequestBodySerializer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 云 API 请求基类。
 * 子类对接口参数做定制化的适配。
 */
public abstract class CloudApiRequest {
    /**
     * 请求接口实际所需的参数。
     */
    protected Map<String, String> params = new HashMap<>();

    /**
     * 请求所需的 HTTP 头。
     */
    protected Map<String, List<String>> headers = new HashMap<>();

    protected void buildParams() {
        params.put("Version", getVersion());
        // nextInt(100000) already gives a value from 0 to 99999, so each request gets a fresh
        // nonce in that range.
        params.put("Nonce", String.valueOf(Math.abs(new Random().nextInt(100000))));
        params.put("Action", getAction());
    }

    /**
     * 返回接口对应的域名
     */
    public abstract String getHost();

    /**
     * 返回接口版本号。
     */
    public abstract String getVersion();

    public boolean isHttps() {
        return true;
    }

    public String getMethod() {
        return "POST";
    }

    public String getPath() {
        return "/";
    }

    /**
     * 返回接口 Action.
     */
    public abstract String getAction();

    public RequestBodySerializer getBodySerializer() {
        // The body is rebuilt from params on every call, so parameters put after construction are
        // still sent.
        String postBody = PathUtils.buildQuery(params, true);
        LogHelper.debug("cloudapi", postBody);
        return RequestBodySerializer.string("application/x-www-form-urlencoded", postBody);
    }

    public Map<String, String> getQueryMap() {
        return new HashMap<>();
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Returns the live map, so changes the caller makes alter the request body.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public QCloudSignSourceProvider getSignSourceProvider() {
        return new CloudAPISignSourceProvider();
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void putHeader(String key, String value) {
        // Repeated calls with the same key add to one list instead of replacing the earlier value.
        List<String> tmp = headers.get(key);
        if (tmp == null) {
            tmp = new LinkedList<>();
        }
        tmp.add(value);
        headers.put(key, tmp);
    }

    /**
     * 返回签名所需的原文。如需自定义，可以重写此方法。
     */
    public String getSignSource(List<String> queryParameterNames, Map<String, String> headerMap) {
        // For example, the defaults with host cam.tencentcloudapi.com give
        // "POSTcam.tencentcloudapi.com/?" followed by the query built from the given names and
        // header values.
        return getMethod().toUpperCase() + getHost() + getPath() + "?" + PathUtils.buildQueryFromKeys(queryParameterNames, headerMap, false);
    }

}
