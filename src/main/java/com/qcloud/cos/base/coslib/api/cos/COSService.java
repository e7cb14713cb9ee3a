/*
 * Wraps COS bucket, object, version-listing, upload and cloud-function calls so that each returns
 * a LiveData at once and fills it later. Each public method builds an SDK request and starts it,
 * either through the SDK's own async call or on the application's network IO executor. The
 * callback posts ValueFactory.ofWrapper with the value on success, or ValueFactory.ofString with a
 * translated message on failure; observers tell the two apart by type. All error text flows
 * through the exception2message overloads and the shared ErrorMessageTransfer. Batched deletes
 * chain through deleteObjectsRecursive and onDeleteOnceComplete, and an upload mutates and reposts
 * one UploadTaskSnapshot.
 */
package com.qcloud.cos.base.coslib.api.cos;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSBucketDetail;
import com.qcloud.cos.base.coslib.api.COSPermissions;
import com.qcloud.cos.base.coslib.api.COSServiceFactory;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.ErrorMessageTransfer;
import com.qcloud.cos.base.coslib.api.cloudAPI.CloudAPIService;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AddAccessPathRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AddOrDeleteAccessPathResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CreateScfRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.DeleteAccessPathRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourceByTagKeyRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourceByTagKeyResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetScfRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetScfResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListAccessPathRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListAccessPathResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.UpdateScfCodeRequest;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.api.result.PreviewObjectResult;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.coslib.transfer.SpeedCalculator;
import com.qcloud.cos.base.coslib.transfer.TransferTypes;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.util.CollectionUtils;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.FileUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.common.COSStorageClass;
import com.tencent.cos.xml.common.MetaDataDirective;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlBooleanListener;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringRequest;
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringResult;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsRequest;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.bucket.HeadBucketRequest;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;
import com.tencent.cos.xml.model.bucket.PutBucketIntelligentTieringRequest;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.ci.FormatConversionRequest;
import com.tencent.cos.xml.model.ci.PreviewDocumentInHtmlLinkRequest;
import com.tencent.cos.xml.model.ci.PreviewDocumentInHtmlLinkResult;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectACLRequest;
import com.tencent.cos.xml.model.object.GetObjectACLResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectTaggingRequest;
import com.tencent.cos.xml.model.object.GetObjectTaggingResult;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.model.object.PutObjectACLRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectTaggingRequest;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.cos.xml.model.tag.DeleteResult;
import com.tencent.cos.xml.model.tag.IntelligentTieringConfiguration;
import com.tencent.cos.xml.model.tag.ListBucket;
import com.tencent.cos.xml.model.tag.ListVersionResult;
import com.tencent.cos.xml.model.tag.Tagging;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.ResponseFileConverter;
import com.tencent.qcloud.core.logger.QCloudLogger;

import com.qcloud.cos.base.ui.R;
import app.bucket.ComponentHolder;
import app.network.ConnectivityGate;
import app.analytics.event.EventLogManager;
import app.login.HttpHelper;
import f.d.a.a.l.util.UrlUtils;
import app.util.NameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unchecked warnings are suppressed for the whole class because most methods create raw
 * MutableLiveData instances and post ValueFactory values of different element types into them.
 */
@SuppressWarnings("unchecked")
public class COSService implements COSApi {

    private Context context;
    /**
     * Source of every per-region CosXmlService, the backup TransferManager and the download
     * service used for presigning; every call in this class passes false as the flag argument.
     */
    private COSServiceFactory serviceFactory;
    /**
     * Shared translator from service error codes and client exception messages to display text;
     * only exception2message and errorCodeTransform use it, so every error string posted by this
     * class passes through it.
     */
    private ErrorMessageTransfer errorMessageTransfer;
    private List<COSXMLUploadTask> backupUploadTasks;
    /**
     * Read on every upload progress callback; it stays null until setTransferConstraintsTracker is
     * called, and while it is null an upload is never paused by this class.
     */
    private ConnectivityGate backConstraintTracker;

    /**
     * The ErrorMessageTransfer singleton is resolved once here, so every error path in the
     * instance shares the same translator.
     */
    @Inject
    public COSService(Context context, COSServiceFactory serviceFactory) {
        this.context = context;
        this.serviceFactory = serviceFactory;
        errorMessageTransfer = ErrorMessageTransfer.getInstance();
        backupUploadTasks = new LinkedList<>();
    }

