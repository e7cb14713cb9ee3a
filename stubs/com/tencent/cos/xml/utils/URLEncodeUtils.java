// Stand-in for the object-storage SDK's object key encoder (stubs/, see README).
package com.tencent.cos.xml.utils;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodeUtils {

    /** Percent-encodes each path segment of a key, keeping the "/" separators. */
    public static String cosPathEncode(String cosPath) throws CosXmlClientException {
        if (cosPath == null) {
            throw new CosXmlClientException(ClientErrorCode.INVALID_ARGUMENT.getCode(), "cosPath is null");
        }
        StringBuilder text = new StringBuilder();
        try {
            String[] segments = cosPath.split("/", -1);
            for (int i = 0; i < segments.length; i++) {
                if (i > 0) {
                    text.append('/');
                }
                text.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new CosXmlClientException(ClientErrorCode.INVALID_ARGUMENT.getCode(), e);
        }
        return text.toString();
    }
}
