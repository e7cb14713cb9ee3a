// Stand-in for the object-storage SDK's download task (copies the stored object to the save path) (stubs/, see README).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;

public class COSXMLDownloadTask extends COSXMLTask {
    private final GetObjectRequest getRequest;

    COSXMLDownloadTask(CosXmlSimpleService service, GetObjectRequest request) {
        super(service, request);
        this.getRequest = request;
    }

    @Override
    protected CosXmlResult transfer(CosXmlProgressListener progress) throws CosXmlClientException, CosXmlServiceException {
        // Fetches the whole object in one GetObject call, whereas the SDK task can resume a
        // partial local file with ranged reads.
        GetObjectResult get = service.execute(getRequest, new GetObjectResult(), progress);
        COSXMLDownloadTaskResult result = new COSXMLDownloadTaskResult();
        result.httpCode = get.httpCode;
        result.httpMessage = get.httpMessage;
        result.headers = get.headers;
        result.accessUrl = getRequest.getDownloadPath();
        return result;
    }

    public static class COSXMLDownloadTaskResult extends CosXmlResult {
    }
}