    @Override
    public LiveData<ValueFactory<Boolean>> bucketIsMaz(String region, final String bucketName) {
        final MutableLiveData<ValueFactory<Boolean>> mazResult = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        HeadBucketRequest headBucketRequest = new HeadBucketRequest(bucketName);
        cosXmlService.headBucketAsync(headBucketRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                HeadBucketResult headBucketResult = (HeadBucketResult) result;
                List<String> azHeaders = headBucketResult.headers.get("x-cos-bucket-az-type");
                if (azHeaders != null && !azHeaders.isEmpty()) {
                    String azType = azHeaders.get(0);
                    boolean maz = "MAZ".equals(azType);
                    mazResult.postValue(ValueFactory.ofWrapper(maz));
                } else {
                    mazResult.postValue(ValueFactory.ofWrapper(false));
                }
            }

            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                mazResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return mazResult;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> copyObject(String fromRegion, String fromBucket, String fromKey, String fromVersion, String toRegion, String toBucket, String toKey, Map<String, List<String>> headers) {
        MutableLiveData result = new MutableLiveData<>();
        CosXmlSimpleService cosXmlSimpleService = serviceFactory.getService(toRegion, false);
        CopyObjectRequest.CopySourceStruct source = new CopyObjectRequest.CopySourceStruct(fromBucket, fromRegion, fromKey);
        source.versionId = fromVersion;
        CopyObjectRequest copyObjectRequest = new CopyObjectRequest(toBucket, toKey, source);
        if (headers != null && headers.size() > 0) {
            // REPLACED makes the copy take its metadata from the headers given here instead of
            // from the source object, which is why storage class, encryption and every x-cos-meta
            // value are applied below.
            copyObjectRequest.setCopyMetaDataDirective(MetaDataDirective.REPLACED);
            try {
                if (headers.containsKey("x-cos-storage-class")) {
                    // Only the first value of a multi-valued header is used; for example a map
                    // entry x-cos-storage-class mapped to the list [ARCHIVE] passes ARCHIVE to
                    // COSStorageClass.fromString.
                    copyObjectRequest.setCosStorageClass(COSStorageClass.fromString(headers.get("x-cos-storage-class").get(0)));
                }
                // With an x-cos-server-side-encryption header present, a KMS key id header selects
                // KMS encryption with that key id and a null context; without the key id the plain
                // server-side encryption setter is used.
                if (headers.containsKey("x-cos-server-side-encryption")) {
                    if (headers.containsKey("x-cos-server-side-encryption-cos-kms-key-id")) {
                        String keyId = headers.get("x-cos-server-side-encryption-cos-kms-key-id").get(0);
                        copyObjectRequest.setCOSServerSideEncryptionWithKMS(keyId, null);
                    } else {
                        copyObjectRequest.setCOSServerSideEncryption();
                    }
                }
                // Customer-key encryption is triggered by the algorithm header but configured from
                // the value of the key-MD5 header, so the map must hold both for this branch to
                // work.
                if (headers.containsKey("x-cos-server-side-encryption-customer-algorithm")) {
                    copyObjectRequest.setCOSServerSideEncryptionWithCustomerKey(
                            headers.get("x-cos-server-side-encryption-customer-key-MD5").get(0));
                }
                for (String headerKey : headers.keySet()) {
                    // The prefix match is case-sensitive, so only lower-case x-cos-meta- keys are
                    // carried over, each with its first value.
                    if (headerKey.startsWith("x-cos-meta-")) {
                        copyObjectRequest.setXCOSMeta(headerKey, headers.get(headerKey).get(0));
                    }
                }
            } catch (CosXmlClientException e) {
                // A setter that throws posts its translated message to the same result LiveData.
                result.postValue(ValueFactory.ofString(exception2message(e)));
            }
        }

        cosXmlSimpleService.copyObjectAsync(copyObjectRequest, new CosXmlResultListener() {
            //copy成功
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result1) {
                result.postValue(ValueFactory.ofWrapper(true));
            }

            //copy失败
            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> createBucket(String region, final String bucketName, COSACL cosacl, boolean enableAz) {
        final MutableLiveData createBucketLiveData = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        PutBucketRequest request = new PutBucketRequest(bucketName);
        request.enableMAZ(enableAz);
        request.setXCOSACL(cosacl);
        try {
            cosXmlService.putBucketAsync(request, new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    createBucketLiveData.postValue(ValueFactory.ofWrapper(true));
                }

                @Override
                public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                    createBucketLiveData.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
                }
            });
        } catch (Exception e) {
            createBucketLiveData.postValue(ValueFactory.ofString(CosApplication.getInstance().getString(R.string.create_bucket_failed)));
        }
        return createBucketLiveData;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> createBucketIfNotExist(String region, String bucketName) {
        final MutableLiveData result = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        cosXmlService.putBucketAsync(new PutBucketRequest(bucketName), new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result1) {
                result.postValue(ValueFactory.ofWrapper(true));
            }

            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                //存储桶已归当前账号所有时视为成功
                if (serviceException != null && "BucketAlreadyOwnedByYou".equalsIgnoreCase(serviceException.getErrorCode())) {
                    result.postValue(ValueFactory.ofWrapper(true));
                } else {
                    result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
                }
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> createDirectory(String region, final String bucketName, String key) {
        final MutableLiveData createDirectoryLiveData = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, key, new byte[0]);
        cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                createDirectoryLiveData.postValue(ValueFactory.ofWrapper(true));
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                createDirectoryLiveData.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });
        return createDirectoryLiveData;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> deleteObject(String region, final String bucketName, final String key, String version) {
        final MutableLiveData deleteObjectLiveData = new MutableLiveData<>();
        CosXmlSimpleService simpleService = serviceFactory.getService(region, false);
        DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(bucketName, key);
        if (!TextUtils.isEmpty(version)) {
            deleteObjectRequest.setVersionId(version);
        }
        simpleService.deleteObjectAsync(deleteObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                deleteObjectLiveData.postValue(ValueFactory.ofWrapper(true));
            }

            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                deleteObjectLiveData.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });
        return deleteObjectLiveData;
    }

    @Override
    public LiveData<BatchOperationResult> deleteObjects(String region, final String bucketName, final String[] keys, final String[] versions) {
        MediatorLiveData<BatchOperationResult> deleteObjectLiveData = new MediatorLiveData<>();
        int end = Math.min(1000, keys.length);
        deleteObjectsRecursive(deleteObjectLiveData, region, bucketName, keys, versions, 0, end);
        return deleteObjectLiveData;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> doesBucketExist(String region, String bucketName) {
        MutableLiveData isExistResult = new MutableLiveData<ValueFactory<Boolean>>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        cosXmlService.doesBucketExistAsync(bucketName, new CosXmlBooleanListener() {

            @Override
            public void onSuccess(boolean b) {
                isExistResult.postValue(ValueFactory.ofWrapper(b));
            }

            @Override
            public void onFail(CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                isExistResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });
        return isExistResult;
    }

    /**
     * Blocks until the GET finishes and writes the body to a new file in the external cache
     * directory, named with a fixed prefix plus the current time in milliseconds. It returns the
     * absolute path for any 2xx status, for example 200 or 206, and null for statuses such as 304,
     * 404 or 500 and for any exception, which is only printed. Its only caller here,
     * invokeUnzipScf, runs on the network IO executor.
     */
    public String downloadToLocal(String path) {
        String tempPath = new File(CosApplication.getInstance().getExternalCacheDir(), "temp_scf_unzip" + System.currentTimeMillis()).getAbsolutePath();
        try {
            HttpRequest<String> httpRequest = new HttpRequest.Builder<String>()
                    .url(new URL(path))
                    .converter(new ResponseFileConverter<>(tempPath, 0))
                    .method("GET")
                    .build();

            HttpResult<String> httpResult = HttpHelper.executeRequest(httpRequest);

            // Accepts exactly the range 200 to 299; the file written by the converter is left in
            // place when null is returned.
            if (httpResult.code() < 200 || httpResult.code() >= 300) {
                return null;
            }

            return tempPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public LiveData<ValueFactory<Boolean>> formatConversion(String region, String bucketName, String key, String target) {
        final MutableLiveData result = new MutableLiveData();
        CosXmlService cosXmlSimpleService = serviceFactory.getService(region, false);
        FormatConversionRequest request = new FormatConversionRequest(bucketName, key, target);
        // The output id is name-without-suffix, dash, current milliseconds, dot, target; if
        // extractNameNoSuffix yields report and target is pdf, the id reads report-<millis>.pdf,
        // so converting the same object twice produces different ids.
        request.fileId = String.format("%s-%d.%s", StringUtils.extractNameNoSuffix(key), System.currentTimeMillis(), target);
        cosXmlSimpleService.formatConversionAsync(request, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result1) {
                result.postValue(ValueFactory.ofWrapper(true));
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException cosXmlServiceException) {
                result.postValue(ValueFactory.ofString(exception2message(exception, cosXmlServiceException)));
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<GetBucketIntelligentTieringResult>> getBucketIntelligent(String region, String bucketName) {
        final MutableLiveData<ValueFactory<GetBucketIntelligentTieringResult>> result = new MutableLiveData<>();
        CosXmlService cosXmlSimpleService = serviceFactory.getService(region, false);
        GetBucketIntelligentTieringRequest getBucketIntelligentTieringRequest = new GetBucketIntelligentTieringRequest(bucketName);
        cosXmlSimpleService.getBucketIntelligentTieringAsync(getBucketIntelligentTieringRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                result.postValue(ValueFactory.ofWrapper((GetBucketIntelligentTieringResult) cosXmlResult));
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                String errorMessage;
                // The missing-configuration code is posted verbatim instead of being translated,
                // because putBucketIntelligentIfNotExist compares the posted string with this
                // exact text to decide whether to create a configuration; changing either string
                // breaks that check.
                if (serviceException != null && "IntelligentTieringConfigurationNotFoundError".equals(serviceException.getErrorCode())) {
                    errorMessage = "IntelligentTieringConfigurationNotFoundError";
                } else {
                    errorMessage = exception2message(clientException, serviceException);
                }
                result.postValue(ValueFactory.ofString(errorMessage));
            }
        });

        return result;
    }

    @Override
    public LiveData<ValueFactory<Map<String, String>>> getCustomHeaders(String region, String bucketName, String key) {
        final MutableLiveData result = new MutableLiveData();
        Map<String, String> customHeaders = new HashMap<>();
        serviceFactory.getService(region, false)
                .headObjectAsync(new HeadObjectRequest(bucketName, key), new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                        HeadObjectResult headObjectResult = (HeadObjectResult) cosXmlResult;
                        for (Map.Entry<String, List<String>> entry : headObjectResult.headers.entrySet()) {
                            boolean isCustomHeaders = "content-type".equalsIgnoreCase(entry.getKey())
                                    || "cache-control".equalsIgnoreCase(entry.getKey())
                                    || "content-disposition".equalsIgnoreCase(entry.getKey())
                                    || "content-encoding".equalsIgnoreCase(entry.getKey())
                                    || "expires".equalsIgnoreCase(entry.getKey())
                                    || entry.getKey().startsWith("x-cos-meta-");
                            if (isCustomHeaders
                                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                                customHeaders.put(entry.getKey(), entry.getValue().get(0));
                            }
                        }
                        result.postValue(ValueFactory.ofWrapper(customHeaders));
                    }

                    @Override
                    public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                        String value = exception2message(clientException, serviceException);
                        result.postValue(ValueFactory.ofString(value));
                    }
                });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> getObject(String region, String bucketName, String key, String ossUri) {
        final MutableLiveData getObjectResult = new MutableLiveData<ValueFactory<Boolean>>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        String destPath = PathUtils.getParentPath(ossUri);
        String fileName = PathUtils.getFileName(ossUri);
        cosXmlService.getObjectAsync(new GetObjectRequest(bucketName, key, destPath, fileName), new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                getObjectResult.postValue(ValueFactory.ofWrapper(true));
            }

            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                getObjectResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return getObjectResult;
    }

    @Override
    public LiveData<ValueFactory<AccessControlPolicy>> getObjectPermission(String region, String bucketName, String key) {
        final MutableLiveData objectPermissionResult = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);

        cosXmlService.getObjectACLAsync(new GetObjectACLRequest(bucketName, key), new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result1) {
                GetObjectACLResult getObjectACLResult = (GetObjectACLResult) result1;
                List<String> objectACL = getObjectACLResult.headers.get("x-cos-acl");
                if (objectACL == null || objectACL.size() <= 0 || !"default".equalsIgnoreCase(objectACL.get(0))) {
                    objectPermissionResult.postValue(ValueFactory.ofWrapper(getObjectACLResult.accessControlPolicy));
                } else {
                    if ("default".equalsIgnoreCase(objectACL.get(0))) {
                        objectPermissionResult.postValue(ValueFactory.ofWrapper(null));
                    }
                }
            }

            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                objectPermissionResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return objectPermissionResult;
    }

    @Override
    public LiveData<ValueFactory<Tagging>> getObjectTagging(String region, String bucketName, String key) {
        final MutableLiveData objectTaggingResult = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);

        cosXmlService.getObjectTaggingAsync(new GetObjectTaggingRequest(bucketName, key), new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                GetObjectTaggingResult getObjectTaggingResult = (GetObjectTaggingResult) cosXmlResult;
                objectTaggingResult.postValue(ValueFactory.ofWrapper(getObjectTaggingResult.tagging));
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                objectTaggingResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return objectTaggingResult;
    }

    @Override
    public LiveData<ValueFactory<HeadBucketResult>> headBucket(String region, String bucketName) {
        final MutableLiveData headBucketResult = new MutableLiveData<ValueFactory<HeadBucketResult>>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        HeadBucketRequest headBucketRequest = new HeadBucketRequest(bucketName);
        cosXmlService.headBucketAsync(headBucketRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                headBucketResult.postValue(ValueFactory.ofWrapper((HeadBucketResult) result));
            }

            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                headBucketResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return headBucketResult;

    }

    @Override
    public LiveData<ValueFactory<Map<String, List<String>>>> headHeaderObject(String region, String bucketName, String key) {
        return headHeaderObject(region, bucketName, key, null);
    }

    @Override
    public LiveData<ValueFactory<Map<String, List<String>>>> headHeaderObject(String region, String bucketName, String key, String version) {
        final MutableLiveData headObjectResult = new MutableLiveData();
        CosXmlSimpleService cosXmlSimpleService = serviceFactory.getService(region, false);
        HeadObjectRequest request = new HeadObjectRequest(bucketName, key);
        // Only null skips the version; unlike deleteObject, an empty string is still set as the
        // versionId.
        if (version != null) {
            request.setVersionId(version);
        }
        cosXmlSimpleService.headObjectAsync(request, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                // The full response header map is posted unfiltered, with every value of every
                // header.
                headObjectResult.postValue(ValueFactory.ofWrapper(cosXmlResult.headers));
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                headObjectResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });
        return headObjectResult;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> headObject(String region, String bucketName, String key) {
        final MutableLiveData headObjectResult = new MutableLiveData<ValueFactory<Boolean>>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        cosXmlService.doesObjectExistAsync(bucketName, key, new CosXmlBooleanListener() {
            @Override
            public void onSuccess(boolean b) {
                headObjectResult.postValue(ValueFactory.ofWrapper(b));
            }

            @Override
            public void onFail(CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                headObjectResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return headObjectResult;
    }
    @Override
    public LiveData<ValueFactory<String>> headObjectMetaData(String region, String bucketName, String key, final String metaDataKey) {
        final MutableLiveData getContentMD5Result = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        cosXmlService.headObjectAsync(new HeadObjectRequest(bucketName, key), new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                HeadObjectResult headObjectResult = (HeadObjectResult) result;
                List<String> contentMD5 = headObjectResult.headers.get(metaDataKey);
                if (contentMD5 != null && !contentMD5.isEmpty()) {
                    getContentMD5Result.postValue(ValueFactory.ofWrapper(contentMD5.get(0)));
                } else {
                    getContentMD5Result.postValue(ValueFactory.ofString(CosApplication.getInstance().getString(R.string.meta_data_not_found)));
                }
            }

            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                getContentMD5Result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });
        return getContentMD5Result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> isExist(String region, String bucketName, String key) {
        final MutableLiveData objectExist = new MutableLiveData<ValueFactory<Boolean>>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        cosXmlService.doesObjectExistAsync(bucketName, key, new CosXmlBooleanListener() {
            @Override
            public void onSuccess(boolean b) {
                objectExist.postValue(ValueFactory.ofWrapper(b));
            }

            @Override
            public void onFail(CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                objectExist.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return objectExist;
    }

    @Override
    public LiveData<ValueFactory<CommonPrefix>> listObjects(String region, String bucketName, String prefix, String marker, String delimiter) {
        final MutableLiveData listObjectLiveData = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        GetBucketRequest getBucketRequest = new GetBucketRequest(bucketName);
        getBucketRequest.setPrefix(prefix);
        getBucketRequest.setMarker(marker);
        getBucketRequest.setDelimiter(delimiter);
        getBucketRequest.setMaxKeys(999);
        cosXmlService.getBucketAsync(getBucketRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result1) {
                List<CosObject> list = new LinkedList<>();
                GetBucketResult getBucketResult = (GetBucketResult) result1;

                ListBucket listBucket = getBucketResult.listBucket;
                List<ListBucket.Contents> contentsList = listBucket.contentsList;
                List<ListBucket.CommonPrefixes> commonPrefixesList = listBucket.commonPrefixesList;
                String marker = listBucket.nextMarker;
                boolean isTruncated = listBucket.isTruncated;

                for (ListBucket.CommonPrefixes commonPrefixes : commonPrefixesList) {
                    // Null prefixes are skipped along with the one equal to the requested prefix.
                    if (commonPrefixes.prefix != null && !commonPrefixes.prefix.equals(prefix)) {
                        list.add(CosObject.createWithUrl(region, bucketName, prefix, delimiter, commonPrefixes.prefix));
                    }
                }

                for (ListBucket.Contents contents : contentsList) {
                    if (!contents.key.equals(prefix)) {
                        list.add(CosObject.createFull(region, bucketName, prefix, delimiter,
                                contents.key, contents.lastModified, contents.eTag,
                                contents.size, contents.storageClass));
                    }
                }
                // The listing carries the marker for the next page and the truncation flag, not
                // the marker this request used.
                ObjectListing listing = CommonPrefix.create(region, bucketName, prefix, delimiter, marker, isTruncated);
                listing.addItems(list);
                listObjectLiveData.postValue(ValueFactory.ofWrapper(listing));
                // Removing the analytics token and finishing its event with a null error records
                // the listing as successful; the token string has the form
                // region/bucket/prefix?marker.
                String eventId = EventLogManager.getInstance().removeToken(region + "/" + bucketName + "/" + prefix + "?" + marker);
                EventLogManager.getInstance().finishEvent(eventId, null);
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException exception, @Nullable CosXmlServiceException cosXmlServiceException) {
                listObjectLiveData.postValue(ValueFactory.ofString(exception2message(exception, cosXmlServiceException)));
                // Here marker is the request's argument, so the token must have been registered
                // under the same region/bucket/prefix?marker text; for example region r, bucket b,
                // prefix a/ and marker m give r/b/a/?m, and a null marker appears as the text
                // null.
                String eventId = EventLogManager.getInstance().removeToken(region + "/" + bucketName + "/" + prefix + "?" + marker);
                // The client exception is recorded when present; the service exception is used
                // only when there is no client exception.
                EventLogManager.getInstance().finishEvent(eventId, exception == null ? cosXmlServiceException : exception);
            }
        });

        return listObjectLiveData;
    }

    @Override
    public LiveData<ValueFactory<VersionListing>> listObjectsVersioning(String region, String bucketName, String prefix, String marker, String nextMarker, String delimiter) {
        return listObjectsVersioning(region, bucketName, prefix, marker, nextMarker, delimiter, true);
    }

    @Override
    public LiveData<ValueFactory<VersionListing>> listSingleObjectsVersioning(String region, String bucketName, String prefix, String key, String marker, String nextMarker, String delimiter) {
        final MutableLiveData getVersionLiveData = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        GetBucketObjectVersionsRequest getBucketObjectVersionsRequest = new GetBucketObjectVersionsRequest(bucketName);
        getBucketObjectVersionsRequest.setPrefix(key);
        getBucketObjectVersionsRequest.setKeyMarker(marker);
        getBucketObjectVersionsRequest.setVersionIdMarker(nextMarker);
        getBucketObjectVersionsRequest.setDelimiter(delimiter);
        getBucketObjectVersionsRequest.setMaxKeys(200);
        // url encoding makes the service percent-encode keys and prefixes in the response, which
        // is why every one is passed through UrlDecode before comparing.
        getBucketObjectVersionsRequest.setEncodingType("url");
        cosXmlService.getBucketObjectVersionsAsync(getBucketObjectVersionsRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                // The listing starts with no markers and is filled from the response: marker takes
                // the next key marker and nextMarker the next version-id marker, and both must be
                // passed back together for the following page.
                VersionListing listing = VersionListing.create(region, bucketName, prefix, delimiter, null, null, false);
                GetBucketObjectVersionsResult result = (GetBucketObjectVersionsResult) cosXmlResult;
                ListVersionResult listVersionResult = result.listVersionResult;
                listing.marker = listVersionResult.nextKeyMarker;
                listing.nextMarker = listVersionResult.nextVersionIdMarker;
                listing.truncated = listVersionResult.isTruncated;
                //common prefix， 添加prefix
                for (ListVersionResult.CommonPrefixes commonPrefixes : listVersionResult.commonPrefixes) {
                    String commonPrefix = commonPrefixes.prefix;
                    if (commonPrefix != null) {
                        commonPrefix = UrlUtils.urlDecode(commonPrefix);
                        // A common prefix is kept only when it equals key, which happens when key
                        // names a folder.
                        if (commonPrefix.equals(key)) {
                            listing.addEntry(ListEntry.createCommonPrefix(region, bucketName, prefix, delimiter, commonPrefix));
                        }
                    }
                }

                //删除标记
                for (ListVersionResult.DeleteMarker deleteMarker : result.listVersionResult.deleteMarkers) {
                    String deleteKey = deleteMarker.key;
                    if (deleteKey != null) {
                        deleteKey = UrlUtils.urlDecode(deleteKey);
                        if (deleteKey.equals(key)) {
                            listing.addEntry(ListEntry.createDeleteMarker(region, bucketName, prefix, delimiter,
                                    deleteKey, deleteMarker.versionId, deleteMarker.isLatest, deleteMarker.lastModified));
                        }
                    }
                }

                for (ListVersionResult.Version version : result.listVersionResult.versions) {
                    String versionKey = version.key;
                    if (versionKey != null) {
                        versionKey = UrlUtils.urlDecode(versionKey);
                        if (versionKey.equals(key)) {
                            listing.addEntry(ListEntry.createVersion(region, bucketName, prefix, delimiter, versionKey, version.versionID,
                                    version.isLatest, version.etag, version.storageClass, version.size, version.lastModified));
                        }
                    }
                }

                getVersionLiveData.postValue(ValueFactory.ofWrapper(listing));
                // The analytics token is keyed by this LiveData's toString, so only an event
                // registered under the returned object's string is finished here.
                String eventId = EventLogManager.getInstance().removeToken(getVersionLiveData.toString());
                EventLogManager.getInstance().finishEvent(eventId, null);
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException exception, @Nullable CosXmlServiceException cosXmlServiceException) {
                getVersionLiveData.postValue(ValueFactory.ofString(exception2message(exception, cosXmlServiceException)));
                String eventId = EventLogManager.getInstance().removeToken(getVersionLiveData.toString());
                EventLogManager.getInstance().finishEvent(eventId, exception == null ? cosXmlServiceException : exception);
            }
        });
        return getVersionLiveData;
    }

    @Override
    public LiveData<ValueFactory<String>> preSignedAccessUrl(String region, String bucketName, String key, String version, long fileShareTime) {
        final MutableLiveData preSignedUrlResult = new MutableLiveData<String>();
        CosApplication.getInstance().getExecutors().networkIO()
                .execute(() -> presignedUrlTask(bucketName, fileShareTime, key, version, region, preSignedUrlResult));
        return preSignedUrlResult;
    }

    @Override
    public LiveData<ValueFactory<String>> previewDocumentInHtmlLink(String region, String bucketName, String key) {
        final MutableLiveData result = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        PreviewDocumentInHtmlLinkRequest previewDocumentInHtmlLinkRequest = new PreviewDocumentInHtmlLinkRequest(bucketName, key);
        cosXmlService.previewDocumentInHtmlLinkAsync(previewDocumentInHtmlLinkRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                PreviewDocumentInHtmlLinkResult htmlLinkResult = (PreviewDocumentInHtmlLinkResult) cosXmlResult;
                result.postValue(ValueFactory.ofWrapper(htmlLinkResult.getPreviewUrl()));
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putBucketIntelligent(String region, String bucketName, boolean enable, int days) {
        MutableLiveData result = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        PutBucketIntelligentTieringRequest putBucketIntelligentTieringRequest = new PutBucketIntelligentTieringRequest(bucketName);
        putBucketIntelligentTieringRequest.setConfiguration(
                new IntelligentTieringConfiguration(enable ? "Enabled" : "Suspended", days));
        cosXmlService.putBucketIntelligentTieringAsync(putBucketIntelligentTieringRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                result.postValue(ValueFactory.ofWrapper(true));
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });

        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putBucketIntelligentIfNotExist(String region, String bucketName, boolean enable, int days) {
        final MediatorLiveData result = new MediatorLiveData();
        result.addSource(getBucketIntelligent(region, bucketName),
                new Observer<ValueFactory<GetBucketIntelligentTieringResult>>() {
                    @Override
                    public void onChanged(@Nullable ValueFactory<GetBucketIntelligentTieringResult> getIntelligentTieringResultValueFactory) {
                        if (getIntelligentTieringResultValueFactory instanceof Wrapper) {
                            result.postValue(ValueFactory.ofWrapper(true));
                        } else if (getIntelligentTieringResultValueFactory instanceof StringValue) {
                            StringValue<GetBucketIntelligentTieringResult> result2 = (StringValue<GetBucketIntelligentTieringResult>) getIntelligentTieringResultValueFactory;
                            if ("IntelligentTieringConfigurationNotFoundError".equals(result2.getValue())) {
                                result.addSource(putBucketIntelligent(region, bucketName, enable, days), new Observer<ValueFactory<Boolean>>() {
                                    @Override
                                    public void onChanged(@Nullable ValueFactory<Boolean> response) {
                                        result.postValue(response);
                                    }
                                });
                            } else {
                                result.postValue(ValueFactory.ofString(result2.getValue()));
                            }
                        }
                    }
                });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putBucketAcl(String region, String bucketName, String key, AccessControlPolicy acl) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putObjectTagging(String region, String bucketName, String key, Tagging tagging) {
        final MutableLiveData putObjectTaggingResult = new MutableLiveData();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        PutObjectTaggingRequest putObjectTaggingRequest = new PutObjectTaggingRequest(bucketName, key);
        if (tagging != null && tagging.tagSet != null && tagging.tagSet.tag != null) {
            if (tagging.tagSet.tag.size() > 0) {
                for (Tagging.Tag tag : tagging.tagSet.tag) {
                    putObjectTaggingRequest.addTag(tag.key, tag.value);
                }
            }
        }
        cosXmlService.putObjectTaggingAsync(putObjectTaggingRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                putObjectTaggingResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                putObjectTaggingResult.postValue(ValueFactory.ofWrapper(true));
            }
        });

        return putObjectTaggingResult;
    }

    @Override
    public LiveData<ValueFactory<COSBucketDetail>> getBucketDetail() {
        MutableLiveData regionCosPathLiveData = new MutableLiveData<>();
        return regionCosPathLiveData;
    }

    @Override
    public String accessUrl(String region, String bucketName, String key, String version) {
        return null;
    }

    @Override
    public String accessThumbnailUrl(String region, String bucketName, String key, String version, int width, int height) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> verifyForeverKey(String region, String bucketName) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<COSPermissions>> getBucketPermission(String region, String bucketName) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<String>> getObjectServerEncryption(String region, String bucketName, String key) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<String>> getBucketVersioning(String region, String bucketName) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> openBucketVersioning(String region, String bucketName, boolean open) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> isObjectPublicDownload(String region, String bucketName, String key, String version) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<COSACL>> getBucketAcl(String region, String bucketName) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putBucketAcl(String region, String bucketName, COSACL acl) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<GetBucketCDNDomainsResult>> getBucketCDNDomains(String region, String bucketName) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<GetBucketDomainResult>> getBucketDomains(String region, String bucketName) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<PreviewObjectResult>> getPreviewObject(String region, String bucketName, String key) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<String>> preSignedDownloadUrl(String region, String bucketName, String key, String version, long signDuration) {
        return null;
    }

    @Override
    public LiveData<DownloadItem> downloadObject(CosObject cosObject) {
        return null;
    }

    @Override
    public LiveData<DownloadItem> downloadObject(CosObject cosObject, Map<String, String> headers) {
        return null;
    }

    @Override
    public LiveData<ValueFactory<InvokeScfResult.UnzipResponse>> unzip(String region, String bucketName, List<String> objectKeys, List<String> objectVersions) {
        return unzip(region, bucketName, objectKeys, objectVersions, null);
    }

    @Override
    public LiveData<ValueFactory<InvokeScfResult.UnzipResponse>> unzip(String region, String bucketName, List<String> objectKeys, List<String> objectVersions, List<String> targetPrefixes) {
        final MutableLiveData unzipLiveData = new MutableLiveData();
        // The value NameUtils.getAfterLastDash returns for the bucket name fills the uid part of
        // every resource string.
        String appId = NameUtils.getAfterLastDash(bucketName);

        JSONObject event = new JSONObject();
        JSONObject credentialPolicy = new JSONObject(); //整个的策略
        // credential is attached to the event while still empty; invokeUnzipScf later puts the
        // session keys into this same object before calling event.toString(), so the serialized
        // event carries them. Serializing the event before that step would send an empty
        // credential.
        JSONObject credential = new JSONObject(); //事件中的临时凭证
        try {
            JSONArray resource = new JSONArray();
            JSONObject statement = new JSONObject();
            statement.put("action", "cos:*");
            statement.put("effect", "allow");
            statement.put("resource", resource);

            credentialPolicy.put("version", "2.0");
            credentialPolicy.put("statement", statement);

            JSONArray records = new JSONArray();

            //event
            event.put("Bucket", bucketName);
            event.put("Region", region);
            event.put("Records", records);

            //credential
            event.put("Credential", credential);

            for (String objectKey : objectKeys) {
                // Versions and target prefixes are found through indexOf, so a key listed twice
                // uses its first position's version and prefix for both records. A missing version
                // becomes the empty string and a missing prefix becomes null.
                String version = CollectionUtils.getOrDefault(objectVersions, objectKeys.indexOf(objectKey), "");
                String defaultTargetPrefix = CollectionUtils.getOrDefault(targetPrefixes, objectKeys.indexOf(objectKey), null);

                String[] path = PathUtils.splitPath(objectKey);

                if (defaultTargetPrefix == null) {
                    // Without an explicit target prefix, the first element PathUtils.splitPath
                    // returns for the key is used.
                    defaultTargetPrefix = path[0];
                }

                //records item
                JSONObject item = new JSONObject();
                item.put("Key", objectKey);
                item.put("TargetPrefix", defaultTargetPrefix);
                item.put("VersionId", version);
                records.put(item);

                //resource item
                resource.put(String.format("qcs::cos:%s:uid/%s:%s/%s", region, appId, bucketName, objectKey));
                resource.put(String.format("qcs::cos:%s:uid/%s:%s/%s", region, appId, bucketName, defaultTargetPrefix.concat("*")));
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the partly built event and policy are still handed
            // to the function call.
            e.printStackTrace();
        }

        // The function namespace and name are fixed, while region is the bucket's region and is
        // used later to scope the session credentials.
        CosApplication.getInstance().getExecutors().networkIO()
                .execute(() ->
                        invokeUnzipScf("ap-guangzhou",
                                "cosbrowser_unzip_object", region, credentialPolicy, credential, event, unzipLiveData));
        return unzipLiveData;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> recordActiveUser(String region, String bucketName, String appVersion, String deviceId, String userId) {
        return null;
    }

    @Override
    public void setTransferConstraintsTracker(ConnectivityGate tracker) {
        backConstraintTracker = tracker;
    }

    @Override
    public LiveData<UploadTaskSnapshot> uploadObject(String region, String bucketName, String key, String ossUri, UploadTaskSnapshot snapshot, Map<String, List<String>> header) {
        MutableLiveData snapshotLiveData = new MutableLiveData<UploadTaskSnapshot>();
        TransferManager transferManager = serviceFactory.getBackupTransferManager(false);
        PutObjectRequest uploadRequest = new PutObjectRequest(bucketName, key, Uri.parse(ossUri));
        uploadRequest.setRegion(region);
        uploadRequest.setRequestHeaders(header);
        // The snapshot's earlier uploadId is handed to the TransferManager so a resumed task can
        // continue the existing upload.
        COSXMLUploadTask task = transferManager.upload(uploadRequest, snapshot.uploadId);
        SpeedCalculator calculator = new SpeedCalculator();
        snapshot.cosxmlTask = task;
        // 2 is the same code cosState2TransferState gives WAITING, so the snapshot reads as
        // waiting before the first callback.
        snapshot.state = 2;
        task.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
                QCloudLogger.i("BackupAlbumTask", "upload " + key + ", state is " + state);
                QCloudLogger.i("BackupAlbumTask", "upload " + key + ", state is " + snapshot.state);
                // A PAUSED event leaves snapshot.state untouched when TransferTypes.isValidType
                // accepts the current value, so a code written before the pause, such as the 0
                // from the progress listener, is kept if it passes that check. Every other event
                // maps through cosState2TransferState.
                if (state == TransferState.PAUSED && TransferTypes.isValidType(snapshot.state)) {
                } else {
                    snapshot.state = cosState2TransferState(state);
                }
                QCloudLogger.i("BackupAlbumTask", "upload " + key + ", state is " + snapshot.state);
                // The uploadId is refreshed on every state change so a later call can resume from
                // it.
                snapshot.uploadId = task.getUploadId();
                if (state != TransferState.IN_PROGRESS) {
                    // Speed is reset to 0 in every state except IN_PROGRESS, so a paused or
                    // waiting row never shows a stale rate.
                    snapshot.speed = 0;
                }
                // COMPLETED and FAILED are not posted here, because the result listener posts them
                // after setting the etag, version id or error message; posting here first would
                // show a final state without those fields.
                if (state != TransferState.COMPLETED && state != TransferState.FAILED) {
                    QCloudLogger.i("BackupAlbumTask", "onStateChanged post upload " + key + ", state is " + snapshot.state);
                    snapshotLiveData.postValue(snapshot);
                }
            }
        });

        task.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long l, long l1) {
                // l is the byte count sent so far and l1 the total; they are stored as progress
                // and size.
                long previousSpeed = snapshot.speed;
                snapshot.size = l1;
                snapshot.progress = l;
                snapshot.uploadId = task.getUploadId();
                // The calculator is told the transfer is done when l equals l1.
                snapshot.speed = calculator.calculate(l, l == l1);
                // Checked on every progress callback: when the gate reports unmet constraints, the
                // state becomes 0 and the task is paused, and the PAUSED event that follows then
                // goes through the rule in the state listener.
                if (backConstraintTracker != null && !backConstraintTracker.isAllSatisfied()) {
                    snapshot.state = 0;
                    task.pauseSafely();
                }
                // Posts only when the computed speed changed or the transfer reached its total;
                // for example two mid-transfer callbacks at the same speed post nothing new, but
                // because the same object is posted, the next post still carries the latest
                // progress.
                if (previousSpeed != snapshot.speed || l == l1) {
                    snapshotLiveData.postValue(snapshot);
                }
            }
        });
        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result1) {
                COSXMLUploadTask.COSXMLUploadTaskResult result = (COSXMLUploadTask.COSXMLUploadTaskResult) result1;
                // 5 is the completed code, set here together with the etag so observers see both
                // at once.
                snapshot.state = 5;
                snapshot.uploadId = task.getUploadId();
                snapshot.etag = result.eTag;

                List<String> versions = result.headers.get("x-cos-version-id");
                // The version id is recorded only when the response carries x-cos-version-id, and
                // its first value is used.
                if (versions != null && !versions.isEmpty()) {
                    snapshot.versionId = versions.get(0);
                }
                LogHelper.info(this, "onSuccess state = %d, uploadId = %s, etag = %s", snapshot.state, snapshot.uploadId, snapshot.etag);
                QCloudLogger.i("BackupAlbumTask", "onSuccess post upload " + key + ", state is " + snapshot.state);
                snapshotLiveData.postValue(snapshot);
            }

            @Override
            public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                LogHelper.error(this, exception2message(clientException, serviceException));
                snapshot.errorMessage = exception2message(clientException, serviceException);
                // 6 is the failed code, set after errorMessage so observers never see the failure
                // without its message.
                snapshot.state = 6;
                QCloudLogger.i("BackupAlbumTask", "onFailed post upload " + key + ", state is " + snapshot.state);
                snapshotLiveData.postValue(snapshot);
            }
        });

        return snapshotLiveData;
    }

    @Override
    public LiveData<UploadTaskSnapshot> uploadObject(PutObjectRequest uploadRequest, UploadTaskSnapshot snapshot) {
        return null;
    }

    private LiveData<ValueFactory<VersionListing>> listObjectsVersioning(
            String region, String bucketName, String prefix, String marker, String nextMarker, String delimiter, final boolean hidePrefix) {
        final MutableLiveData getVersionLiveData = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        GetBucketObjectVersionsRequest getBucketObjectVersionsRequest = new GetBucketObjectVersionsRequest(bucketName);
        getBucketObjectVersionsRequest.setPrefix(prefix);
        getBucketObjectVersionsRequest.setKeyMarker(marker);
        getBucketObjectVersionsRequest.setVersionIdMarker(nextMarker);
        getBucketObjectVersionsRequest.setDelimiter(delimiter);
        getBucketObjectVersionsRequest.setMaxKeys(200);
        getBucketObjectVersionsRequest.setEncodingType("url");
        cosXmlService.getBucketObjectVersionsAsync(getBucketObjectVersionsRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                VersionListing listing = VersionListing.create(region, bucketName, prefix, delimiter, null, null, false);
                GetBucketObjectVersionsResult result = (GetBucketObjectVersionsResult) cosXmlResult;
                ListVersionResult listVersionResult = result.listVersionResult;
                // marker and nextMarker take the next key and version-id markers; both must be
                // passed back together to fetch the following page.
                listing.marker = listVersionResult.nextKeyMarker;
                listing.nextMarker = listVersionResult.nextVersionIdMarker;
                listing.truncated = listVersionResult.isTruncated;
                //common prefix， 添加prefix
                for (ListVersionResult.CommonPrefixes commonPrefixes : listVersionResult.commonPrefixes) {
                    String commonPrefix = UrlUtils.urlDecode(commonPrefixes.prefix);
                    if (hidePrefix &&
                            (commonPrefix == null || commonPrefix.equals(prefix))) {
                        continue;
                    }
                    listing.addEntry(ListEntry.createCommonPrefix(region, bucketName, prefix, delimiter, commonPrefix));
                }

                //删除标记
                for (ListVersionResult.DeleteMarker deleteMarker : result.listVersionResult.deleteMarkers) {
                    String deleteKey = UrlUtils.urlDecode(deleteMarker.key);
                    if (hidePrefix &&
                            (deleteKey == null || deleteKey.equals(prefix)) ) {
                        continue;
                    }
                    listing.addEntry(ListEntry.createDeleteMarker(region, bucketName, prefix, delimiter,
                            deleteKey, deleteMarker.versionId, deleteMarker.isLatest, deleteMarker.lastModified));
                }

                for (ListVersionResult.Version version : result.listVersionResult.versions) {
                    String versionKey = UrlUtils.urlDecode(version.key);
                    if (hidePrefix &&
                            (versionKey == null || versionKey.equals(prefix))) {
                        continue;
                    }
                    listing.addEntry(ListEntry.createVersion(region, bucketName, prefix, delimiter, versionKey, version.versionID,
                            version.isLatest, version.etag, version.storageClass, version.size, version.lastModified));
                }

                getVersionLiveData.postValue(ValueFactory.ofWrapper(listing));
                // The analytics token is keyed by this LiveData's toString, matching only an event
                // registered under the returned object's string.
                String eventId = EventLogManager.getInstance().removeToken(getVersionLiveData.toString());
                EventLogManager.getInstance().finishEvent(eventId, null);
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException exception, @Nullable CosXmlServiceException cosXmlServiceException) {
                getVersionLiveData.postValue(ValueFactory.ofString(exception2message(exception, cosXmlServiceException)));
                String eventId = EventLogManager.getInstance().removeToken(getVersionLiveData.toString());
                EventLogManager.getInstance().finishEvent(eventId, exception == null ? cosXmlServiceException : exception);
            }
        });
        return getVersionLiveData;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putObjectAcl(String region, String bucketName, String key, AccessControlPolicy acl) {
        final MutableLiveData putObjectAclResult = new MutableLiveData<>();
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        PutObjectACLRequest putObjectACLRequest = new PutObjectACLRequest(bucketName, key);
        putObjectACLRequest.setAccessControlPolicy(acl);
        cosXmlService.putObjectACLAsync(putObjectACLRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                putObjectAclResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                putObjectAclResult.postValue(ValueFactory.ofWrapper(true));
            }
        });

        return putObjectAclResult;
    }

    @Override
    public LiveData<ValueFactory<GetResourceByTagKeyResult>> getResourceByTagKey(String fileId) {
        MutableLiveData result = new MutableLiveData<ValueFactory<GetResourceByTagKeyResult>>();
        CosApplication.getInstance().getExecutors().networkIO()
                .execute(() -> getResourceByTagKeyTask(fileId, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> addAccessPath(String fileId, String prefix) {
        MutableLiveData result = new MutableLiveData<ValueFactory<Boolean>>();
        CosApplication.getInstance().getExecutors().networkIO()
                .execute(() -> addAccessPathTask(fileId, prefix, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> deleteAccessPath(String prefix, String pathId) {
        MutableLiveData result = new MutableLiveData<ValueFactory<Boolean>>();
        CosApplication.getInstance().getExecutors().networkIO()
                .execute(() -> deleteAccessPathTask(prefix, pathId, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<ListAccessPathResult>> listAccessPath() {
        MutableLiveData result = new MutableLiveData<ValueFactory<ListAccessPathResult>>();
        CosApplication.getInstance().getExecutors().networkIO()
                .execute(() -> listAccessPathTask(result));
        return result;
    }

    /**
     * Sends one multi-object delete for keys [begin, end). The three lists are new for each batch,
     * so every posted BatchOperationResult covers only that batch's keys.
     */
    private void deleteObjectsRecursive(MutableLiveData<BatchOperationResult> deleteObjectsLiveData,
                                        String region, String bucketName, String[] cosPath, String[] versions,
                                        int begin, int end) {
        CosXmlService cosXmlService = serviceFactory.getService(region, false);

        List<COSUri> successUris = new LinkedList<>();
        List<COSUri> failedUris = new LinkedList<>();
        List<String> errorMessages = new LinkedList<>();

        //build request
        DeleteMultiObjectRequest deleteMultiObjectRequest = new DeleteMultiObjectRequest(bucketName);

        for (int i = begin; i < end; i++) {
            // versions is read by index alongside cosPath; a null array or one shorter than i
            // deletes that key without a version.
            if (versions == null || versions.length <= i) {
                deleteMultiObjectRequest.setObjectList(cosPath[i], null);
            } else {
                deleteMultiObjectRequest.setObjectList(cosPath[i], versions[i]);
            }
        }

        cosXmlService.deleteMultiObjectAsync(
                deleteMultiObjectRequest, new CosXmlResultListener() {
                    //delete成功
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result1) {
                        DeleteMultiObjectResult deleteMultiObjectResult = (DeleteMultiObjectResult) result1;
                        List<DeleteResult.Deleted> desList = deleteMultiObjectResult
                                .deleteResult.deletedList;
                        // A successful response can still report per-key failures: deleted entries
                        // become success URIs, and each error entry becomes a failed URI with its
                        // code translated through errorCodeTransform.
                        if(desList != null) {
                            for (DeleteResult.Deleted d : desList) {
                                successUris.add(
                                        new COSUri(region, bucketName, d.key, d.versionId, null, null));
                            }
                        }
                        List<DeleteResult.Error> errorList = deleteMultiObjectResult
                                .deleteResult.errorList;
                        if(errorList != null) {
                            for (DeleteResult.Error err : errorList) {
                                failedUris.add(
                                        new COSUri(region, bucketName, err.key, err.versionId, null,
                                                null));
                                errorMessages.add(errorCodeTransform(err.code));
                            }
                        }
                        onDeleteOnceComplete(deleteObjectsLiveData, region,
                                bucketName, cosPath, versions, begin, end, successUris, failedUris,
                                errorMessages);
                    }

                    //delete失败
                    @Override
                    public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                        // A whole-request failure marks every key of the batch as failed with the
                        // same message, using an empty version where none was given.
                        String errorMsg = exception2message(clientException, serviceException);
                        for (int i = begin; i < end; ++i) {
                            String imgPath = cosPath[i];
                            String imgVersion = "";
                            if (versions != null && versions.length > i) {
                                imgVersion = versions[i];
                            }
                            failedUris.add(new COSUri(region, bucketName, imgPath, imgVersion,
                                    null, null));
                            errorMessages.add(errorMsg);
                        }
                        onDeleteOnceComplete(deleteObjectsLiveData, region, bucketName, cosPath, versions,
                                begin, end, successUris, failedUris, errorMessages);
                    }
                }
        );
    }

    /**
     * Posts complete when this batch ended at the last key; otherwise it posts completePart and
     * starts the next batch of up to 1000 keys. For example with 1500 keys, the batch [0,1000)
     * ends at 1000, not 1500, so completePart is posted and [1000,1500) starts; that batch ends at
     * 1500 and posts complete. Each batch starts from the previous batch's callback, so batches
     * run one after another and the call stack does not grow.
     */
    private void onDeleteOnceComplete(MutableLiveData<BatchOperationResult> deleteObjectsLiveData,
                                      String region, String bucketName, String[] cosPath, String[] versions,
                                      int begin, int end, List<COSUri> successUris,
                                      List<COSUri> failedUris, List<String> errorMessages) {
        if (end == cosPath.length) {
            deleteObjectsLiveData.postValue(
                    BatchOperationResult.complete(successUris, failedUris, errorMessages));
        } else {
            deleteObjectsLiveData.postValue(
                    BatchOperationResult.completePart(successUris, failedUris, errorMessages));
            int newBegin = end;
            int newEnd = Math.min(end + 1000, cosPath.length);
            deleteObjectsRecursive(deleteObjectsLiveData, region, bucketName, cosPath,
                    versions, newBegin, newEnd);
        }
    }

    /**
     * Maps SDK transfer states to the snapshot's numeric state codes: WAITING and RESUMED_WAITING
     * both give 2, and any state without a case gives 8.
     */
    private int cosState2TransferState(TransferState state) {
        switch (state) {
            case WAITING:
            case RESUMED_WAITING:
                return 2;
            case IN_PROGRESS:
                return 3;
            case PAUSED:
                return 4;
            case COMPLETED:
                return 5;
            case FAILED:
                return 6;
            case CANCELED:
                return 7;
            default:
                return 8;
        }
    }

    /**
     * Picks the overload by exception type: a service exception is translated by error code and a
     * client exception by message. Any other exception type yields an empty string.
     */
    private String exception2message(Exception e) {
        if (e instanceof CosXmlServiceException) {
            return exception2message(null, (QCloudServiceException) e);
        } else if (e instanceof CosXmlClientException) {
            return exception2message((QCloudClientException) e, null);
        }

        return "";
    }

    /**
     * A service exception wins when both are given. Its error code is used, or its HTTP message
     * when the code is empty, and either is translated as a service error. Otherwise the client
     * message is translated as a client error. Both null gives an empty string.
     */
    private String exception2message(QCloudClientException clientException, QCloudServiceException serviceException) {
        String name = "";
        if (serviceException != null) {
            name = serviceException.getErrorCode();
            if (TextUtils.isEmpty(name) && serviceException instanceof CosXmlServiceException) {
                CosXmlServiceException cosXmlServiceException = (CosXmlServiceException) serviceException;
                name = cosXmlServiceException.getHttpMessage();
            }
            name = errorCodeTransform(name);
        } else if (clientException != null) {
            name = clientException.getMessage();
            name = errorMessageTransfer.clientErrorTransform(name);
        }
        return name;
    }

    private String errorCodeTransform(String errorCode) {
        // Also used directly for per-key error codes from a multi-object delete, so batch errors
        // and single-request errors are translated the same way.
        return errorMessageTransfer.serviceErrorTransform(errorCode);
    }

    /**
     * Blocking tag lookup run on the network thread; client and service exceptions are printed and
     * posted as translated text.
     */
    private void getResourceByTagKeyTask(String fileId, MutableLiveData result) {
        try {
            CloudAPIService cloudAPIService = ComponentHolder.getInstance().getServiceFactory().getCloudAPIService(false);

            GetResourceByTagKeyRequest request = new GetResourceByTagKeyRequest(fileId);
            GetResourceByTagKeyResult getResourceByTagKeyResult = cloudAPIService.getResourceByTagKey(request);

            result.postValue(ValueFactory.ofWrapper(getResourceByTagKeyResult));
        } catch (QCloudClientException | QCloudServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    /**
     * A response whose error field is set is posted as that error's message untranslated; thrown
     * exceptions are translated through exception2message.
     */
    private void addAccessPathTask(String bucketName, String prefix, MutableLiveData result) {
        try {
            CloudAPIService cloudAPIService = ComponentHolder.getInstance().getServiceFactory().getCloudAPIService(false);

            AddAccessPathRequest request = new AddAccessPathRequest(bucketName, prefix);
            AddOrDeleteAccessPathResult accessPathResult = cloudAPIService.addAccessPath(request);

            AddOrDeleteAccessPathResult.Error error = accessPathResult.response.error;

            if(error == null) {
                result.postValue(ValueFactory.ofWrapper(true));
            } else {
                result.postValue(ValueFactory.ofString(error.message));
            }
        } catch (QCloudClientException | QCloudServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    /**
     * Prepares and calls the unzip cloud function, blocking throughout. If the function does not
     * exist it is created from the downloaded code package. If it exists but the package is newer
     * than the function's last change, its code is updated. After either change it waits 2
     * seconds, then fetches session credentials scoped to the policy, fills the event's credential
     * and invokes the function. Any exception, including interruption or a failed download, posts
     * the exception's message.
     */
    private void invokeUnzipScf(String namespace, String functionName, String region, JSONObject credentialPolicy, JSONObject credential, JSONObject event, MutableLiveData result) {
        try {
            CloudAPIService cloudAPIService = ComponentHolder.getInstance().getServiceFactory().getCloudAPIService(false);

            boolean forceCreate = false;
            //是否需要创建函数
            {
                GetScfRequest getScfRequest =
                        new GetScfRequest(namespace, functionName);
                GetScfResult getScfResult = cloudAPIService.getScf(getScfRequest);
                // A missing function sets forceCreate; the code-update check below runs only for a
                // function that already exists.
                if (!getScfResult.isExist()) {
                    forceCreate = true;
                } else {
                    //是否需要更新函数代码
                    {
                        //函数代码包的更新时间
                        HeadObjectRequest headObjectRequest = new HeadObjectRequest("cosbrowser-appid", "mobile/resource/scf/cosbrowser-unzip-object.zip");
                        // The package's Last-Modified time comes from a HEAD request on a fixed
                        // bucket and key in ap-shanghai, made through that region's service.
                        headObjectRequest.setRegion("ap-shanghai");
                        HeadObjectResult headObjectResult = ComponentHolder.getInstance().getServiceFactory()
                                .getService("ap-shanghai", false)
                                .headObject(headObjectRequest);
                        List<String> values = headObjectResult.headers.get("Last-Modified");
                        //云端函数上次更新时间
                        long lastUpdateTime = DateUtils.parseMillisInZone(getScfResult.response.modTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));

                        // An empty Last-Modified list skips the update and leaves the existing
                        // function code as is.
                        if (!values.isEmpty()) {
                            String lastModified = values.get(0);
                            long lastModifiedTime = DateUtils.parseToMillis(lastModified, "EEE, d MMM yyyy HH:mm:ss z", Locale.US, TimeZone.getTimeZone("GMT"));
                            if (lastModifiedTime > lastUpdateTime) {
                                String zipPath = downloadToLocal("https://scf-resource.example/mobile/resource/scf/cosbrowser-unzip-object.zip");
                                // The whole package is read into memory and Base64-encoded with
                                // DEFAULT flags, which wraps lines, before being sent as the
                                // function code.
                                String content = Base64.encodeToString(FileUtils.readBytes(new FileInputStream(zipPath)), Base64.DEFAULT);
                                UpdateScfCodeRequest updateScfCodeRequest =
                                        new UpdateScfCodeRequest(namespace, content, functionName, "index.main_handler");
                                cloudAPIService.updateScfCode(updateScfCodeRequest);
                                // The two-second pause gives the updated code time to take effect
                                // before the invocation below.
                                Thread.sleep(2 * 1000);
                            }
                        }
                    }
                }
            }

            if (forceCreate) {
                String zipPath = downloadToLocal("https://scf-resource.example/mobile/resource/scf/cosbrowser-unzip-object.zip");
                String content = Base64.encodeToString(FileUtils.readBytes(new FileInputStream(zipPath)),
                        Base64.DEFAULT);
                // New functions are created with the Python2.7 runtime.
                CreateScfRequest createScfRequest = new CreateScfRequest(namespace, content, functionName, "Python2.7");
                cloudAPIService.createScf(createScfRequest);
                Thread.sleep(2 * 1000);
            }

            //执行函数
            {
                // Session credentials are requested for the bucket's region with the serialized
                // policy, so the function receives keys limited to the listed archives and target
                // prefixes.
                SessionQCloudCredentials sessionQCloudCredentials = ComponentHolder.getInstance().getCredentialProvider()
                        .getSessionCredentials(region, credentialPolicy.toString());

                credential.put("SecretId", sessionQCloudCredentials.getSecretId());
                credential.put("SecretKey", sessionQCloudCredentials.getSecretKey());
                credential.put("Token", sessionQCloudCredentials.getToken());

                InvokeScfRequest invokeScfRequest =
                        new InvokeScfRequest(namespace, functionName, event.toString());
                InvokeScfResult invokeScfResult = cloudAPIService.invokeScf(invokeScfRequest);
                InvokeScfResult.UnzipResponse unzipResponse = invokeScfResult.getUnzipResult();
                // A null parsed response posts the localized unzip_failed text, code 200 posts the
                // response as success, and any other code posts the response's own message.
                if (unzipResponse == null) {
                    result.postValue(ValueFactory.ofString(CosApplication.getInstance().getContext().getString(R.string.unzip_failed)));
                } else if (unzipResponse.code == 200) {
                    result.postValue(ValueFactory.ofWrapper(unzipResponse));
                } else {
                    result.postValue(ValueFactory.ofString(unzipResponse.message));
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
            result.postValue(ValueFactory.ofString(error.getMessage()));
        }
    }

    /**
     * Blocking access-path deletion; an error field in the response is posted as its raw message,
     * and thrown exceptions are translated.
     */
    private void deleteAccessPathTask(String prefix, String pathId, MutableLiveData result) {
        try {
            CloudAPIService cloudAPIService = ComponentHolder.getInstance().getServiceFactory().getCloudAPIService(false);

            DeleteAccessPathRequest request = new DeleteAccessPathRequest(prefix, pathId);
            AddOrDeleteAccessPathResult accessPathResult = cloudAPIService.deleteAccessPath(request);

            AddOrDeleteAccessPathResult.Error error = accessPathResult.response.error;

            if(error == null) {
                result.postValue(ValueFactory.ofWrapper(true));
            } else {
                result.postValue(ValueFactory.ofString(error.message));
            }
        } catch (QCloudClientException | QCloudServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    /**
     * Blocking access-path listing; the whole result is posted on success, and thrown exceptions
     * are translated.
     */
    private void listAccessPathTask(MutableLiveData result) {
        try {
            CloudAPIService cloudAPIService = ComponentHolder.getInstance().getServiceFactory().getCloudAPIService(false);

            ListAccessPathRequest request = new ListAccessPathRequest();
            ListAccessPathResult listAccessPathResult = cloudAPIService.listAccessPath(request);

            result.postValue(ValueFactory.ofWrapper(listAccessPathResult));
        } catch (QCloudClientException | QCloudServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    /**
     * Builds a signed GET URL for the object synchronously and posts it, or posts the translated
     * client error when signing fails.
     */
    private void presignedUrlTask(String bucketName, long signDuration, String key, String version, String region, MutableLiveData result) {
        // signDuration > 0 selects the flag passed to getDownloadCosXmlService; for example 3600
        // passes true, while 0 or a negative value passes false.
        CosXmlBaseService cosXmlService =
                serviceFactory.getDownloadCosXmlService(bucketName, signDuration > 0);
        PresignedUrlRequest presignedUrlRequest = new PresignedUrlRequest(bucketName, key);

        //添加非签名头
        presignedUrlRequest.addNoSignHeader("Date");
        presignedUrlRequest.addNoSignHeader("Host");
        presignedUrlRequest.addNoSignHeader("User-Agent");
        presignedUrlRequest.addNoSignHeader("x-cos-channel-id");
        presignedUrlRequest.setRequestMethod("GET");

        Map<String, String> query = new HashMap<>();
        // A versionId query parameter is added only for a non-empty version; otherwise the query
        // map stays empty and the URL points at the current version.
        if(!TextUtils.isEmpty(version)) {
            query.put("versionId", version);
        }
        presignedUrlRequest.setQueryParameters(query);

        presignedUrlRequest.setRegion(region);
        try {
            String signUrl = cosXmlService.getPresignedURL(presignedUrlRequest);
            result.postValue(ValueFactory.ofWrapper(signUrl));
        } catch (CosXmlClientException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }
}
