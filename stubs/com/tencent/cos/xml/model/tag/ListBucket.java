// Stand-in for the object-storage SDK's object listing document (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ListBucket {
    public String name;
    public String encodingType;
    public String prefix;
    public String marker;
    public int maxKeys;
    public boolean isTruncated;
    public String nextMarker;
    public String delimiter;
    public List<Contents> contentsList = new ArrayList<>();
    public List<CommonPrefixes> commonPrefixesList = new ArrayList<>();

    public static class Contents {
        public String key;
        public String lastModified;
        public String eTag;
        public long size;
        public String storageClass;
    }

    public static class CommonPrefixes {
        public String prefix;
    }
}
