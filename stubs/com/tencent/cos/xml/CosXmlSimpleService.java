// Stand-in for the object-storage SDK's service with the bucket and object calls, sync and async (stubs/, see README).
package com.tencent.cos.xml;

import android.content.Context;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlBooleanListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.DeleteBucketRequest;
import com.tencent.cos.xml.model.bucket.DeleteBucketResult;
import com.tencent.cos.xml.model.bucket.GetBucketACLRequest;
import com.tencent.cos.xml.model.bucket.GetBucketACLResult;
import com.tencent.cos.xml.model.bucket.GetBucketAccelerateRequest;
import com.tencent.cos.xml.model.bucket.GetBucketAccelerateResult;
import com.tencent.cos.xml.model.bucket.GetBucketDomainRequest;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringRequest;
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringResult;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsRequest;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.bucket.GetBucketVersioningRequest;
import com.tencent.cos.xml.model.bucket.GetBucketVersioningResult;
import com.tencent.cos.xml.model.bucket.HeadBucketRequest;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;
import com.tencent.cos.xml.model.bucket.ListMultiUploadsRequest;
import com.tencent.cos.xml.model.bucket.ListMultiUploadsResult;
import com.tencent.cos.xml.model.bucket.PutBucketACLRequest;
import com.tencent.cos.xml.model.bucket.PutBucketACLResult;
import com.tencent.cos.xml.model.bucket.PutBucketAccelerateRequest;
import com.tencent.cos.xml.model.bucket.PutBucketAccelerateResult;
import com.tencent.cos.xml.model.bucket.PutBucketIntelligentTieringRequest;
import com.tencent.cos.xml.model.bucket.PutBucketIntelligentTieringResult;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.cos.xml.model.bucket.PutBucketVersioningRequest;
import com.tencent.cos.xml.model.bucket.PutBucketVersioningResult;
import com.tencent.cos.xml.model.ci.FormatConversionRequest;
import com.tencent.cos.xml.model.ci.FormatConversionResult;
import com.tencent.cos.xml.model.ci.PreviewDocumentInHtmlLinkRequest;
import com.tencent.cos.xml.model.ci.PreviewDocumentInHtmlLinkResult;
import com.tencent.cos.xml.model.ci.PreviewDocumentRequest;
import com.tencent.cos.xml.model.ci.PreviewDocumentResult;
import com.tencent.cos.xml.model.object.AbortMultiUploadRequest;
import com.tencent.cos.xml.model.object.AbortMultiUploadResult;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.model.object.CopyObjectResult;
import com.tencent.cos.xml.model.object.DeleteMultiObjectRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.DeleteObjectResult;
import com.tencent.cos.xml.model.object.GetObjectACLRequest;
import com.tencent.cos.xml.model.object.GetObjectACLResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.cos.xml.model.object.GetObjectTaggingRequest;
import com.tencent.cos.xml.model.object.GetObjectTaggingResult;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.model.object.PutObjectACLRequest;
import com.tencent.cos.xml.model.object.PutObjectACLResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.cos.xml.model.object.PutObjectTaggingRequest;
import com.tencent.cos.xml.model.object.PutObjectTaggingResult;
import com.tencent.cos.xml.model.service.GetServiceRequest;
import com.tencent.cos.xml.model.service.GetServiceResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CosXmlSimpleService extends CosXmlBaseService {

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        super(context, config, credentialProvider);
    }

    @Override
    protected void schedule(CosXmlRequest request, CosXmlResult result, CosXmlResultListener listener) {
        super.schedule(request, result, listener);
    }

    public GetServiceResult getService(GetServiceRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new GetServiceResult(), null);
    }

    public GetBucketResult getBucket(GetBucketRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new GetBucketResult(), null);
    }

    public void getBucketAsync(GetBucketRequest request, CosXmlResultListener listener) {
        schedule(request, new GetBucketResult(), listener);
    }

    public GetBucketObjectVersionsResult getBucketObjectVersions(GetBucketObjectVersionsRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new GetBucketObjectVersionsResult(), null);
    }

    public void getBucketObjectVersionsAsync(GetBucketObjectVersionsRequest request, CosXmlResultListener listener) {
        schedule(request, new GetBucketObjectVersionsResult(), listener);
    }

    /**
     * Several operations in this stub come only in async form: head, put and delete bucket, bucket
     * and object ACLs, bucket tiering, object tagging and getObject. The SDK's CosXmlSimpleService
     * also gives each of these a blocking method. getService likewise appears here only as a
     * blocking call, although the SDK also has getServiceAsync.
     */
    public void headBucketAsync(HeadBucketRequest request, CosXmlResultListener listener) {
        schedule(request, new HeadBucketResult(), listener);
    }

    public void putBucketAsync(PutBucketRequest request, CosXmlResultListener listener) {
        schedule(request, new PutBucketResult(), listener);
    }

    public void deleteBucketAsync(DeleteBucketRequest request, CosXmlResultListener listener) {
        schedule(request, new DeleteBucketResult(), listener);
    }

    public void getBucketACLAsync(GetBucketACLRequest request, CosXmlResultListener listener) {
        schedule(request, new GetBucketACLResult(), listener);
    }

    public void putBucketACLAsync(PutBucketACLRequest request, CosXmlResultListener listener) {
        schedule(request, new PutBucketACLResult(), listener);
    }

    public GetBucketAccelerateResult getBucketAccelerate(GetBucketAccelerateRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new GetBucketAccelerateResult(), null);
    }

    public PutBucketAccelerateResult putBucketAccelerate(PutBucketAccelerateRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new PutBucketAccelerateResult(), null);
    }

    public GetBucketDomainResult getBucketDomain(GetBucketDomainRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new GetBucketDomainResult(), null);
    }

    public GetBucketVersioningResult getBucketVersioning(GetBucketVersioningRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new GetBucketVersioningResult(), null);
    }

    public PutBucketVersioningResult putBucketVersioning(PutBucketVersioningRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new PutBucketVersioningResult(), null);
    }

    public void getBucketIntelligentTieringAsync(GetBucketIntelligentTieringRequest request, CosXmlResultListener listener) {
        schedule(request, new GetBucketIntelligentTieringResult(), listener);
    }

    public void putBucketIntelligentTieringAsync(PutBucketIntelligentTieringRequest request, CosXmlResultListener listener) {
        schedule(request, new PutBucketIntelligentTieringResult(), listener);
    }

    public ListMultiUploadsResult listMultiUploads(ListMultiUploadsRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new ListMultiUploadsResult(), null);
    }

    public AbortMultiUploadResult abortMultiUpload(AbortMultiUploadRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new AbortMultiUploadResult(), null);
    }

    public HeadObjectResult headObject(HeadObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new HeadObjectResult(), null);
    }

    public void headObjectAsync(HeadObjectRequest request, CosXmlResultListener listener) {
        schedule(request, new HeadObjectResult(), listener);
    }

    public void getObjectAsync(GetObjectRequest request, CosXmlResultListener listener) {
        schedule(request, new GetObjectResult(), listener);
    }

    public PutObjectResult putObject(PutObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new PutObjectResult(), null);
    }

    public void putObjectAsync(PutObjectRequest request, CosXmlResultListener listener) {
        schedule(request, new PutObjectResult(), listener);
    }

    public CopyObjectResult copyObject(CopyObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new CopyObjectResult(), null);
    }

    public void copyObjectAsync(CopyObjectRequest request, CosXmlResultListener listener) {
        schedule(request, new CopyObjectResult(), listener);
    }

    public DeleteObjectResult deleteObject(DeleteObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new DeleteObjectResult(), null);
    }

    public void deleteObjectAsync(DeleteObjectRequest request, CosXmlResultListener listener) {
        schedule(request, new DeleteObjectResult(), listener);
    }

    public DeleteMultiObjectResult deleteMultiObject(DeleteMultiObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new DeleteMultiObjectResult(), null);
    }

    public void deleteMultiObjectAsync(DeleteMultiObjectRequest request, CosXmlResultListener listener) {
        schedule(request, new DeleteMultiObjectResult(), listener);
    }

    public void getObjectACLAsync(GetObjectACLRequest request, CosXmlResultListener listener) {
        schedule(request, new GetObjectACLResult(), listener);
    }

    public void putObjectACLAsync(PutObjectACLRequest request, CosXmlResultListener listener) {
        schedule(request, new PutObjectACLResult(), listener);
    }

    public void getObjectTaggingAsync(GetObjectTaggingRequest request, CosXmlResultListener listener) {
        schedule(request, new GetObjectTaggingResult(), listener);
    }

    public void putObjectTaggingAsync(PutObjectTaggingRequest request, CosXmlResultListener listener) {
        schedule(request, new PutObjectTaggingResult(), listener);
    }

    public PreviewDocumentResult previewDocument(PreviewDocumentRequest request) throws CosXmlClientException, CosXmlServiceException {
        return execute(request, new PreviewDocumentResult(null, 0), null);
    }

    public void previewDocumentInHtmlLinkAsync(PreviewDocumentInHtmlLinkRequest request, CosXmlResultListener listener) {
        schedule(request, new PreviewDocumentInHtmlLinkResult(null), listener);
    }

    public void formatConversionAsync(FormatConversionRequest request, CosXmlResultListener listener) {
        schedule(request, new FormatConversionResult(), listener);
    }

    public boolean deleteObject(String bucket, String key) throws CosXmlClientException, CosXmlServiceException {
        deleteObject(new DeleteObjectRequest(bucket, key));
        return true;
    }

    public boolean doesObjectExist(String bucket, String key) throws CosXmlClientException, CosXmlServiceException {
        try {
            headObject(new HeadObjectRequest(bucket, key));
            return true;
        } catch (CosXmlServiceException e) {
            if (e.getStatusCode() == 404) {
                return false;
            }
            throw e;
        }
    }

    public void doesObjectExistAsync(String bucket, String key, CosXmlBooleanListener listener) {
        requestExecutor.execute(() -> {
            try {
                listener.onSuccess(doesObjectExist(bucket, key));
            } catch (CosXmlClientException e) {
                listener.onFail(e, null);
            } catch (CosXmlServiceException e) {
                listener.onFail(null, e);
            }
        });
    }

    public boolean doesBucketExist(String bucket) throws CosXmlClientException, CosXmlServiceException {
        try {
            execute(new HeadBucketRequest(bucket), new HeadBucketResult(), null);
            return true;
        } catch (CosXmlServiceException e) {
            if (e.getStatusCode() == 404) {
                return false;
            }
            throw e;
        }
    }

    public void doesBucketExistAsync(String bucket, CosXmlBooleanListener listener) {
        requestExecutor.execute(() -> {
            try {
                listener.onSuccess(doesBucketExist(bucket));
            } catch (CosXmlClientException e) {
                listener.onFail(e, null);
            } catch (CosXmlServiceException e) {
                listener.onFail(null, e);
            }
        });
    }
}
