/*
 * Reads the Response.Buckets array of a ListBuckets reply and turns each usable entry into a
 * CosResource. Each one is added to the list created in the constructor. Failures to read the body
 * or parse the JSON become a QCloudClientException.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import android.text.TextUtils;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudApiListBucketResult extends CloudApiResult {

    public List<CosResource> mBuckets;

    public CloudApiListBucketResult() {
        mBuckets = new LinkedList<>();
    }

    public List<CosResource> getBuckets() {
        return mBuckets;
    }

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String jsonString = response.string();
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("Response");

            // getJSONArray throws when Buckets is missing, so such a reply fails instead of giving
            // an empty list.
            JSONArray buckets = jsonObject.getJSONArray("Buckets");
            for (int i = 0; i < buckets.length(); i++) {
                JSONObject bucket = buckets.getJSONObject(i);
                // Name is required and throws if absent; Location, CreationDate and Type fall back
                // to an empty string through optString.
                String bucketName = bucket.getString("Name");
                String location = bucket.optString("Location");
                String createDate = bucket.optString("CreationDate");
                String bucketType = bucket.optString("Type");

                // Entries with an empty name or location are skipped; for example, an entry with
                // no Location gets "" from optString and is left out of mBuckets.
                if (TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(location)) {
                    continue;
                }
                mBuckets.add(CosResource.create(
                        location,
                        bucketName,
                        createDate,
                        bucketType
                ));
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
