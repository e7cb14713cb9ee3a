// Stand-in for the object-storage SDK's bucket list document (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ListAllMyBuckets {
    public Owner owner;
    public List<Bucket> buckets = new ArrayList<>();

    public static class Owner {
        public String id;
        public String disPlayName;

        @Override
        public String toString() {
            return "{Owner:\nID:" + id + "\nDisPlayName:" + disPlayName + "\n}";
        }
    }

    public static class Bucket {
        public String name;
        public String location;
        public String createDate;

        @Override
        public String toString() {
            return "{Bucket:\nName:" + name + "\nLocation:" + location + "\nCreateDate:" + createDate + "\n}";
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{ListAllMyBuckets:\n").append(owner).append("\n{Buckets:\n");
        if (buckets != null) {
            for (Bucket bucket : buckets) {
                text.append(bucket).append("\n");
            }
        }
        return text.append("}\n}").toString();
    }
}
