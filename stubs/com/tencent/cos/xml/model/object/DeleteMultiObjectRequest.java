// Stand-in for the object-storage SDK's multi-object removal request (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

import java.util.ArrayList;
import java.util.List;

public class DeleteMultiObjectRequest extends CosXmlRequest {
    /** Pairs of key and version id (null for the current version). */
    private final List<String[]> objects = new ArrayList<>();

    public DeleteMultiObjectRequest(String bucket) {
        this.bucket = bucket;
    }

    public DeleteMultiObjectRequest(String bucket, List<String> keys) {
        this.bucket = bucket;
        if (keys != null) {
            for (String key : keys) {
                setObjectList(key, null);
            }
        }
    }

    public void setObjectList(String key, String versionId) {
        objects.add(new String[]{key, versionId});
    }

    public List<String[]> getObjects() {
        return objects;
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
