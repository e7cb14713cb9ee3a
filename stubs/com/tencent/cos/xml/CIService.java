// Stand-in for the object-storage SDK's document-processing service (preview switch per bucket) (stubs/, see README).
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.ci.DeleteBucketDPStateRequest;
import com.tencent.cos.xml.model.ci.DeleteBucketDPStateResult;
import com.tencent.cos.xml.model.ci.DescribeDocProcessBucketsRequest;
import com.tencent.cos.xml.model.ci.DescribeDocProcessBucketsResult;
import com.tencent.cos.xml.model.ci.PutBucketDPStateRequest;
import com.tencent.cos.xml.model.ci.PutBucketDPStateResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CIService extends CosXmlService {

    public CIService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        super(context, config, credentialProvider);
    }

    public DescribeDocProcessBucketsResult describeDocProcessBuckets(DescribeDocProcessBucketsRequest request) throws CosXmlClientException, CosXmlServiceException {
        // Answered by the local store in execute rather than sent to the document service, unlike
        // the object-storage SDK; no progress listener is given.
        return execute(request, new DescribeDocProcessBucketsResult(), null);
    }

    public PutBucketDPStateResult putBucketDocumentPreviewState(PutBucketDPStateRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new PutBucketDPStateResult(), null);
    }

    public DeleteBucketDPStateResult deleteBucketDocumentPreviewState(DeleteBucketDPStateRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new DeleteBucketDPStateResult(), null);
    }
}
