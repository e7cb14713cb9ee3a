/*
 * Signs a QCloudHttpRequest by rewriting its URL. sign reads the existing query pairs and adds
 * SecretId, a Token when one is present, and a Timestamp. It then sorts the keys and builds the
 * text METHOD + host + path + "?" + raw key=value pairs joined by "&". That text is signed with
 * HMAC-SHA1 under the secret key. The URL is then replaced by one carrying the same pairs,
 * URL-encoded, with a Base64 Signature parameter at the end.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.QCloudSigner;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.QCloudHttpRequest;
import com.tencent.qcloud.core.util.QCloudHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudAPISigner implements QCloudSigner {

    @Override
    public void sign(QCloudHttpRequest qCloudHttpRequest, QCloudCredentials qCloudCredentials)
            throws QCloudClientException {
        URL url = qCloudHttpRequest.url();
        // Values are decoded here, so the signed text uses raw values while the rebuilt URL
        // encodes them again.
        Map<String, List<String>> orignalParams = QCloudHttpUtils.getDecodedQueryPair(url);

        Map<String, String> params = new HashMap<>();
        List<String> keys = new ArrayList<>(orignalParams.size() + 2);

        for (Map.Entry<String, List<String>> entry: orignalParams.entrySet()) {
            keys.add(entry.getKey());
            // Only the first value of a repeated key is kept; any later values are left out of
            // both the signature and the rebuilt URL.
            params.put(entry.getKey(), entry.getValue().get(0));
        }

        // The credentials must be SessionQCloudCredentials; any other type throws
        // ClassCastException here, which sign does not catch.
        SessionQCloudCredentials sessionQCloudCredentials = (SessionQCloudCredentials) qCloudCredentials;

        String secretId = sessionQCloudCredentials.getSecretId();
        String secretKey = sessionQCloudCredentials.getSecretKey();

        keys.add("SecretId");
        params.put("SecretId", secretId);

        String token = sessionQCloudCredentials.getToken();
        // A null or empty token is left out entirely, so no empty Token pair is signed or sent.
        if (!TextUtils.isEmpty(token)) {
            keys.add("Token");
            params.put("Token", token);
        }

        // 时间戳（秒）向后偏移 600 秒
        long now = System.currentTimeMillis() / 1000L;
        keys.add("Timestamp");
        // For example, if now is 1000 seconds, the Timestamp sent is "1600".
        params.put("Timestamp", String.valueOf(now + 600));

        // String.compareTo orders keys by UTF-16 code unit, so upper-case keys sort before
        // lower-case ones: "SecretId" < "Timestamp" < "action".
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return left.compareTo(right);
            }
        });

        String method = qCloudHttpRequest.method().toUpperCase();
        String host = qCloudHttpRequest.host();
        String path = url.getPath();

        StringBuilder plainText = new StringBuilder();
        // The scheme is not part of the signed text. For a GET to host h with path "/" and keys
        // A=1, SecretId=id and Timestamp=1600, the text is "GETh/?A=1&SecretId=id&Timestamp=1600".
        plainText.append(method).append(host).append(path).append("?");

        StringBuilder paramPairString = new StringBuilder();

        int count = keys.size();
        String paramName;
        // The loop stops one pair short so that the last pair, appended separately below, gets no
        // trailing "&". Count is at least two here because SecretId and Timestamp are always
        // added.
        for (int i = 0; i < count - 1; i++) {
            paramName = keys.get(i);
            paramPairString.append(paramName).append("=")
                    .append(params.get(paramName)).append("&");
        }

        if (count > 0) {
            paramName = keys.get(count - 1);
            paramPairString.append(paramName).append("=").append(params.get(paramName));
        }

        plainText.append(paramPairString);

        Mac mac;
        Charset charset;
        byte[] sign;
        try {
            charset = Charset.forName("UTF-8");
            mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(charset), mac.getAlgorithm());
            mac.init(signingKey);
            sign = mac.doFinal(plainText.toString().getBytes(charset));

            // NO_WRAP keeps the Base64 output on one line, so no line break ends up in the
            // Signature value.
            String signToBase64 = Base64.encodeToString(sign, Base64.NO_WRAP);
            // Pairs are written with their names and values URL-encoded, as is the Base64
            // signature.
            StringBuilder urlPairString = new StringBuilder();
            for (String key : keys) {
                urlPairString.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
            }
            // Signature comes after the sorted pairs rather than being sorted with them, and the
            // URL is rebuilt from only the scheme, host and path plus the new query.
            String finalUrl = (url.getProtocol() + "://") + host + path + "?" + urlPairString + "Signature" + "=" + URLEncoder.encode(signToBase64, "UTF-8");
            qCloudHttpRequest.setUrl(finalUrl);

        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Algorithm and key errors are wrapped in QCloudClientException, the only checked
            // exception that sign declares.
            throw new QCloudClientException(e);
        } catch (UnsupportedEncodingException e) {
            throw new QCloudClientException(e);
        }
    }
}
