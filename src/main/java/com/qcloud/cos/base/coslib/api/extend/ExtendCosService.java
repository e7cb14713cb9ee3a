/*
 * Runs a bucket-list request on an existing COS service by calling its base class's scheduling
 * method through reflection. The request is paired with a fresh ListBucketResult to be filled, and
 * any reflection failure is reported back through the caller's listener.
 */
package com.qcloud.cos.base.coslib.api.extend;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExtendCosService {
    CosXmlSimpleService cosXmlService;

    public ExtendCosService(CosXmlSimpleService cosXmlService) {
        this.cosXmlService = cosXmlService;
    }

    public void listBucketAsync(final ListBucketRequest request, final CosXmlResultListener listener) {
        // getDeclaredMethod searches only this one class, so the lookup works only when the
        // service's runtime class directly extends the class that declares schedule.
        Class superClass = cosXmlService.getClass().getSuperclass();
        try {
            // "schedule" is not accessible from outside the service base class, so it is invoked via reflection
            Method method = superClass.getDeclaredMethod("schedule", CosXmlRequest.class, CosXmlResult.class, CosXmlResultListener.class);
            method.setAccessible(true);
            method.invoke(cosXmlService, request, new ListBucketResult(), listener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            // Errors thrown inside schedule arrive wrapped in InvocationTargetException, so
            // lookup, access and scheduling failures all reach onFail as an INTERNAL_ERROR client
            // exception with a null service exception.
            listener.onFail(request, new CosXmlClientException(ClientErrorCode.INTERNAL_ERROR.getCode(), "list bucket failed"), null);
        }
    }

}
