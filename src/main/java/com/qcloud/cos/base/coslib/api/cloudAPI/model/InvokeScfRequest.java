/*
 * Builds a function-invoke call: the constructor puts the region and function name into params,
 * and the overrides give the action, version and host.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import android.text.TextUtils;

public class InvokeScfRequest extends CloudApiRequest {
    public InvokeScfRequest(String region, String functionName, String clientContext) {
        super.buildParams();
        params.put("Region", region);
        params.put("FunctionName", functionName);
        // ClientContext is sent only when it is non-null and non-empty; otherwise the key is left
        // out entirely.
        if (!TextUtils.isEmpty(clientContext)) {
            params.put("ClientContext", clientContext);
        }
    }

    @Override
    public String getAction() {
        return "Invoke";
    }

    @Override
    public String getVersion() {
        return "2018-04-16";
    }

    @Override
    public String getHost() {
        return "scf.tencentcloudapi.com";
    }
}
