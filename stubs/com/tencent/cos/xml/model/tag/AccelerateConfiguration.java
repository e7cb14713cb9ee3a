// Stand-in for the object-storage SDK's global acceleration setting (stubs/, see README).
package com.tencent.cos.xml.model.tag;

public class AccelerateConfiguration {
    public String status;
    public String type;
}
