// Stand-in for the object-storage SDK's in-progress multipart upload listing (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ListMultipartUploads {
    public String bucket;
    public List<Upload> uploads = new ArrayList<>();

    public static class Upload {
        public String key;
        public String uploadID;
        public String initiated;
    }
}
