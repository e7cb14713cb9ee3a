/*
 * Describes a body-less GET on the root path, sent to a service-level host rather than a bucket
 * host, with optional offset and num query parameters.
 */
package com.qcloud.cos.base.coslib.api.extend;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.qcloud.core.http.RequestBodySerializer;

import java.util.HashMap;
import java.util.Map;

public class ListBucketRequest extends CosXmlRequest {

    /**
     * A negative offset or num leaves that parameter out, so (-1, 20) sends only num=20 and (0,
     * -1) sends only offset=0.
     */
    public ListBucketRequest(int offset, int num) {
        Map<String, String> queryParameters = new HashMap<>();
        if (offset >= 0) {
            queryParameters.put("offset", String.valueOf(offset));
        }
        if (num >= 0) {
            queryParameters.put("num", String.valueOf(num));
        }
        setQueryParameters(queryParameters);
    }

    @Override
    public void checkParameters() throws CosXmlClientException {

    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath(CosXmlServiceConfig config) {
        return "/";
    }

    @Override
    public RequestBodySerializer getRequestBody() {
        return null;
    }

    /**
     * The host comes from the endpoint suffix for the inherited region: a suffix on the default
     * cloud domain maps to one fixed service host, and any other suffix S becomes service.S.
     */
    public String getHost(CosXmlServiceConfig config, boolean isDebuggable) {
        String endpointSuffix = config.getEndpointSuffix(region, isDebuggable);
        if (endpointSuffix.endsWith("myqcloud.com")) {
            return "service.cos.myqcloud.com";
        } else {
            return "service." + endpointSuffix;
        }
    }

    /**
     * Follows the same host rule as the two-argument overload; isHeader does not change the
     * result.
     */
    public String getHost(CosXmlServiceConfig config, boolean isDebuggable, boolean isHeader) {
        String endpointSuffix = config.getEndpointSuffix(region, isDebuggable);
        if (endpointSuffix.endsWith("myqcloud.com")) {
            return "service.cos.myqcloud.com";
        } else {
            return "service." + endpointSuffix;
        }
    }
}
