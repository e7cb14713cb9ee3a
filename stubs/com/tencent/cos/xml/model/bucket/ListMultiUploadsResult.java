// Stand-in for the object-storage SDK's in-progress multipart upload listing result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.ListMultipartUploads;

public class ListMultiUploadsResult extends CosXmlResult {
    public ListMultipartUploads listMultipartUploads;
}
