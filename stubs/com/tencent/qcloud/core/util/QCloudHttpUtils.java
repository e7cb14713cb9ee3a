// Stand-in for the object-storage foundation's URL query helper (stubs/, see README).
package com.tencent.qcloud.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QCloudHttpUtils {

    public static Map<String, List<String>> getDecodedQueryPair(URL url) {
        Map<String, List<String>> pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        if (query == null || query.isEmpty()) {
            return pairs;
        }
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = decode(eq >= 0 ? part.substring(0, eq) : part);
            String value = eq >= 0 ? decode(part.substring(eq + 1)) : "";
            List<String> values = pairs.get(name);
            if (values == null) {
                values = new ArrayList<>();
                pairs.put(name, values);
            }
            values.add(value);
        }
        return pairs;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
