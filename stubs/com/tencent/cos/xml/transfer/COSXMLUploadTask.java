// Stand-in for the object-storage SDK's upload task (one-shot put into the local store) (stubs/, see README).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;

import java.util.UUID;

public class COSXMLUploadTask extends COSXMLTask {
    private final PutObjectRequest putRequest;
    private final String uploadId;

    COSXMLUploadTask(CosXmlSimpleService service, PutObjectRequest request, String uploadId) {
        super(service, request);
        this.putRequest = request;
        this.uploadId = uploadId != null ? uploadId : UUID.randomUUID().toString().replace("-", "");
    }

    public String getUploadId() {
        return uploadId;
    }

    /** Pauses unless the upload has already finished; true when it was paused. */
    public boolean pauseSafely() {
        if (getTaskState() == TransferState.COMPLETED) {
            return false;
        }
        pause();
        return getTaskState() == TransferState.PAUSED;
    }

    @Override
    protected CosXmlResult transfer(CosXmlProgressListener progress) throws CosXmlClientException, CosXmlServiceException {
        // Always one put of the whole object; the SDK's task switches to a multipart upload above
        // its size threshold, where the uploadId names a server-side upload.
        PutObjectResult put = service.execute(putRequest, new PutObjectResult(), progress);
        COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
        result.httpCode = put.httpCode;
        result.httpMessage = put.httpMessage;
        result.headers = put.headers;
        result.accessUrl = put.accessUrl;
        result.eTag = put.eTag;
        return result;
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
    }
}
