// Stand-in for the object-storage SDK's versioning state document (stubs/, see README).
package com.tencent.cos.xml.model.tag;

public class VersioningConfiguration {
    public String status;
}
