/*
 * Request that stores a backup destination. The region, bucket and prefix given to the constructor
 * are sent as a JSON Params value with OP setBackupConfig.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBackupConfigRequest extends CloudApiRequest{
    private String region;
    private String bucket;
    private String prefix;

    public SetBackupConfigRequest(String region, String bucket, String prefix){
        // The fields must be set before buildParams runs, because it reads them. A null value
        // makes org.json drop that key from the JSON.
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
        buildParams();
    }

    @Override
    protected void buildParams() {
        super.buildParams();

        String param;
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("region", region);
            paramJson.put("bucket", bucket);
            paramJson.put("prefix", prefix);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the widget requests, Params here is the plain JSON string, not URL-encoded.
        param = paramJson.toString();
        params.put("OP", "setBackupConfig");
        params.put("Params", param);
    }

    @Override
    public String getAction() {
        return "IAPI";
    }

    @Override
    public String getHost() {
        return "cosbrowser.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-06-22";
    }
}
