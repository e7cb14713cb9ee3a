// Stand-in for the object-storage SDK's transfer manager (stubs/, see README).
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {
    private final CosXmlSimpleService cosXmlService;
    private final TransferConfig transferConfig;

    public TransferManager(CosXmlSimpleService cosXmlService, TransferConfig transferConfig) {
        this.cosXmlService = cosXmlService;
        this.transferConfig = transferConfig;
    }

    public CosXmlSimpleService getCosXmlService() {
        return cosXmlService;
    }

    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        // The uploadId is only kept on the task here; the SDK uses it to resume an earlier
        // multipart upload.
        COSXMLUploadTask task = new COSXMLUploadTask(cosXmlService, request, uploadId);
        task.start();
        return task;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return upload(new PutObjectRequest(bucket, cosPath, srcPath), uploadId);
    }

    public COSXMLDownloadTask download(Context context, GetObjectRequest request) {
        COSXMLDownloadTask task = new COSXMLDownloadTask(cosXmlService, request);
        task.start();
        return task;
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePath) {
        return download(context, new GetObjectRequest(bucket, cosPath, savePath, null));
    }
}
