/*
 * Builds a function-listing call for one region; setSearchKey can add an optional search key to
 * params.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import android.text.TextUtils;

public class ListScfRequest extends CloudApiRequest {

    private String searchKey;

    public ListScfRequest(String region) {
        super.buildParams();
        params.put("Region", region);
    }

    public void setSearchKey(String key) {
        this.searchKey = key;
        // A null or empty key is stored in the field but not sent, and it leaves any earlier
        // SearchKey entry in params untouched.
        if (!TextUtils.isEmpty(key)) {
            params.put("SearchKey", key);
        }
    }

    @Override
    public String getAction() {
        return "ListFunctions";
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
