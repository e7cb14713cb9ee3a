// Stand-in for the object-storage SDK's document format conversion result (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlResult;

public class FormatConversionResult extends CosXmlResult {
    public String targetKey;
}
