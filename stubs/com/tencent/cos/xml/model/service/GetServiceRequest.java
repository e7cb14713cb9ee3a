// Stand-in for the object-storage SDK's request listing all buckets (stubs/, see README).
package com.tencent.cos.xml.model.service;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.model.CosXmlRequest;

public class GetServiceRequest extends CosXmlRequest {

    @Override
    public String getHost(CosXmlServiceConfig config, boolean isDebuggable) {
        return region == null ? "service.cos.myqcloud.com" : config.getRequestHost(region, null, isDebuggable);
    }
}
