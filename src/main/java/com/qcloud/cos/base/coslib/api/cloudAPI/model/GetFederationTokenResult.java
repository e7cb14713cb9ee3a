/*
 * Parses the GetFederationToken reply only far enough to require JSON with a top-level Response
 * object. No field is stored, so a normal return only means the body had that shape.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFederationTokenResult extends CloudApiResult {

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String jsonString = response.string();
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("Response");
        } catch (IOException e) {
            e.printStackTrace();
            // Failures to read the body or parse the JSON, including a missing Response, become a
            // QCloudClientException.
            throw new QCloudClientException(e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new QCloudClientException(e);
        }
    }
}
