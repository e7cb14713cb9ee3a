// Stand-in for the object-storage SDK's result base (stubs/, see README).
package com.tencent.cos.xml.model;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;
    public Map<String, List<String>> headers = new LinkedHashMap<>();

    public void parseResponseBody(HttpResponse response) throws CosXmlServiceException, CosXmlClientException {
        httpCode = response.code();
        httpMessage = response.message();
        headers = response.headers();
        if (!response.isSuccessful()) {
            throw new CosXmlServiceException(httpCode, httpMessage, null, httpMessage);
        }
    }

    public String printResult() {
        return httpCode + "|" + httpMessage;
    }
}
