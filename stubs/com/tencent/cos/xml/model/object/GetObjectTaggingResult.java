// Stand-in for the object-storage SDK's object tag read result (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.Tagging;

public class GetObjectTaggingResult extends CosXmlResult {
    public Tagging tagging;
}
