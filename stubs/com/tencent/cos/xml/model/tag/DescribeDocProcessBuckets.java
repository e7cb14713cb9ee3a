// Stand-in for the object-storage SDK's list of buckets with document preview on (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class DescribeDocProcessBuckets {
    public int TotalCount;
    public int PageNumber;
    public int PageSize;
    public List<DocBucket> docBucketList = new ArrayList<>();

    public static class DocBucket {
        public String Name;
        public String Region;
        public String CreateTime;
    }
}
