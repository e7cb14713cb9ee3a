/*
 * Holds a secret id and key pair. The static check lets callers validate raw strings before
 * creating an object, and isValid applies the same check to the fields.
 */
package com.qcloud.cos.base.coslib.db.entity;

import android.text.TextUtils;

public class SecretCredential {
    public String secretId;
    public String secretKey;

    public SecretCredential(String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public static boolean areBothNonEmpty(String secretId, String secretKey) {
        // TextUtils.isEmpty treats both null and "" as empty.
        return !TextUtils.isEmpty(secretId) && !TextUtils.isEmpty(secretKey);
    }

    public boolean isValid() {
        return areBothNonEmpty(secretId, secretKey);
    }

    @Override
    public String toString() {
        return String.format("[secretId : %s, secretKey : %s]", secretId, secretKey);
    }
}
