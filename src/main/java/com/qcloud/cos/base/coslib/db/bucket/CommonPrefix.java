/*
 * Accumulates the pages of one bucket listing for a prefix and delimiter, keyed by a url string
 * made from the bucket and the URL-encoded prefix and delimiter. create derives that key. merge
 * appends a later page to an earlier one only when their keys match, taking over the later page's
 * marker and truncation flag.
 */
package com.qcloud.cos.base.coslib.db.bucket;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

public class CommonPrefix extends ObjectListing {
    public String url;
    public String region;
    public String bucket;
    public String prefix;
    public String delimiter;

    public static String buildKey(String bucket, String region, String key) {
        key = (key == null ? "" : key);
        // Only the last argument is replaced by an empty string when null, and the bucket is not
        // encoded. For example, bucket b with a/ and / gives b/a%2F/%2F.
        return bucket.concat("/").concat(urlEncode(region)).concat("/").concat(urlEncode(key));
    }

    public static CommonPrefix create(String region,
                                      String bucket,
                                      String prefix,
                                      String delimiter,
                                      String marker,
                                      boolean truncated) {
        return new CommonPrefix(
                buildKey(bucket, prefix, delimiter),
                region,
                bucket,
                prefix,
                delimiter,
                marker,
                truncated
        );
    }

    public CommonPrefix(String url,
                        String region,
                        String bucket,
                        String prefix,
                        String delimiter,
                        String marker,
                        boolean truncated
    ) {
        this.url = url;
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
        this.delimiter = delimiter;
        this.marker = marker;
        this.truncated = truncated;
        // Unlike the base class, a listing built here starts with an empty, non-null item list, so
        // merge and addItems can append to it.
        this.items = new LinkedList<>();
    }

    private static String urlEncode(String city) {
        try {
            // UTF-8 is a charset every Java platform must support, so the branch that returns the
            // raw input is not expected to run.
            return URLEncoder.encode(city, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return city;
        }
    }

    public CommonPrefix merge(CommonPrefix cp) {
        if (null == cp) return this;
        // A page from a different listing is ignored, and this listing is returned unchanged.
        if (!this.url.equals(cp.url)) return this;
        this.marker = cp.marker;
        this.truncated = cp.truncated;
        this.items.addAll(cp.items);
        return this;
    }

}
