// Stand-in for the object-storage SDK's document-preview switch state of a bucket (stubs/, see README).
package com.tencent.cos.xml.model.tag;

public class BucketDocumentPreviewState {
    public String Name;
    public String Region;
    public String CreateTime;
}
