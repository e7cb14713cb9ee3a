/*
 * Plain holder of five string fields describing one object.
 */
package com.qcloud.cos.base.coslib.api.result;

public class PreviewObjectResult {
    public String mimeType;
    public String objectACL;
    public String downloadURL;
    public String createTime;
    public String localPath;
}
