// Stand-in for the object-storage SDK's version listing document (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ListVersionResult {
    public String name;
    public String prefix;
    public String keyMarker;
    public String versionIdMarker;
    public long maxKeys;
    public boolean isTruncated;
    public String nextKeyMarker;
    public String nextVersionIdMarker;
    public String delimiter;
    public String encodingType;
    public List<CommonPrefixes> commonPrefixes = new ArrayList<>();
    public List<DeleteMarker> deleteMarkers = new ArrayList<>();
    public List<Version> versions = new ArrayList<>();

    public static class CommonPrefixes {
        public String prefix;
    }

    public static class DeleteMarker {
        public String key;
        public String versionId;
        public boolean isLatest;
        public String lastModified;
    }

    public static class Version {
        public String key;
        public String versionID;
        public boolean isLatest;
        public String lastModified;
        public String etag;
        public long size;
        public String storageClass;
    }
}
