/*
 * Signs a cloud API request in place with HmacSHA1. It adds the caller's SecretId, the Token when
 * one is set, and a timestamp in seconds to the request's parameter map. It then sorts all
 * parameter names and lets the request build the string to sign in that order. Finally it stores
 * the Base64 digest of that string under Signature.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.sign;

import android.text.TextUtils;
import android.util.Base64;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiRequest;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 云 API 签名 (HmacSHA1)
 */
public class CloudApiSigner {
    /**
     * Expects session credentials: a non-null credential of another type fails at the cast, while
     * null passes the cast and is rejected just below.
     */
    public void sign(CloudApiRequest request, QCloudCredentials credential) throws QCloudClientException {
        SessionQCloudCredentials cred = (SessionQCloudCredentials) credential;

        if (cred == null) {
            throw new QCloudClientException("credential is null");
        }

        Map<String, String> params = request.getParams();

        String secretId = cred.getSecretId();
        String secretKey = cred.getSecretKey();
        String token = cred.getToken();

        params.put("SecretId", secretId);

        if (!TextUtils.isEmpty(token)) {
            params.put("Token", token);
        }

        // Milliseconds are divided down to whole seconds, e.g. 12345678 ms becomes "12345".
        params.put("Timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        // The key list is built after SecretId, Token and Timestamp are put, so they are part of
        // the signed string; String.compareTo orders by character code, so "Timestamp" sorts
        // before "Token".
        List<String> paramList = new LinkedList<>(params.keySet());
        Collections.sort(paramList, (o1, o2) -> o1.compareTo(o2));

        try {
            Charset charset = StandardCharsets.UTF_8;

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(charset), mac.getAlgorithm()));

            byte[] hash = mac.doFinal(request.getSignSource(paramList, params).getBytes(charset));
            // The 20-byte HmacSHA1 digest encodes to 28 Base64 characters, with no line break.
            String signature = Base64.encodeToString(hash, Base64.NO_WRAP);

            // Signature is put only after the digest is made, so it never feeds its own hash.
            params.put("Signature", signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Both checked crypto exceptions reach the caller as QCloudClientException.
            throw new QCloudClientException(e);
        }
    }
}
