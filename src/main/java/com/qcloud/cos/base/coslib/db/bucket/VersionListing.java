/*
 * Accumulates the entries of a versioned listing for one bucket, prefix and delimiter, keyed by a
 * url string built the same way as CommonPrefix's. It records both the marker the page started
 * from and the next marker to continue with. Entries are appended one at a time with addEntry and
 * narrowed with filterEntries. The ListEntry factories call buildKey with the same arguments, so
 * their url matches the listing's.
 */
package com.qcloud.cos.base.coslib.db.bucket;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

public class VersionListing {
    public String url;
    public String region;
    public String bucket;
    public String prefix;
    public String delimiter;
    public String marker;
    public String nextMarker;
    public boolean truncated;

    public List<ListEntry> entries;

    public VersionListing(String url,
                          String region,
                          String bucket,
                          String prefix,
                          String delimiter,
                          String marker,
                          String nextMarker,
                          boolean truncated
    ) {
        this.url = url;
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
        this.delimiter = delimiter;
        this.marker = marker;
        this.nextMarker = nextMarker;
        this.truncated = truncated;
        // Starts with an empty list, so addEntry can append without a null check.
        this.entries = new LinkedList<>();
    }

    public static String buildKey(String bucket, String region, String key) {
        key = (key == null ? "" : key);
        // Built the same way as CommonPrefix.buildKey: the bucket is left as is, the other two
        // parts are URL-encoded, and only the last may be null.
        return bucket.concat("/").concat(urlEncode(region)).concat("/").concat(urlEncode(key));
    }

    public static VersionListing create(String region,
                                        String bucket,
                                        String prefix,
                                        String delimiter,
                                        String marker,
                                        String nextMarker,
                                        boolean truncated) {
        return new VersionListing(
                buildKey(bucket, prefix, delimiter),
                region,
                bucket,
                prefix,
                delimiter,
                marker,
                nextMarker,
                truncated
        );
    }

    private static String urlEncode(String city) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback to the raw
            // input is not expected to run.
            return URLEncoder.encode(city, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return city;
        }
    }

    public void addEntry(ListEntry entry) {
        this.entries.add(entry);
    }

    public VersionListing filterEntries(VersionFilter filter) {
        List<ListEntry> remainList = new LinkedList<>();
        for (ListEntry entry : entries) {
            if (filter.accept(entry)) {
                remainList.add(entry);
            }
        }
        // The entry list is replaced rather than edited, keeping only accepted entries, and this
        // is returned so calls can be chained.
        this.entries = remainList;
        return this;
    }

    public interface VersionFilter {
        boolean accept(ListEntry entry);
    }
}
