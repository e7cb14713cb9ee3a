/*
 * Collects the names of online CDN domains from a DescribeDomains reply into the list created in
 * the constructor. Failures to read the body or parse the JSON become a QCloudClientException.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import android.text.TextUtils;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBucketCDNDomainsResult extends CloudApiResult {

    public List<String> mDomains;

    public GetBucketCDNDomainsResult() {
        mDomains = new LinkedList<>();
    }

    public List<String> getDomains() {
        return mDomains;
    }

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String jsonString = response.string();
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("Response");

            // A missing Domains array, or a missing Domain name in any entry, throws and fails the
            // whole parse instead of skipping that entry.
            JSONArray domains = jsonObject.getJSONArray("Domains");
            for (int i = 0; i < domains.length(); i++) {
                JSONObject domain = domains.getJSONObject(i);
                String domainName = domain.getString("Domain");
                // optString gives "" when Status is missing, so such a domain is skipped like any
                // status other than exactly "online", for example "offline".
                String status = domain.optString("Status");
                // 只取 online 状态的 domain
                if (TextUtils.isEmpty(domainName) || !"online".equals(status)) {
                    continue;
                }

                // Names keep the order of the reply's array.
                mDomains.add(domainName);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new QCloudClientException(e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new QCloudClientException(e);
        }

    }
}
