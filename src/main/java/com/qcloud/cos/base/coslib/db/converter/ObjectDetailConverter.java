/*
 * Converts a COSObjectDetail to and from a JSON string, making a new Gson instance on each call,
 * so an object detail can be stored as text.
 */
package com.qcloud.cos.base.coslib.db.converter;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;

public class ObjectDetailConverter {

    public COSObjectDetail toObjectDetail(String json) {
        return new Gson().fromJson(json, COSObjectDetail.class);
    }

    public String toJsonString(COSObjectDetail objectDetail) {
        return new Gson().toJson(objectDetail);
    }
}
