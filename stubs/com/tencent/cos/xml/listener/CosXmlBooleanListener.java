// Stand-in for the object-storage SDK's yes/no result listener (stubs/, see README).
package com.tencent.cos.xml.listener;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;

public interface CosXmlBooleanListener {

    void onSuccess(boolean result);

    void onFail(CosXmlClientException clientException, CosXmlServiceException serviceException);
}
