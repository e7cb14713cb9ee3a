/*
 * Implements ApiService on top of the COS XML SDK, the CI service and the Cloud API service, for
 * buckets, objects, ACLs, versions, transfers and account checks. The asynchronous methods create
 * a LiveData and get a region-bound client from COSServiceFactory. They fill the LiveData later,
 * either from an SDK listener callback or from a task on the application's networkIO executor that
 * calls a blocking SDK method. Single results are ValueFactory values: a Wrapper holding the
 * result on success, or a StringValue holding a message built by exception2message on failure.
 * Batch deletes and copies report BatchOperationResult instead. Uploads and downloads return one
 * UploadItem or DownloadItem that the SDK listeners change and post again. Single deletes and the
 * paged folder delete keep TaskCounterMonitor's counts balanced.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.api.cloudAPI.CloudAPIService;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiListBucketRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiListBucketResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetFederationTokenRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetFederationTokenResult;
import com.qcloud.cos.base.coslib.api.result.BatchObjectsResult;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.api.result.PreviewObjectResult;
import com.qcloud.cos.base.coslib.api.result.RenameObjectResult;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucketconfig.BucketConfigEntity;
import com.qcloud.cos.base.coslib.db.bucketconfig.DomainType;
import com.qcloud.cos.base.coslib.db.entity.CloudItem;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.ObjectListing;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.coslib.db.filter.Filter;
import com.qcloud.cos.base.coslib.db.objectlist.ObjectListEntity;
import com.qcloud.cos.base.coslib.db.objectlist.ObjectListItem;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.tencent.cos.xml.CIService;
import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.common.Range;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlBooleanListener;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.bucket.DeleteBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketACLRequest;
import com.tencent.cos.xml.model.bucket.GetBucketACLResult;
import com.tencent.cos.xml.model.bucket.GetBucketAccelerateRequest;
import com.tencent.cos.xml.model.bucket.GetBucketAccelerateResult;
import com.tencent.cos.xml.model.bucket.GetBucketDomainRequest;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsRequest;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.bucket.GetBucketVersioningRequest;
import com.tencent.cos.xml.model.bucket.GetBucketVersioningResult;
import com.tencent.cos.xml.model.bucket.HeadBucketRequest;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;
import com.tencent.cos.xml.model.bucket.ListMultiUploadsRequest;
import com.tencent.cos.xml.model.bucket.PutBucketACLRequest;
import com.tencent.cos.xml.model.bucket.PutBucketAccelerateRequest;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketVersioningRequest;
import com.tencent.cos.xml.model.ci.DeleteBucketDPStateRequest;
import com.tencent.cos.xml.model.ci.DescribeDocProcessBucketsRequest;
import com.tencent.cos.xml.model.ci.DescribeDocProcessBucketsResult;
import com.tencent.cos.xml.model.ci.PreviewDocumentRequest;
import com.tencent.cos.xml.model.ci.PreviewDocumentResult;
import com.tencent.cos.xml.model.ci.PutBucketDPStateRequest;
import com.tencent.cos.xml.model.object.AbortMultiUploadRequest;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectACLRequest;
import com.tencent.cos.xml.model.object.GetObjectACLResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectACLRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectTaggingRequest;
import com.tencent.cos.xml.model.service.GetServiceRequest;
import com.tencent.cos.xml.model.tag.ACLAccount;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.cos.xml.model.tag.BucketDocumentPreviewState;
import com.tencent.cos.xml.model.tag.DeleteResult;
import com.tencent.cos.xml.model.tag.ListBucket;
import com.tencent.cos.xml.model.tag.ListMultipartUploads;
import com.tencent.cos.xml.model.tag.ListVersionResult;
import com.tencent.cos.xml.model.tag.UrlUploadPolicy;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.cos.xml.utils.URLEncodeUtils;
import com.tencent.cos.xml.utils.UrlUtil;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.RequestBodySerializer;
import com.tencent.qcloud.core.util.QCloudUtils;

import com.qcloud.cos.base.ui.R;
import app.bucket.ComponentHolder;
import app.login.HttpHelper;
import app.analytics.event.EventLog;
import app.analytics.event.EventLogManager;
import app.transfer.state.TransferTask;
import app.util.MessageUtils;
import cos.login.credential.model.SecretKeyEntity;
import cos.login.credential.source.CredentialSource;
import cos.login.credential.source.CredentialSourceFactory;
import f.d.a.a.l.util.TimeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Injected as a singleton. Its only fields are the context, the factory and the error translator,
 * set in the constructor, so concurrent calls share no per-request state here.
 */
@Singleton
@Deprecated
public class COSService implements ApiService {

    /**
     * Page size for every listing built by newGetBucketRequest. collectObjectsPaged also uses it
     * as the item count at which it stops fetching more pages.
     */
    private static final int MAX_KEY_NUMBER = 100;
    /**
     * Must equal the max-keys that listObjects sends (100), the page size of each round in
     * dynamicDeleteObjects.
     */
    public final static int DELETE_OBJECTS_PAGE_NUMBER = 100;
    private final int MULTI_DELETE_MAX_KEY_NUMBER = 100;

    /**
     * Used only to reach the content resolver when uploadObject measures the length of a local
     * Uri.
     */
    private Context context;
    /**
     * Source of every client used here: the region-bound CosXmlService, the transfer managers, the
     * CI service, the Cloud API service and the refresh credentials used for time-limited
     * presigning.
     */
    private COSServiceFactory serviceFactory;
    /**
     * Turns raw service error codes and client exception messages into display text;
     * exception2message is its only caller in this class.
     */
    private ErrorMessageTransfer errorMessageTransfer;

    /**
     * Dependencies come from the injector; the error translator is taken from its process-wide
     * singleton instead.
     */
    @Inject
    public COSService(Context context, COSServiceFactory serviceFactory) {
        this.context = context;
        this.serviceFactory = serviceFactory;
        this.errorMessageTransfer = ErrorMessageTransfer.getInstance();
    }

    /**
     * Copies, or moves when deleteSource is set, each named object one after another on a network
     * thread, and posts a single BatchOperationResult when all are done. Failures of one object do
     * not stop the others.
     */
    @Override
    public LiveData<BatchOperationResult> copyObjects(String sourceRegion, String sourceBucket, String sourceDir, String[] sourceNames, String destRegion, String destBucket, String destDir, String[] destNames, boolean deleteSource) {
        // Seeding the LiveData with counted(n) lets observers show the total before the first copy
        // finishes.
        final MutableLiveData<BatchOperationResult> result = new MutableLiveData<>(BatchOperationResult.counted(sourceNames.length));
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            List<COSUri> successUris = new LinkedList<>();
            List<COSUri> failedUris = new LinkedList<>();
            List<String> errorMessages = new LinkedList<>();
            for (int i = 0; i < sourceNames.length; i++) {
                // A missing or short destNames array falls back to the source name position by
                // position. For example, sources [a, b] with destNames [x] copy a to x and b to b.
                String destName = destNames != null && destNames.length > i ? destNames[i] : sourceNames[i];
                // Results are recorded against the source key, so both the success and failure
                // lists name what was copied rather than where it went.
                COSUri uri = new COSUri(sourceRegion, sourceBucket, sourceDir.concat(sourceNames[i]), null, null, null);
                // The blocking copyObjectSync is safe to call here only because this lambda runs
                // on the networkIO executor, never the main thread.
                ValueFactory<Boolean> copied = copyObjectSync(sourceRegion, sourceBucket, sourceDir, sourceNames[i], null, destRegion, destBucket, destDir, destName, deleteSource);
                if (copied instanceof Wrapper) {
                    successUris.add(uri);
                } else {
                    failedUris.add(uri);
                    // copyObjectSync returns either a Wrapper or a StringValue, so anything that
                    // is not a Wrapper is read as the error text.
                    errorMessages.add(((StringValue) copied).getValue());
                }
            }
            result.postValue(BatchOperationResult.complete(successUris, failedUris, errorMessages));
        });
        return result;
    }

    /**
     * Presigns synchronously on the caller's thread. A duration of 0 makes
     * presignedDownloadUrlSync use the factory's normal service instead of a time-limited one.
     * Returns an empty string on failure, so callers must treat "" as "no URL".
     */
    @Override
    public String accessThumbnailUrl(String region, String bucket, String key, String versionId) {
        ValueFactory<String> presignedDownloadUrl = presignedDownloadUrlSync(region, bucket, key, versionId, 0);
        if (presignedDownloadUrl instanceof Wrapper) {
            return ((Wrapper<String>) presignedDownloadUrl).getValue();
        }
        return "";
    }

    @Override
    public String accessUrl(String region, String bucket, String key, String versionId) {
        // The version id is appended to the already encoded URL as is, without encoding of its
        // own.
        String accessUrl = accessUrl(region, bucket, key);
        if (!TextUtils.isEmpty(versionId)) {
            accessUrl += "?versionId=" + versionId;
        }
        return accessUrl;
    }

    /**
     * Builds a COSPermissions from the bucket ACL: a public part from AllUsers grants and one
     * entry per sub-account found in grantee ids.
     */
    @Override
    public LiveData<ValueFactory<COSPermissions>> bucketPermission(String region, String bucket) {
        final MutableLiveData<ValueFactory<COSPermissions>> result = new MutableLiveData<>();
        final CosXmlSimpleService service = serviceFactory.getService(region, false);
        service.getBucketACLAsync(
                new GetBucketACLRequest(bucket), new CosXmlResultListener() {
                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
                    }

                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                        GetBucketACLResult getBucketACLResult = ((GetBucketACLResult) cosAcl);
                        COSPermissions permissions = new COSPermissions();
                        // An x-cos-acl response header of "default" marks the bucket's public
                        // access as inherited. Any AllUsers grant below clears that flag again.
                        List<String> xcosacl = getBucketACLResult.headers.get("x-cos-acl");
                        if (xcosacl != null && !xcosacl.isEmpty() && "default".equalsIgnoreCase(xcosacl.get(0))){
                            permissions.allUsersPermission.defaultPermission = true;
                        }
                        List<AccessControlPolicy.Grant> grants = getBucketACLResult.accessControlPolicy.accessControlList.grants;
                        Map<String, COSPermissions.UserPermission> temp = new HashMap<>();

                        if (grants != null && !grants.isEmpty()) {
                            for (AccessControlPolicy.Grant grant : grants) {
                                // AllUsers is found by substring, so any grantee URI that contains
                                // "AllUsers" counts as the anonymous group.
                                if (grant.grantee.uri != null && grant.grantee.uri.contains("AllUsers")) {
                                    permissions.allUsersPermission.defaultPermission = false;
                                    permissions.allUsersPermission.addPermission(grant.permission);
                                }else if (grant.grantee.id != null) {
                                    // The grantee id must contain
                                    // "qcs::cam::uin/<digits>:uin/<digits>". For an id
                                    // "qcs::cam::uin/100:uin/200", uin is 100 and subUin is 200.
                                    // Ids that do not match are skipped.
                                    Pattern compile = Pattern.compile("qcs::cam::uin/([0-9]+):uin/([0-9]+)");
                                    Matcher matcher = compile.matcher(grant.grantee.id);
                                    if (matcher.find() && matcher.groupCount() >= 2) {
                                        String uin = matcher.group(1);
                                        String subUin = matcher.group(2);
                                        if (subUin != null) {
                                            // Grants are grouped by subUin. A READ grant and a
                                            // WRITE grant for sub-account 200 end up as one
                                            // UserPermission holding both permissions.
                                            COSPermissions.UserPermission permission = temp.get(subUin);
                                            if (permission == null) {
                                                permission = new COSPermissions.UserPermission(subUin, uin);
                                                temp.put(subUin, permission);
                                            }
                                            permission.addPermission(grant.permission);
                                        }
                                    }
                                }
                            }
                            // Entries come from a HashMap, so their order in userPermissions is
                            // not defined.
                            permissions.userPermissions.addAll(temp.values());
                        }
                        result.postValue(ValueFactory.ofWrapper(permissions));
                    }
                });
        return result;
    }

    /**
     * Lists every bucket from the Cloud API unfiltered, while cloudApiListBucket drops entries by
     * region and type through listTerritoryBuckets.
     */
    @Override
    public LiveData<ValueFactory<List<CosResource>>> cloudApiAllListBucket() {
        MutableLiveData<ValueFactory<List<CosResource>>> result = new MutableLiveData<>();

        CloudAPIService cloudAPIService = serviceFactory.getCloudAPIService(false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> listCloudApiBuckets(cloudAPIService, result));

        return result;
    }

    @Override
    public LiveData<ValueFactory<List<CosResource>>> cloudApiListBucket() {
        MutableLiveData<ValueFactory<List<CosResource>>> result = new MutableLiveData<>();

        CloudAPIService cloudAPIService = serviceFactory.getCloudAPIService(false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> listTerritoryBuckets(cloudAPIService, result));

        return result;
    }

    @Override
    @Deprecated
    public LiveData<ValueFactory<Boolean>> copyObject(String sourceRegion, String sourceBucket, String sourceDir, String sourceName, String destRegion, String destBucket, String destDir, String destName) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(destRegion, false);
        CopyObjectRequest.CopySourceStruct copySourceStruct = new CopyObjectRequest.CopySourceStruct("",
                sourceBucket, sourceRegion, sourceDir.concat(sourceName));
        service.copyObjectAsync(new CopyObjectRequest(destBucket, destDir.concat(destName), copySourceStruct), new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosObjectNew) {
                result.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return result;
    }

    @Override
    public ValueFactory<Boolean> copyObjectSync(String sourceRegion, String sourceBucket, String sourceDir, String sourceName, String versionId, String destRegion, String destBucket, String destDir, String destName, boolean deleteSource) {
        CosXmlSimpleService service = serviceFactory.getService(destRegion, false);
        CopyObjectRequest.CopySourceStruct copySourceStruct = new CopyObjectRequest.CopySourceStruct("",
                sourceBucket, sourceRegion, sourceDir.concat(sourceName), versionId);
        CopyObjectRequest copyObjectRequest = new CopyObjectRequest(destBucket, destDir.concat(destName), copySourceStruct);
        try {
            service.copyObject(copyObjectRequest);
            if (deleteSource) { //删除源文件
                DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(sourceBucket, sourceDir.concat(sourceName));
                if (!TextUtils.isEmpty(versionId)) {
                    deleteObjectRequest.setVersionId(versionId);
                }
                // The delete goes through the source region's service because the source may live
                // in a different region than the destination. If the copy succeeds but this delete
                // throws, the result is an error string even though the destination object now
                // exists.
                CosXmlSimpleService sourceService = serviceFactory.getService(sourceRegion, false);
                sourceService.deleteObject(deleteObjectRequest);
            }
        } catch (CosXmlClientException | CosXmlServiceException clientException) {
            clientException.printStackTrace();
            // The single-argument exception2message dispatches on the concrete exception type, so
            // both caught types get a translated message.
            return ValueFactory.ofString(exception2message(clientException));
        }
        return ValueFactory.ofWrapper(true);
    }

    @Override
    public LiveData<ValueFactory<Boolean>> createBucket(String region, String name) {
        // Shortcut that creates a private bucket with multi-AZ off.
        return createBucket(region, name, COSACL.PRIVATE, false);
    }

    @Override
    public LiveData<ValueFactory<Boolean>> createDirectory(String region, String bucket, String directory, String dir) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(region, false);
        service.putObjectAsync(new PutObjectRequest(bucket, directory + dir, new byte[0]), new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult putObjectResult) {
                result.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> deleteBucket(String region, String name) {
        final MutableLiveData<ValueFactory<Boolean>> deleteBucketLiveData = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(region, false);
        // The outcome comes only from the SDK callback; no local check is done first.
        service.deleteBucketAsync(new DeleteBucketRequest(name), new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                deleteBucketLiveData.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult deleteBucketResult) {
                deleteBucketLiveData.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return deleteBucketLiveData;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> deleteObject(String region, String bucket, String key, String versionId) {
        // Registering the task before the request keeps the monitor's pending count right. Each
        // callback below then closes the task as either a success or a FailedKey.
        TaskCounterMonitor.getInstance().addTasks(1);

        final MutableLiveData<ValueFactory<Boolean>> deleteObjectLiveData = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(region, false);
        DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(bucket, key);
        if (!TextUtils.isEmpty(versionId)) {
            deleteObjectRequest.setVersionId(versionId);
        }
        service.deleteObjectAsync(deleteObjectRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
               List<TaskCounterMonitor.FailedKey> failedKeyList = new ArrayList<>(1);
               // The FailedKey carries the same translated message that is posted to the LiveData,
               // so the monitor and the caller show the same text.
               failedKeyList.add(new TaskCounterMonitor.FailedKey(region, bucket, key, false, exception2message(clientException, serviceException)));
               TaskCounterMonitor.getInstance().doneFailedTask(failedKeyList);
               deleteObjectLiveData.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult deleteObjectResult) {
                TaskCounterMonitor.getInstance().doneSuccessTasks(1);
                deleteObjectLiveData.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return deleteObjectLiveData;

    }

    @Override
    public LiveData<BatchOperationResult> deleteObjects(String region, String bucket, String dirPath, List<String> successKeyList, List<String> forbiddenKeyList) {
        final MediatorLiveData<BatchOperationResult> batchOperationResult = new MediatorLiveData<>();
        List<String> deleteKeyList = new LinkedList<>();
        // For dirPath "a/" and names ["x.txt", "sub/"], the keys become "a/x.txt" and "a/sub/";
        // the second is expanded to everything under it. forbiddenKeyList is matched against these
        // full keys, so it must hold full keys too.
        for (String succ : successKeyList) {
            deleteKeyList.add(dirPath.concat(succ));
        }
        final LiveData<BatchOperationResult> liveData = deleteObjectsRecursive(region, bucket, deleteKeyList, forbiddenKeyList);
        // The mediator callback runs on the main thread, so setValue is used rather than
        // postValue.
        batchOperationResult.addSource(liveData, (Observer<BatchOperationResult>) operationResult -> {
            // Statuses 3 and 4 detach the source. Anything posted after that is not forwarded, and
            // the value that triggered the detach is still passed on by the following setValue.
            if (operationResult.status == 3 || operationResult.status == 4) {
                batchOperationResult.removeSource(liveData);
            }
            batchOperationResult.setValue(operationResult);
        });
        return batchOperationResult;
    }

    @Override
    public LiveData<ValueFactory<String>> download(String url) {
        // Fetches the whole body with no Range header.
        return downloadWithRange(url, null);
    }

    @Override
    public LiveData<DownloadItem> downloadObject(String region, String bucket, String key, String localPath, String mimeType, String versionId) {
        return downloadObject(region, bucket, key, localPath, mimeType, versionId, 0);
    }

    @Override
    public LiveData<ValueFactory<String>> downloadWithRange(final String url, final Range range) {
        final MutableLiveData<ValueFactory<String>> liveData = new MutableLiveData<>();
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            try {
                HttpRequest.Builder<String> builder = new HttpRequest.Builder<String>()
                        .url(new URL(url))
                        .method("GET");
                if (range != null) {
                    // The Range object supplies the header value. isExist asks for (0, 0), the
                    // first byte, and isObjectPublicDownload asks for (0, 5).
                    builder.addHeader("Range", range.getRange());
                }
                HttpRequest<String> request = builder.build();

                HttpResult<String> result = HttpHelper.executeRequest(request);

                if (result.code() >= 200 && result.code() < 300) {
                    liveData.postValue(ValueFactory.ofWrapper(result.content()));
                } else {
                    // isExist and isObjectPublicDownload check for this "{code=" prefix to tell an
                    // HTTP refusal apart from a transport failure, so its format must not change.
                    liveData.postValue(ValueFactory.ofString(String.format(Locale.ENGLISH, "{code=%d; message=%s}", result.code(), result.message())));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown exception gets a different prefix, which those callers pass on as an
                // error rather than read as "not found" or "not public".
                liveData.postValue(ValueFactory.ofString("download failed : " + e.getMessage()));
            }
        });
        return liveData;
    }

    /**
     * Deletes everything under dirPath in rounds of up to DELETE_OBJECTS_PAGE_NUMBER keys on one
     * network thread. It posts the keys deleted in each round and stops when a listing comes back
     * empty or a round fails.
     */
    public LiveData<ValueFactory<BatchObjectsResult>> dynamicDeleteObjects(String region, String bucket, String dirPath) {
        final MutableLiveData<ValueFactory<BatchObjectsResult>> result = new MutableLiveData<>();

        CosApplication.getInstance().getExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Each round lists from the start with no marker: the keys deleted in the
                        // last round are gone, so the same listing now returns the next batch.
                        GetBucketResult getBucketResult = listObjects(region, bucket, dirPath);
                        int objectNumber = getBucketResult.listBucket.contentsList.size();
                        if (objectNumber == 0) {
                            // The final success value is an empty BatchObjectsResult made by
                            // ofWrapper, while the progress values below are made by ofObject, so
                            // observers can tell the end apart from progress.
                            result.postValue(ValueFactory.ofWrapper(new BatchObjectsResult()));
                            return;
                        }
                        // The private deleteObjects deletes the listed keys plus dirPath itself in
                        // a single multi-delete, and updates TaskCounterMonitor as it goes.
                        DeleteMultiObjectResult deleteResult = deleteObjects(region, bucket, dirPath, getBucketResult);

                        List<String> successKeys = new LinkedList<>();
                        for (DeleteResult.Deleted deleted : deleteResult.deleteResult.deletedList) {
                            successKeys.add(deleted.key);
                        }
                        // The round counts as a final failure when it deleted nothing or every
                        // listed key failed, since the next listing would return the same page.
                        // The error shown is the first per-key error message, or the
                        // generic delete_failed text when the server gave none.
                        if (successKeys.size() == 0 || deleteResult.deleteResult.errorList.size() >= objectNumber) {
                            String errorMessage = CosApplication.getInstance().getResources().getString(R.string.delete_failed);
                            List<DeleteResult.Error> errorList = deleteResult.deleteResult.errorList;
                            if (errorList != null && errorList.size() > 0) {
                                errorMessage = errorList.get(0).message;
                            }
                            result.postValue(ValueFactory.ofString(errorMessage));
                            return;
                        }

                        // postValue keeps only the latest pending value until the main thread
                        // runs, so progress values from quick rounds may be merged and an observer
                        // can see fewer rounds than were run.
                        result.postValue(ValueFactory.ofObject(new BatchObjectsResult(successKeys)));
                    }
                } catch (CosXmlClientException clientException) {
                    clientException.printStackTrace();
                    result.postValue(ValueFactory.ofString(exception2message(clientException, null)));
                } catch (CosXmlServiceException serviceException) {
                    serviceException.printStackTrace();
                    result.postValue(ValueFactory.ofString(exception2message(null, serviceException)));
                }
            }
        });
        return result;
    }


    @Override
    public LiveData<ValueFactory<BatchObjectsResult>> emptyBucket(String region, String bucket) {
        throw new RuntimeException("Not Support !!!");
    }

    @Override
    public LiveData<ValueFactory<AccountInfoResult>> getAccountInfo() {
        final MutableLiveData<ValueFactory<AccountInfoResult>> result = new MutableLiveData<>();
        CloudAPIService mCloudAPIService = serviceFactory.getCloudAPIService(false);

        CosApplication.getInstance().getExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountInfoRequest info = new AccountInfoRequest();
                    AccountInfoResult accountInfo = mCloudAPIService.getAccountInfo(info);
                    result.postValue(ValueFactory.ofWrapper(accountInfo));
                } catch (QCloudClientException | QCloudServiceException e) {
                    e.printStackTrace();
                    result.postValue(ValueFactory.ofString(e.getMessage()));
                }
            }
        });

        return result;
    }

    @Override
    public LiveData<ValueFactory<GetBucketAccelerateResult>> getBucketAccelerate(String region, String bucket) {
        final MutableLiveData<ValueFactory<GetBucketAccelerateResult>> result = new MutableLiveData<>();
        CosXmlService simpleService = serviceFactory.getService(region, false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> loadBucketAccelerate(simpleService, bucket, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<COSACL>> getBucketAcl(String region, String bucket) {
        final MutableLiveData<ValueFactory<COSACL>> aclResult = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(region, false);
        service.getBucketACLAsync(new GetBucketACLRequest(bucket), new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                aclResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                boolean readAllow = false;
                boolean writeAllow = false;
                GetBucketACLResult getBucketACLResult = ((GetBucketACLResult) cosAcl);
                List<AccessControlPolicy.Grant> grants = getBucketACLResult.accessControlPolicy.accessControlList.grants;
                for (AccessControlPolicy.Grant grant : grants) {
                    // Here the group is matched against the full URI ignoring case, unlike
                    // bucketPermission, which looks for the substring "AllUsers".
                    if ("http://cam.qcloud.com/groups/global/AllUsers".equalsIgnoreCase(grant.grantee.uri)) {
                        if ("READ".equalsIgnoreCase(grant.permission)) {
                            readAllow = true;
                        } else if ("WRITE".equalsIgnoreCase(grant.permission)) {
                            writeAllow = true;
                        } else if ("FULL_CONTROL".equalsIgnoreCase(grant.permission)) {
                            // READ + WRITE（读 + 写）
                            readAllow = true;
                            writeAllow = true;
                        }
                    }
                }
                // Read and write together give PUBLIC_READ_WRITE and read alone gives PUBLIC_READ.
                // Every other case, including write without read, gives PRIVATE.
                if (readAllow && writeAllow) {
                    aclResult.postValue(ValueFactory.ofWrapper(COSACL.PUBLIC_READ_WRITE));
                } else if (readAllow) {
                    aclResult.postValue(ValueFactory.ofWrapper(COSACL.PUBLIC_READ));
                } else {
                    aclResult.postValue(ValueFactory.ofWrapper(COSACL.PRIVATE));
                }
            }
        });
        return aclResult;
    }

    @Override
    public LiveData<ValueFactory<GetBucketCDNDomainsResult>> getBucketCDNDomains(String region, String bucket) {
        final MutableLiveData<ValueFactory<GetBucketCDNDomainsResult>> result = new MutableLiveData<>();
        CloudAPIService simpleService = serviceFactory.getCloudAPIService(false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> loadBucketCdnDomains(simpleService, region, bucket, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<GetBucketDomainResult>> getBucketDomains(String region, String bucket) {
        final MutableLiveData<ValueFactory<GetBucketDomainResult>> result = new MutableLiveData<>();
        CosXmlService simpleService = serviceFactory.getService(region, false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> loadBucketDomain(simpleService, bucket, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<String>> getBucketVersion(String region, String bucket) {
        final MutableLiveData<ValueFactory<String>> result = new MutableLiveData<>();
        CosXmlService simpleService = serviceFactory.getService(region, false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> loadBucketVersioning(bucket, simpleService, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<TransferTask>> getDocumentPreviewState(String region, String bucket) {
        final MutableLiveData<ValueFactory<TransferTask>> result = new MutableLiveData<>();
        CIService ciService = serviceFactory.getCIService(region);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            DescribeDocProcessBucketsRequest describeDocProcessBucketsRequest = new DescribeDocProcessBucketsRequest(region);
            // The query is narrowed to this region and bucket and asks for one row, so only an
            // exact match decides the answer.
            describeDocProcessBucketsRequest.setPageNumber(1);
            describeDocProcessBucketsRequest.setPageSize(1);
            describeDocProcessBucketsRequest.setRegions(region);
            describeDocProcessBucketsRequest.setBucketNames(bucket);
            try {
                TransferTask.TransferState previewState = TransferTask.TransferState.CLOSED;
                DescribeDocProcessBucketsResult describeDocProcessBucketsResult = ciService.describeDocProcessBuckets(describeDocProcessBucketsRequest);
                // OPENED needs exactly one row whose Region and Name equal the arguments. An empty
                // or mismatched answer leaves the state CLOSED.
                if (describeDocProcessBucketsResult != null && describeDocProcessBucketsResult.describeDocProcessBuckets != null && describeDocProcessBucketsResult.describeDocProcessBuckets.docBucketList != null && describeDocProcessBucketsResult.describeDocProcessBuckets.docBucketList.size() == 1) {
                    if (region.equals(describeDocProcessBucketsResult.describeDocProcessBuckets.docBucketList.get(0).Region) && bucket.equals(describeDocProcessBucketsResult.describeDocProcessBuckets.docBucketList.get(0).Name)) {
                        previewState = TransferTask.TransferState.OPENED;
                    }
                }
                // The TransferTask only carries data: the bucket, the region, a "docPreview" tag
                // and the state. putDocumentPreviewState reads the bucket back from name and the
                // region from path.
                TransferTask task = new TransferTask(bucket, region, "docPreview", previewState);
                result.postValue(new Wrapper<>(task));
            } catch (Exception e) {
                e.printStackTrace();
                // toString keeps the exception class name in the message, unlike the
                // getMessage-based paths elsewhere.
                result.postValue(new StringValue<>(e.toString()));
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<GetFederationTokenResult>> getFederationToken(String securityToken, String policy) {
        final MutableLiveData<ValueFactory<GetFederationTokenResult>> result = new MutableLiveData<>();
        CloudAPIService mCloudAPIService = serviceFactory.getCloudAPIService(false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            try {
                GetFederationTokenRequest request = new GetFederationTokenRequest(securityToken, policy);
                result.postValue(ValueFactory.ofWrapper(mCloudAPIService.getFederationTokenRequest(request)));
            } catch (QCloudClientException | QCloudServiceException e) {
                e.printStackTrace();
                result.postValue(ValueFactory.ofString(e.getMessage()));
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<PreviewObjectResult>> getPreviewObject(String region, String bucket, String key) {
        final MutableLiveData<ValueFactory<PreviewObjectResult>> result = new MutableLiveData<>();
        PreviewObjectResult previewObjectResult = new PreviewObjectResult();
        CosXmlService service = serviceFactory.getService(region, false);
        service.headObjectAsync(new HeadObjectRequest(bucket, key), new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult headObjectResult) {
                // The Content-Type and Last-Modified headers are read without a null check, so the
                // HEAD answer must contain both.
                String contentType = headObjectResult.headers.get("Content-Type").get(0);
                previewObjectResult.mimeType = contentType;
                String lastModified = headObjectResult.headers.get("Last-Modified").get(0);
                // Last-Modified uses the HTTP date format with a GMT suffix; it is rewritten as
                // "yyyy-MM-dd HH:mm:ss" for display.
                String createTime = DateUtils.convertDateFormat(lastModified, "EEE, dd MMM yyyy HH:mm:ss 'GMT'", "yyyy-MM-dd HH:mm:ss");
                previewObjectResult.createTime = createTime;

                PresignedUrlRequest presignedUrlRequest = new PresignedUrlRequest(bucket, key);
                presignedUrlRequest.setRequestMethod("GET");
                // Leaving x-cos-channel-id out of the signature lets the URL be fetched without
                // that header.
                presignedUrlRequest.addNoSignHeader("x-cos-channel-id");
                try {
                    // Presigning is computed locally. Only a client exception can come out of it,
                    // and that is handled in the catch below.
                    String s = service.getPresignedURL(presignedUrlRequest);
                    previewObjectResult.downloadURL = s;

                    GetObjectACLRequest getObjectACLRequest = new GetObjectACLRequest(bucket, key);
                    service.getObjectACLAsync(getObjectACLRequest, new CosXmlResultListener() {
                        @Override
                        public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                            result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
                        }

                        @Override
                        public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                            GetObjectACLResult getObjectACLResult = (GetObjectACLResult)cosAcl;
                            List<String> xcosacl = getObjectACLResult.headers.get("x-cos-acl");

                            Resources resources = CosApplication.getInstance().getResources();

                            boolean readAllow = false;
                            boolean writeAllow = false;
                            boolean defaultUser = false;
                            // An x-cos-acl of "default" ends the step with the "default" label and
                            // skips reading the grants.
                            if (xcosacl != null && xcosacl.size() > 0) {
                                String v = xcosacl.get(0);
                                if ("default".equalsIgnoreCase(v)) {
                                    defaultUser = true;
                                }
                                if (defaultUser) {
                                    previewObjectResult.objectACL = resources.getString(R.string.acl_default);
                                    result.postValue(ValueFactory.ofWrapper(previewObjectResult));
                                }
                            }
                            // With no default header, AllUsers grants decide one of four labels:
                            // public read-write, public read, public write or private.
                            if (!defaultUser) {
                                List<AccessControlPolicy.Grant> grants = getObjectACLResult.accessControlPolicy.accessControlList.grants;
                                if (grants != null) {
                                    for (AccessControlPolicy.Grant grant : grants) {
                                        if (grant.grantee.uri != null && grant.grantee.uri.contains("AllUsers")) { //匿名用户
                                            if ("READ".equalsIgnoreCase(grant.permission)) {
                                                readAllow = true;
                                            } else if ("WRITE".equalsIgnoreCase(grant.permission)) {
                                                writeAllow = true;
                                            } else if ("FULL_CONTROL".equalsIgnoreCase(grant.permission)) {
                                                // READ + WRITE（读 + 写）
                                                readAllow = true;
                                                writeAllow = true;
                                            }
                                        }
                                    }

                                    String objectACL;
                                    if (readAllow && writeAllow) {
                                        objectACL = resources.getString(R.string.acl_public_read_write);
                                    } else if (readAllow) {
                                        objectACL = resources.getString(R.string.acl_public_read);
                                    } else if (writeAllow) {
                                        objectACL = resources.getString(R.string.acl_public_write);
                                    } else {
                                        objectACL = resources.getString(R.string.acl_private);
                                    }
                                    previewObjectResult.objectACL = objectACL;
                                    result.postValue(ValueFactory.ofWrapper(previewObjectResult));
                                }
                            }
                        }
                    });
                } catch (CosXmlClientException e) {
                    result.postValue(ValueFactory.ofString(exception2message(e, null)));
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<HeadBucketResult>> headBucket(String region, String bucket) {
        final MutableLiveData<ValueFactory<HeadBucketResult>> headBucketResult = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(region, false);
        service.headBucketAsync(new HeadBucketRequest(bucket), new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                headBucketResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                headBucketResult.postValue(ValueFactory.ofWrapper((HeadBucketResult) cosAcl));
            }
        });
        return headBucketResult;
    }

    @Override
    public LiveData<ValueFactory<String>> headServerEncryption(String region, String bucket, String key) {
        final MutableLiveData<ValueFactory<String>> headObjectLiveData = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(region, false);
        service.headObjectAsync(new HeadObjectRequest(bucket, key), new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                headObjectLiveData.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult headObjectResult) {
                String encryption = parseServerEncryptionHeaders(headObjectResult.headers);
                headObjectLiveData.postValue(ValueFactory.ofWrapper(encryption));
            }
        });
        return headObjectLiveData;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> isExist(String url) {
        int i = url.indexOf(".cos.");
        if (i < 0) {
            // Not a bucket URL (the upgrade APK's host): its first byte is asked for there, and an HTTP error answer means no file.
            return Transformations.map(downloadWithRange(url, new Range(0, 0)), input -> input instanceof Wrapper ? ValueFactory.<Boolean>ofWrapper(true)
                    : ((StringValue<String>) input).getValue().startsWith("{code=") ? ValueFactory.<Boolean>ofWrapper(false) : ValueFactory.<Boolean>ofString(((StringValue<String>) input).getValue()));
        }
        // For a host of the form "<bucket>.cos.<region>.myqcloud.com", the region is the text
        // between ".cos." and ".myqcloud.com". The bucket is the text between "://" and ".cos.",
        // and the key is everything after "myqcloud.com/".
        String region = url.substring(i + ".cos.".length(), url.indexOf(".myqcloud.com"));
        String bucket = url.substring(url.indexOf("://") + "://".length(), url.indexOf(".cos."));

        // The key is taken from the URL as is, so a percent-encoded path is passed to
        // doesObjectExist still encoded.
        String key = url.substring(url.indexOf("myqcloud.com/") + ("myqcloud.com" + "/").length());

        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(region, false);

        service.doesObjectExistAsync(bucket, key, new CosXmlBooleanListener() {
            @Override
            public void onFail(CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(boolean exist) {
                result.postValue(ValueFactory.ofWrapper(exist));
            }
        });

        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> isObjectPublicDownload(String region, String bucket, String key, String versionId) {
        LiveData<ValueFactory<String>> downloadResult = downloadWithRange(accessUrl(region, bucket, key, versionId), new Range(0, 5));
        return Transformations.map(downloadResult, input -> {
            if (input instanceof Wrapper) {
                return ValueFactory.ofWrapper(true);
            }
            if (input instanceof StringValue) {
                String message = ((StringValue<String>) input).getValue();
                if (message.startsWith("{code=")) {
                    // 416 (range not satisfiable) means access was allowed but the object is
                    // shorter than the range, so it still counts as public. Any other HTTP status
                    // counts as not public.
                    if (message.contains("code=416")) {
                        return ValueFactory.ofWrapper(true);
                    } else {
                        return ValueFactory.ofWrapper(false);
                    }
                } else {
                    // Transport failures have no "{code=" prefix and are passed on as errors, not
                    // as "false".
                    return ValueFactory.ofString(message);
                }
            }
            return ValueFactory.ofString("unknown");
        });
    }

    @Override
    public ValueFactory<BatchObjectsResult> listAllObjects(String region, String bucket, String dir) {
        return listAllObjects(region, bucket, dir, null);
    }

    /**
     * Pages through every version, delete marker and common prefix under dir and merges them into
     * one ObjectListEntity. The first failing page ends it with a generic message.
     */
    public ValueFactory<ObjectListEntity> listAllObjectsVersions(String region, String bucket, String dir, String delimiter) {
        // Seeding isTruncated as true with empty markers makes the first pass ask for the first
        // page. Each merge then carries the next markers and truncation flag forward.
        ObjectListEntity result = new ObjectListEntity(bucket, dir, delimiter, "", "", true);
        while (result.isTruncated) {
            try {
                ObjectListEntity continueListResult = listObjectsVersions(region, bucket, dir, result.etag, result.lastModified, delimiter);
                result.mergeFrom(continueListResult);
            } catch (Exception e) {
                e.printStackTrace();
                return ValueFactory.ofString("list object failed");
            }
        }
        return ValueFactory.ofWrapper(result);
    }

    @Override
    public LiveData<ValueFactory<ObjectListing>> listObject(String region, String bucket, final String prefix, String marker) {
        final MutableLiveData<ValueFactory<ObjectListing>> listObjectLiveData = new MutableLiveData<>();
        CosXmlSimpleService service = serviceFactory.getService(region, false);

        // The "/" delimiter folds deeper keys into common prefixes, so only one folder level is
        // returned.
        GetBucketRequest request = newGetBucketRequest(bucket, prefix, "/", marker);
        service.getBucketAsync(request, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosXmlResult) {
                List<CloudItem> items = new LinkedList<>();
                GetBucketResult getBucketResult = (GetBucketResult) cosXmlResult;
                ListBucket listBucket = getBucketResult.listBucket;
                List<ListBucket.Contents> contentsList = listBucket.contentsList;
                List<ListBucket.CommonPrefixes> commonPrefixesList = listBucket.commonPrefixesList;
                String nextMarker = listBucket.nextMarker;
                boolean isTruncated = listBucket.isTruncated;

                for (ListBucket.Contents contents : contentsList) {
                    // The listing can include the folder's own marker object, whose key equals the
                    // prefix; it is left out so a folder does not list itself.
                    if (!contents.key.equals(prefix)) {
                        CloudItem cloudItem = new CloudItem(region, bucket, contents.key,
                                contents.lastModified,
                                contents.size, contents.eTag, contents.storageClass);
                        items.add(cloudItem);
                    }
                }
                for (ListBucket.CommonPrefixes commonPrefixes : commonPrefixesList) {
                    // Common prefixes carry no time or size, so they get the current UTC time,
                    // size 0 and empty ETag and storage class.
                    CloudItem item = new CloudItem(region, bucket, commonPrefixes.prefix, TimeUtils.nowUtc(), 0, "", "");
                    items.add(item);
                }
                ObjectListing objectListResult = new ObjectListing(bucket, prefix, nextMarker, isTruncated);
                objectListResult.addItems(items);
                listObjectLiveData.postValue(ValueFactory.ofWrapper(objectListResult));
                
                // removeToken takes the token out of EventLogManager under the same string key, so
                // each listing closes its event at most once.
                String token = EventLogManager.getInstance().removeToken(listObjectLiveData.toString());
                EventLogManager.getInstance().finishEvent(token, null);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                listObjectLiveData.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));

                String token = EventLogManager.getInstance().removeToken(listObjectLiveData.toString());
                EventLogManager.getInstance().finishEvent(token, clientException != null? clientException: serviceException);
            }
        });
        return listObjectLiveData;
    }

    @Override
    public ValueFactory<BatchObjectsResult> listObjectAllSimilar(String region, String bucket, String dir, String name) {
        return listAllObjects(region, bucket, dir.concat(PathUtils.splitExtension(name)[0]), "/");
    }

    @Override
    public LiveData<ValueFactory<List<ObjectListItem>>> listObjectAllVersions(String region, String bucket, String key) {
        final MutableLiveData<ValueFactory<List<ObjectListItem>>> result = new MutableLiveData<>();

        CosXmlService service = serviceFactory.getService(region, false);
        GetBucketObjectVersionsRequest getBucketObjectVersionsRequest = new GetBucketObjectVersionsRequest(bucket);
        getBucketObjectVersionsRequest.setPrefix(key);
        getBucketObjectVersionsRequest.setDelimiter("/");
        // Only one page is requested, holding up to 20 or 200 entries depending on
        // isFourPartVersion, so entries beyond that page are not returned.
        getBucketObjectVersionsRequest.setMaxKeys(CosApplication.getInstance().isFourPartVersion() ? 20 : 200);

        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            listVersionsOfKey(service, getBucketObjectVersionsRequest, key, bucket, result);
        });
        return result;
    }

    @Override
    public ValueFactory<ObjectListing> listObjectSync(String region, String bucket, String prefix, String nextMarker, COSFilter filter) {
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        GetBucketRequest request = newGetBucketRequest(bucket, prefix, null, nextMarker);
        try {
            GetBucketResult getBucketResult = cosXmlService.getBucket(request);
            return ValueFactory.ofWrapper(parseListResult(region, bucket, prefix, getBucketResult, filter));
        } catch (Exception e) {
            e.printStackTrace();
            return ValueFactory.ofString(exception2message(e));
        }
    }

    @Override
    public ObjectListEntity listObjectsVersions(String region, String bucket, String key, String etag, String lastModified, String delimiter) throws CosXmlClientException, CosXmlServiceException {
        CosXmlService service = serviceFactory.getService(region, false);
        GetBucketObjectVersionsRequest getBucketObjectVersionsRequest = new GetBucketObjectVersionsRequest(bucket);
        getBucketObjectVersionsRequest.setPrefix(key);
        // The etag and lastModified arguments carry the key marker and version-id marker, not an
        // ETag or a timestamp.
        getBucketObjectVersionsRequest.setKeyMarker(etag);
        getBucketObjectVersionsRequest.setVersionIdMarker(lastModified);
        getBucketObjectVersionsRequest.setDelimiter(delimiter);
        getBucketObjectVersionsRequest.setMaxKeys(CosApplication.getInstance().isFourPartVersion() ? 20 : 200);

        //构造返回值对象
        ObjectListEntity result = new ObjectListEntity(bucket, key, delimiter, null, null, false);
        //分页查询
        GetBucketObjectVersionsResult getBucketObjectVersionsResult = service.getBucketObjectVersions(getBucketObjectVersionsRequest);
        ListVersionResult listVersionResult = getBucketObjectVersionsResult.listVersionResult;
        //构造下次分页的 marker
        result.etag = listVersionResult.nextKeyMarker;
        result.lastModified = listVersionResult.nextVersionIdMarker;
        result.isTruncated = listVersionResult.isTruncated;
        //构造分页中所有的元素 item，公共目录
        for (ListVersionResult.CommonPrefixes commonPrefixes : listVersionResult.commonPrefixes) {
            ObjectListItem commonPrefixItem = ObjectListItem.commonPrefixes(bucket, key, delimiter, commonPrefixes.prefix);
            result.addItem(commonPrefixItem);
        }
        //构造分页中所有的元素 item，删除标记文件
        for (ListVersionResult.DeleteMarker deleteMarker : getBucketObjectVersionsResult.listVersionResult.deleteMarkers) {
            ObjectListItem deleteMakerItem = ObjectListItem.deleteMarker(bucket, key, delimiter, deleteMarker.key, deleteMarker.versionId, deleteMarker.isLatest, deleteMarker.lastModified);
            result.addItem(deleteMakerItem);
        }
        //构造分页中所有的元素 item，版本文件
        for (ListVersionResult.Version version : getBucketObjectVersionsResult.listVersionResult.versions) {
            ObjectListItem item = ObjectListItem.version(bucket, key, delimiter, version.key, version.versionID, version.isLatest, version.lastModified, version.etag, version.size, version.storageClass);
            result.addItem(item);
        }
        return result;
    }

    @Override
    public LiveData<ValueFactory<COSPermissions>> objectPermission(String region, String bucket, String key) {
        final MutableLiveData<ValueFactory<COSPermissions>> result = new MutableLiveData<>();
        final CosXmlSimpleService service = serviceFactory.getService(region, false);
        service.getObjectACLAsync(new GetObjectACLRequest(bucket, key), new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosXmlResult) {
                GetObjectACLResult getBucketACLResult = ((GetObjectACLResult) cosXmlResult);
                COSPermissions permissions = new COSPermissions();

                List<String> xCosAcl = getBucketACLResult.headers.get("x-cos-acl");
                if (xCosAcl != null && !xCosAcl.isEmpty() && "default".equalsIgnoreCase(xCosAcl.get(0))){
                    permissions.allUsersPermission.defaultPermission = true;
                }
                List<AccessControlPolicy.Grant> grants = getBucketACLResult.accessControlPolicy.accessControlList.grants;
                Map<String, COSPermissions.UserPermission> temp = new HashMap<>();
                // The owner is seeded with FULL_CONTROL. Explicit grants for the same subUin then
                // add to that entry rather than replacing it.
                if (getBucketACLResult.accessControlPolicy.owner != null) {
                    Matcher matcher = Pattern.compile("qcs::cam::uin/([0-9]+):uin/([0-9]+)").matcher(getBucketACLResult.accessControlPolicy.owner.id);
                    if (matcher.find() && matcher.groupCount() >= 2) {
                        String uin = matcher.group(1);
                        String subUin = matcher.group(2);
                        if (subUin != null) {
                            temp.put(subUin, new COSPermissions.UserPermission(subUin, uin, Collections.singletonList("FULL_CONTROL")));
                        }
                    }
                }
                if (grants != null && !grants.isEmpty()) {
                    for (AccessControlPolicy.Grant grant : grants) {
                        if (grant.grantee.uri != null && grant.grantee.uri.contains("AllUsers")) {
                            permissions.allUsersPermission.defaultPermission = false;
                            permissions.allUsersPermission.addPermission(grant.permission);
                        }else if (grant.grantee.id != null) {
                            Pattern compile = Pattern.compile("qcs::cam::uin/([0-9]+):uin/([0-9]+)");
                            Matcher matcher = compile.matcher(grant.grantee.id);
                            if (matcher.find() && matcher.groupCount() >= 2) {
                                String uin = matcher.group(1);
                                String subUin = matcher.group(2);
                                if (subUin != null) {
                                    COSPermissions.UserPermission permission = temp.get(subUin);
                                    if (permission == null) {
                                        permission = new COSPermissions.UserPermission(subUin, uin);
                                        temp.put(subUin, permission);
                                    }
                                    permission.addPermission(grant.permission);
                                }
                            }
                        }
                    }
                    permissions.userPermissions.addAll(temp.values());
                }
                result.postValue(ValueFactory.ofWrapper(permissions));
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> openBucketVersion(String region, String bucket, boolean open) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlService simpleService = serviceFactory.getService(region, false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> setBucketVersioning(bucket, open, simpleService, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<String>> presignedDownloadUrl(String region, String bucket, String key, String versionId, long duration) {
        final MutableLiveData<ValueFactory<String>> result = new MutableLiveData<>();
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            loadPresignedUrl(result, region, bucket, key, versionId, duration);
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<PreviewDocumentResult>> previewDocument(String region, String bucket, String key, String versionId, String target, int page) {
        final MutableLiveData<ValueFactory<PreviewDocumentResult>> result = new MutableLiveData<>();
        CosXmlService simpleService = serviceFactory.getService(region, false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            previewDocumentAsync(bucket, key, versionId, target, page, simpleService, result);
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putBucketAccelerate(String region, String bucket, boolean accelerate) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlService simpleService = serviceFactory.getService(region, false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> putBucketAccelerateSync(simpleService, bucket, accelerate, result));
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putBucketAcl(String region, String bucket, COSACL acl) {
        final MutableLiveData<ValueFactory<Boolean>> aclResult = new MutableLiveData<>();
        CosXmlService service = serviceFactory.getService(region, false);

        PutBucketACLRequest putBucketACLRequest = new PutBucketACLRequest(bucket);
        putBucketACLRequest.setXCOSACL(acl);

        service.putBucketACLAsync(putBucketACLRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                aclResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                aclResult.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return aclResult;
    }
    @Override
    public LiveData<ValueFactory<Boolean>> putDocumentPreviewState(TransferTask task) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CIService ciService = serviceFactory.getCIService(task.path);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            try {
                if (task.getState() == TransferTask.TransferState.OPENED) {
                    PutBucketDPStateRequest request = new PutBucketDPStateRequest(task.name, task.path);
                    BucketDocumentPreviewState documentPreviewState = ciService.putBucketDocumentPreviewState(request).getDocumentPreviewState();
                    // Enabling counts as success only if the answer names this same bucket.
                    result.postValue(new Wrapper<>(documentPreviewState != null && task.name.equals(documentPreviewState.Name)));

                } else {
                    DeleteBucketDPStateRequest deleteBucketDPStateRequest = new DeleteBucketDPStateRequest(task.name, task.path);
                    int httpCode = ciService.deleteBucketDocumentPreviewState(deleteBucketDPStateRequest).httpCode;
                    // Disabling counts as success only on HTTP 200; any other code posts false
                    // rather than an error string.
                    result.postValue(new Wrapper<>(httpCode == 200 ? true : false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.postValue(new StringValue<>(e.getMessage()));
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putObjectAcl(String region, String bucket, String key, COSACL acl, ACLAccount readAcls, ACLAccount writeAcls, ACLAccount readAcpAcls, ACLAccount writeAcpAcls, ACLAccount readCtrlAcls) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        PutObjectACLRequest putBucketACLRequest;
        CosXmlService simpleService = serviceFactory.getService(region, false);
        putBucketACLRequest = new PutObjectACLRequest(bucket, key);
        if (acl != null) {
            putBucketACLRequest.setXCOSACL(acl);
        }
        if (readAcls != null) {
            putBucketACLRequest.setXCOSGrantRead(readAcls);
        }
        if (writeAcls != null) {
            putBucketACLRequest.setXCOSGrantWrite(writeAcls);
        }
        if (readAcpAcls != null) {
            putBucketACLRequest.setXCOSGrantReadACP(readAcpAcls);
        }
        if (writeAcpAcls != null) {
            putBucketACLRequest.setXCOSGrantWriteACP(writeAcpAcls);
        }
        if (readCtrlAcls != null) {
            putBucketACLRequest.setXCOSReadFullControl(readCtrlAcls);
        }

        simpleService.putObjectACLAsync(putBucketACLRequest, new CosXmlResultListener() {

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                result.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putObjectTag(String region, String bucket, String key, Map<String, String> keyValueTag) {
        final MutableLiveData<ValueFactory<Boolean>> putObjectTagResult = new MutableLiveData<>();
        CosXmlService service = serviceFactory.getService(region, false);

        PutObjectTaggingRequest putObjectTaggingRequest = new PutObjectTaggingRequest(bucket, key);
        // A null map sends a tagging request with no tags.
        if (keyValueTag != null) {
            for (Map.Entry<String, String> entry : keyValueTag.entrySet()) {
                putObjectTaggingRequest.addTag(entry.getKey(), entry.getValue());
            }
        }
        service.putObjectTaggingAsync(putObjectTaggingRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                putObjectTagResult.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                putObjectTagResult.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return putObjectTagResult;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> recordActiveUser(String userId, String appId, String platform, String version, String timestamp) {
        final MutableLiveData<ValueFactory<Boolean>> liveData = new MutableLiveData<>();
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            JSONObject obj = new JSONObject();
            try {
                obj.put("AppId", appId);
                obj.put("SubAccountUin", userId);
                obj.put("Platform", platform);
                obj.put("AppVersion", version);
                obj.put("Timestamp", timestamp);

                HttpRequest<String> request = new HttpRequest.Builder<String>()
                        .url(new URL("https://stats.example/client/recordActiveUser"))
                        .body(RequestBodySerializer.string("application/json", obj.toString()))
                        .method("POST")
                        .build();
                HttpResult<String> result = HttpHelper.executeRequest(request);
                if (result.code() == 200) {
                    liveData.postValue(ValueFactory.ofWrapper(true));
                } else {
                    liveData.postValue(ValueFactory.ofString(result.message()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                liveData.postValue(ValueFactory.ofString(e.getMessage()));
            }
        });
        return liveData;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> renameFile(String region, String bucket, String dir, String oldName, String newName, boolean force) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlService service = serviceFactory.getService(region, false);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> renameObjectSync(force, service, bucket, dir, newName, result, region, oldName));
        return result;
    }

    @Override
    public LiveData<RenameObjectResult> renameObject(String region, String bucket, String dirPath, String oldName, String newName, boolean overrideIfExist) {
        CosXmlService cosXmlService = serviceFactory.getService(region, false);
        final MutableLiveData<RenameObjectResult> mutableLiveData = new MutableLiveData<>();
        RenameAPI renameAPI = new RenameAPI(region, bucket, dirPath, oldName, newName, overrideIfExist);
        renameAPI.setCosXmlService(cosXmlService);
        renameAPI.setRenameAPIResultListener(new RenameAPI.RenameAPIResultListener() {
            @Override
            public void onResult(RenameObjectResult renameObjectResult) {
               mutableLiveData.postValue(renameObjectResult);
            }
        });
        renameAPI.rename();
        return mutableLiveData;
    }

    @Override
    public LiveData<ValueFactory<ObjectListing>> searchDirectories(String region, String bucket, String prefix, String marker) {
        // Keeps only names ending in "/" by passing a filter through searchObjects to the paged
        // collectObjectsPaged listing.
        return searchObjects(region, bucket, prefix, marker, name -> name.endsWith("/"));
    }

    @Override
    public LiveData<ValueFactory<ObjectListing>> searchObjects(String region, String bucket, String prefix, String marker) {
        // Without a filter this is the single-page listObject.
        return listObject(region, bucket, prefix, marker);
    }

    @Override
    public LiveData<ValueFactory<ObjectListEntity>> searchObjectsVersions(String region, String bucket, String key, String etag, String lastModified, String delimiter) {
        return searchObjectsVersions(region, bucket, key, etag, lastModified, delimiter, null);
    }


    @Override
    public LiveData<UploadItem> uploadObject(String region, String bucket, String key, String localPath, String mimeType, long createTime, Map<String, String> headers) {
        final MutableLiveData<UploadItem> result = new MutableLiveData<>();
        // Zero or less means "now", so resumed items can keep their original time by passing it
        // in.
        if (createTime <= 0) {
            createTime = System.currentTimeMillis();
        }
        final String uniqId = ComponentHolder.getInstance().getBackupSettings().getUserId();
        final UploadItem uploadItem = new UploadItem(uniqId, region, bucket, key, localPath, 0, createTime);
        TransferManager transferManager = serviceFactory.getTransferManager(region, false);
        long contentLength;
        UrlUploadPolicy urlUploadPolicy = null;
        // A source that is a URL is fetched by the SDK rather than read from local storage; its
        // length comes from the URL policy.
        if (UrlUtil.isUrl(localPath)) {
            urlUploadPolicy = UrlUtil.getUrlUploadPolicy(localPath);
            if (urlUploadPolicy.getDownloadType() == UrlUploadPolicy.Type.NOTSUPPORT) {
                uploadItem.state = 3;
                result.postValue(uploadItem);
                return result;
            }
            contentLength = urlUploadPolicy.getFileLength();
        } else {
            // Local sources are parsed as a Uri and measured through this service's context
            // content resolver.
            contentLength = QCloudUtils.getUriContentLength(Uri.parse(localPath), context.getContentResolver());
        }
        uploadItem.size = contentLength;

        BucketConfigEntity bucketConfig = ComponentHolder.getInstance().getBucketConfigDao().findByBucket(bucket);
        // The accelerate transfer manager is used only when the saved bucket config prefers the
        // ACCELERATE domain and its isEnabled flag is false.
        if (bucketConfig != null && bucketConfig.preferUploadDomainType == DomainType.ACCELERATE && !bucketConfig.isEnabled) {
            transferManager = serviceFactory.getAccelerateTransferManager();
        }
        PutObjectRequest putObjectRequest;
        if (UrlUtil.isUrl(localPath)) {
            URL url;
            try {
                url = new URL(localPath);
                putObjectRequest = new PutObjectRequest(bucket, key, url);
                putObjectRequest.setUrlUploadPolicy(urlUploadPolicy);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                uploadItem.state = 3;
                result.postValue(uploadItem);
                return result;
            }
        } else {
            Uri uri = Uri.parse(localPath);
            putObjectRequest = new PutObjectRequest(bucket, key, uri);
        }

        final EventLog eventLog = EventLog.createUpload();
        // The event log records the host this transfer manager would contact for the region and
        // bucket.
        eventLog.setRemoteAddress(transferManager.getCosXmlService().getConfig().getRequestHost(region, bucket, false));
        final String token = EventLogManager.getInstance().startEvent(eventLog);

        putObjectRequest.setRegion(region);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                try {
                    // Each header is set separately; one that the SDK rejects is logged and
                    // skipped, and the upload continues without it.
                    putObjectRequest.setRequestHeaders(entry.getKey(), entry.getValue(), false);
                } catch (CosXmlClientException e) {
                    e.printStackTrace();
                }
            }
        }
        // The task is created before the listeners are attached, which is why uploadId is read
        // again in every callback below.
        final COSXMLUploadTask cosxmlUploadTask = transferManager.upload(putObjectRequest, mimeType);

        uploadItem.uploadTask = cosxmlUploadTask;
        uploadItem.uploadId = cosxmlUploadTask.getUploadId();

        // This first post lets observers hold the task, for pausing or cancelling, before any
        // progress arrives.
        result.postValue(uploadItem);

        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState transferState) {
                uploadItem.state = cosState2TransferState(transferState);
                uploadItem.uploadId = cosxmlUploadTask.getUploadId();
                // COMPLETED and FAILED are not posted here because the result listener posts them
                // with the ETag, version id or error message attached.
                if (transferState == TransferState.COMPLETED || transferState == TransferState.FAILED) {

                } else {
                    result.postValue(uploadItem);
                }
            }
        });

        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                eventLog.setFileSize(max);
                // When the length could not be found earlier, the SDK's total from progress is
                // used instead.
                if (uploadItem.size <= 0) {
                    uploadItem.size = max;
                }
                uploadItem.progress = progress;
                uploadItem.uploadId = cosxmlUploadTask.getUploadId();
                result.postValue(uploadItem);

            }
        });

        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosXmlResult) {
                COSXMLUploadTask.COSXMLUploadTaskResult cosxmlUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) cosXmlResult;
                uploadItem.state = 4;
                uploadItem.uploadId = cosxmlUploadTask.getUploadId();
                // extra holds the ETag, and fileId holds the first x-cos-version-id header value
                // when the bucket returns one.
                uploadItem.extra = cosxmlUploadTaskResult.eTag;
                List<String> xCosVersionIds =cosxmlUploadTaskResult.headers.get("x-cos-version-id");
                if (xCosVersionIds != null && !xCosVersionIds.isEmpty()){
                    uploadItem.fileId = xCosVersionIds.get(0);
                }
                LogHelper.info(this, "onSuccess state = %d, uploadId = %s, etag = %s", uploadItem.state, uploadItem.uploadId, uploadItem.extra);
                result.postValue(uploadItem);
                EventLogManager.getInstance().finishEvent(token, null);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                LogHelper.error(this, exception2message(clientException, serviceException));
                // On failure the mimeType field is reused to carry the error text to observers.
                uploadItem.mimeType = exception2message(clientException, serviceException);
                uploadItem.state = 2;
                result.postValue(uploadItem);
                EventLogManager.getInstance().finishEvent(token, clientException != null ? clientException : serviceException);
            }
        });
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> verifyForeverKey(final String secretId, final String secretKey) {
        final LiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();

        // This provider signs the GetService call; the Cloud API call gets its credentials from
        // the secret-key credential source instead.
        final ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, 30000L);
        final CosXmlServiceConfig cosXmlServiceConfig = (new CosXmlServiceConfig.Builder()).setRegion(
                "ap-guangzhou").isHttps(true).builder();

        CosApplication.getInstance().getExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                GetServiceRequest request = new GetServiceRequest();
                EventLog eventLog = EventLog.createPageLoad("bucket-list");
                eventLog.setRemoteAddress(request.getRequestHost(cosXmlServiceConfig));
                final String token = EventLogManager.getInstance().startEvent(eventLog);
                try {
                    CredentialSource fetcher = CredentialSourceFactory.ofSecretKey(new SecretKeyEntity(secretId, secretKey));
                    CloudAPIService mCloudAPIService = new CloudAPIService(new BasicLifecycleCredentialProvider() {
                        @Override
                        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
                            return fetcher.getCredentials();
                        }
                    });
                    AccountInfoRequest accountInfoRequest = new AccountInfoRequest();
                    mCloudAPIService.getAccountInfo(accountInfoRequest);

                    CosXmlService mCosXmlService = new CosXmlService(CosApplication.getInstance(), cosXmlServiceConfig, credentialProvider);
                    mCosXmlService.getService(new GetServiceRequest());

                    ((MutableLiveData) result).postValue(ValueFactory.ofWrapper(Boolean.TRUE));
                    EventLogManager.getInstance().finishEvent(token, null);
                } catch (Exception e) {
                    ((MutableLiveData) result).postValue(ValueFactory.ofString(COSService.this.exception2message(e)));
                    EventLogManager.getInstance().finishEvent(token, e);
                }
            }
        });
        return result;
    }

    /**
     * Blocking loop over every listing page under prefix, collecting all keys. The first failure
     * returns a generic message and discards the keys already collected.
     */
    private ValueFactory<BatchObjectsResult> listAllObjects(String region, String bucket, final String prefix, final String delimiter) {
        CosXmlService service = serviceFactory.getService(region, false);

        String marker = "";
        BatchObjectsResult result = new BatchObjectsResult();
        boolean hasMore = true;
        while (hasMore) {
            GetBucketRequest getBucketRequest = newGetBucketRequest(bucket, prefix, delimiter, marker);
            try {
                ListBucket listBucket = service.getBucket(getBucketRequest).listBucket;
                List<ListBucket.Contents> contentsList = listBucket.contentsList;
                // nextMarker and isTruncated from each page drive the next request; the loop ends
                // when the server stops marking the listing truncated.
                marker = listBucket.nextMarker;
                hasMore = listBucket.isTruncated;
                for (ListBucket.Contents contents : contentsList) {
                    result.successKeys.add(contents.key);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return ValueFactory.ofString("list object failed");
            }
        }
        return ValueFactory.ofWrapper(result);
    }

    @Override
    public LiveData<ValueFactory<Boolean>> createBucket(String region, String name, COSACL cosacl, boolean eMAZ) {
        final MutableLiveData<ValueFactory<Boolean>> createBucketLiveData = new MutableLiveData<>();
        CosXmlService service = serviceFactory.getService(region, false);
        PutBucketRequest request = new PutBucketRequest(name);
        request.enableMAZ(eMAZ);
        request.setXCOSACL(cosacl);
        try {
            service.putBucketAsync(request, new CosXmlResultListener() {
                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    createBucketLiveData.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
                }
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult putBucketResult) {
                    createBucketLiveData.postValue(ValueFactory.ofWrapper(true));
                }
            });
        } catch (Exception e) {
            // This catch covers only exceptions thrown while submitting the request, which get a
            // fixed localized message.
            createBucketLiveData.postValue(ValueFactory.ofString(CosApplication.getInstance().getString(R.string.create_bucket_failed)));
        }
        return createBucketLiveData;
    }

    @Override
    public LiveData<DownloadItem> downloadObject(String region, String bucket, String key, String localPath, String mimeType, String versionId, long createTime) {
        return downloadObject(region, bucket, key, localPath, mimeType, versionId, null, createTime);
    }

    @Override
    public LiveData<ValueFactory<ObjectListing>> searchObjects(String region, String bucket, String prefix, String marker, COSFilter filter) {
        return listObject(region, bucket, prefix, marker, filter);
    }

    @Override
    public LiveData<ValueFactory<ObjectListEntity>> searchObjectsVersions(String region, String bucket, String key, String etag, String lastModified, String delimiter, Filter filter) {
        final MutableLiveData<ValueFactory<ObjectListEntity>> result = new MutableLiveData<>();

        CosXmlService service = serviceFactory.getService(region, false);
        GetBucketObjectVersionsRequest getBucketObjectVersionsRequest = new GetBucketObjectVersionsRequest(bucket);
        getBucketObjectVersionsRequest.setPrefix(key);
        getBucketObjectVersionsRequest.setKeyMarker(etag);
        getBucketObjectVersionsRequest.setVersionIdMarker(lastModified);
        getBucketObjectVersionsRequest.setDelimiter(delimiter);
        getBucketObjectVersionsRequest.setMaxKeys(CosApplication.getInstance().isFourPartVersion() ? 20 : 200);

        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            searchVersionsWithFilter(bucket, key, delimiter, service, getBucketObjectVersionsRequest, filter, result);
        });
        return result;
    }

    @Override
    public LiveData<DownloadItem> downloadObject(String region, String bucket, String key, String localPath, String mimeType, String versionId, Map<String, String> query, long createTime) {
        final MutableLiveData<DownloadItem> result = new MutableLiveData<>();
        // The download transfer manager is chosen by bucket; the region is set on the request
        // itself.
        final TransferManager downloadTransferManager = serviceFactory.getDownloadTransferManager(bucket);

        String parent = PathUtils.getParentPath(localPath);
        String name = PathUtils.getFileName(localPath);

        final EventLog downloadEventLog = EventLog.createDownload();
        downloadEventLog.setRemoteAddress(downloadTransferManager.getCosXmlService().getConfig().getRequestHost(region, bucket, false));
        final String token = EventLogManager.getInstance().startEvent(downloadEventLog);
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, key, parent, name);
        // A query map passed by the caller is changed in place: versionId is added to it.
        if (query == null) {
            query = new HashMap<>();
        }
        if (versionId != null){
            query.put("versionId", versionId);
        }
        getObjectRequest.setQueryParameters(query);
        getObjectRequest.setRegion(region);
        final COSXMLDownloadTask cosxmlDownloadTask = downloadTransferManager.download(CosApplication.getInstance().getContext(), getObjectRequest);

        if (createTime <= 0) {
            createTime = System.currentTimeMillis();
        }
        String uniqId = ComponentHolder.getInstance().getBackupSettings().getUserId();
        DownloadItem downloadItem = new DownloadItem(uniqId, region, bucket, key, localPath, 0, createTime, mimeType, versionId);
        downloadItem.downloadTask = cosxmlDownloadTask;
        result.postValue(downloadItem);
        cosxmlDownloadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState transferState) {
                downloadItem.state = cosState2TransferState(transferState);
                // State 2 (FAILED) is not posted here because onFail posts it with the error
                // message in mimeType.
                if (downloadItem.state != 2) {
                    result.postValue(downloadItem);
                }
            }
        });
        cosxmlDownloadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                downloadEventLog.setFileSize(max);
                // size is overwritten with the SDK total at every progress tick.
                downloadItem.size = max;
                downloadItem.progress = progress;
                result.postValue(downloadItem);
            }
        });
        cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                downloadItem.mimeType = exception2message(clientException, serviceException);
                downloadItem.state = 2;
                result.postValue(downloadItem);
                EventLogManager.getInstance().finishEvent(token, clientException != null? clientException: serviceException);
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosXmlResult) {
                // Success only closes the event. Observers learn of completion from the state
                // listener, which posts state 4.
                EventLogManager.getInstance().finishEvent(token, null);
            }
        });
        return result;
    }

    @Override
    public ObjectsSearchTask searchObjects(String region, String bucket, String prefix, COSFilter filter) {
        throw new RuntimeException("Not support");
    }

    public String accessUrl(String region, String bucket, String key) {
        // Builds a virtual-hosted style HTTPS URL with a path-encoded key. No signature is added,
        // so it works only for public objects. Returns "" if encoding fails.
        try {
            return String.format("https://%s.cos.%s.myqcloud.com/%s", bucket, region, URLEncodeUtils.cosPathEncode(key));
        } catch (CosXmlClientException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public LiveData<ValueFactory<ObjectListing>> listObject(String region, String bucket, String prefix, String marker, COSFilter filter) {
        final MutableLiveData<ValueFactory<ObjectListing>> liveData = new MutableLiveData<>();
        CosXmlService service = serviceFactory.getService(region, false);

        CosApplication.getInstance().getExecutors().networkIO().execute(() -> collectObjectsPaged(bucket, prefix, marker, service, filter, region, liveData));
        return liveData;
    }

    /**
     * Sends COS exceptions to the two-argument form so they get translated codes; any other
     * exception keeps its raw message.
     */
    private String exception2message(Exception exception) {
        String result = exception.getMessage();
        if (exception instanceof CosXmlServiceException) {
            result = exception2message(null, (CosXmlServiceException) exception);
        } else if (exception instanceof CosXmlClientException) {
            result = exception2message((CosXmlClientException) exception, null);
        }
        return result;
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putBucketAcl(String region, String bucket, COSACL cosacl, ACLAccount readAcls, ACLAccount writeAcls, ACLAccount readAcpAcls, ACLAccount writeAcpAcls, ACLAccount readCtrlAcls) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlService service = serviceFactory.getService(region, false);
        PutBucketACLRequest putBucketACLRequest = new PutBucketACLRequest(bucket);
        if (cosacl != null) {
            putBucketACLRequest.setXCOSACL(cosacl);
        }
        if (readAcls != null) {
            putBucketACLRequest.setXCOSGrantRead(readAcls);
        }
        if (writeAcls != null) {
            putBucketACLRequest.setXCOSGrantWrite(writeAcls);
        }
        if (readAcpAcls != null) {
            putBucketACLRequest.setXCOSGrantReadACP(readAcpAcls);
        }
        if (writeAcpAcls != null) {
            putBucketACLRequest.setXCOSGrantWriteACP(writeAcpAcls);
        }
        if (readCtrlAcls != null) {
            putBucketACLRequest.setXCOSReadFullControl(readCtrlAcls);
        }

        service.putBucketACLAsync(putBucketACLRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                result.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return result;
    }

    private DeleteMultiObjectResult deleteObjects(final String region, String bucket, String dirPath, GetBucketResult getBucketResult) throws CosXmlClientException, CosXmlServiceException {

        List<String> keyList = new LinkedList<>();
        for (ListBucket.Contents contents : getBucketResult.listBucket.contentsList) {
            keyList.add(contents.key);
        }
        // dirPath is added every round, so the folder marker is asked to be deleted together with
        // each batch.
        keyList.add(dirPath);

        TaskCounterMonitor.getInstance().addTasks(keyList.size());
        DeleteMultiObjectRequest request = new DeleteMultiObjectRequest(bucket, keyList);
        CosXmlService service = serviceFactory.getService(region, false);

        DeleteMultiObjectResult result;
        try {
            result = service.deleteMultiObject(request);
            // Only the keys the server reports as deleted are counted as successes; reported
            // per-key errors become FailedKeys below.
            TaskCounterMonitor.getInstance().doneSuccessTasks(result.deleteResult.deletedList.size());

            if (result.deleteResult.errorList.size() > 0) {
                List<TaskCounterMonitor.FailedKey> failedKeyList = new ArrayList<>(result.deleteResult.errorList.size());
                for (DeleteResult.Error error : result.deleteResult.errorList) {
                    failedKeyList.add(new TaskCounterMonitor.FailedKey(region, bucket, error.key, false, error.message));
                }
                TaskCounterMonitor.getInstance().doneFailedTask(failedKeyList);
            }
            return result;
        } catch (CosXmlServiceException e) {
            List<TaskCounterMonitor.FailedKey> failedKeyList = new ArrayList<>(keyList.size());
            for (String key : keyList) {
                failedKeyList.add(new TaskCounterMonitor.FailedKey(region, bucket, key, false, e.getErrorMessage()));
            }
            TaskCounterMonitor.getInstance().doneFailedTask(failedKeyList);
            throw e;
        } catch (CosXmlClientException e) {
            List<TaskCounterMonitor.FailedKey> failedKeyList = new ArrayList<>(keyList.size());
            for (String key : keyList) {
                failedKeyList.add(new TaskCounterMonitor.FailedKey(region, bucket, key, false, e.getMessage()));
            }
            TaskCounterMonitor.getInstance().doneFailedTask(failedKeyList);
            throw e;
        }
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putObjectAcl(String region, String bucket, String key, AccessControlPolicy policy) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlService service = serviceFactory.getService(region, false);
        PutObjectACLRequest putBucketACLRequest = new PutObjectACLRequest(bucket, key);
        putBucketACLRequest.setAccessControlPolicy(policy);
        service.putObjectACLAsync(putBucketACLRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                result.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return result;
    }

    @Override
    public ValueFactory<Boolean> isExist(String region, String bucket, String key) {
        CosXmlService service = serviceFactory.getService(region, false);

        try {
            return ValueFactory.ofWrapper(service.doesObjectExist(bucket, key));
        } catch (CosXmlClientException | CosXmlServiceException clientException) {
            clientException.printStackTrace();
            return ValueFactory.ofString(exception2message(clientException));
        }
    }

    @Override
    public LiveData<ValueFactory<Boolean>> putBucketAcl(String region, String bucket, AccessControlPolicy policy) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosXmlService service = serviceFactory.getService(region, false);
        PutBucketACLRequest putBucketACLRequest = new PutBucketACLRequest(bucket);
        putBucketACLRequest.setAccessControlPolicy(policy);
        service.putBucketACLAsync(putBucketACLRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                result.postValue(ValueFactory.ofString(exception2message(clientException, serviceException)));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult cosAcl) {
                result.postValue(ValueFactory.ofWrapper(true));
            }
        });
        return result;
    }

    @Override
    public LiveData<UploadItem> uploadObject(String region, String bucket, String key, String localPath, String mimeType) {
        return uploadObject(region, bucket, key, localPath, mimeType, 0, null);
    }

    /**
     * Deletes the given keys; a key ending in "/" is a folder and everything listed under it goes
     * too. Keys in forbiddenKeys are left in place.
     */
    private LiveData<BatchOperationResult> deleteObjectsRecursive(final String region, String bucket, List<String> successKeys, List<String> forbiddenKeys) {
        // The initial total is the number of keys passed in, before folders are expanded, so the
        // final counts can be larger than the first one.
        final MutableLiveData<BatchOperationResult> result = new MutableLiveData<>(BatchOperationResult.counted(successKeys.size()));
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            List<String> allKeys = new LinkedList<>();
            try {
                for (String key : successKeys) {
                    // A key ending in "/" is expanded by paging the listing with no delimiter,
                    // which collects everything beneath it at any depth.
                    if (key.endsWith("/")) {
                        String marker = "";
                        GetBucketResult page;
                        do {
                            GetBucketRequest request = new GetBucketRequest(bucket);
                            request.setPrefix(key);
                            request.setMarker(marker);
                            page = serviceFactory.getService(region, false).getBucket(request);
                            for (ListBucket.Contents contents : page.listBucket.contentsList) {
                                allKeys.add(contents.key);
                            }
                            marker = page.listBucket.nextMarker;
                        } while (page.listBucket.isTruncated);
                    }
                    // The folder's own marker object may already have been listed, so the check
                    // avoids deleting it twice.
                    if (!allKeys.contains(key)) {
                        allKeys.add(key);
                    }
                }
            } catch (CosXmlClientException | CosXmlServiceException e) {
                result.postValue(BatchOperationResult.failed(exception2message(e)));
                return;
            }
            if (forbiddenKeys != null) {
                // Forbidden keys are removed by exact string match against the full expanded keys.
                allKeys.removeAll(forbiddenKeys);
            }
            List<COSUri> successUris = new LinkedList<>();
            List<COSUri> failedUris = new LinkedList<>();
            List<String> errorMessages = new LinkedList<>();
            // Keys go out in slices of at most 1000. For 2500 keys, that is requests for keys
            // 0-999, 1000-1999 and 2000-2499.
            for (int begin = 0; begin < allKeys.size(); begin += 1000) {
                BatchOperationResult part = multiDeleteObjects(region, bucket, allKeys, allKeys.subList(begin, Math.min(begin + 1000, allKeys.size())));
                successUris.addAll(part.successUris);
                failedUris.addAll(part.failedUris);
                errorMessages.addAll(part.errorMessages);
                // Each part post carries the running totals, so the latest value always covers
                // every slice finished so far.
                result.postValue(BatchOperationResult.completePart(successUris, failedUris, errorMessages));
            }
            result.postValue(BatchOperationResult.complete(successUris, failedUris, errorMessages));
        });
        return result;
    }

    private BatchOperationResult multiDeleteObjects(final String region, String bucket, List<String> allKeys, List<String> partKeys) {
        // Sends one multi-delete for a slice and turns the answer into per-key success and failure
        // entries.
        List<COSUri> successUris = new LinkedList<>();
        List<COSUri> failedUris = new LinkedList<>();
        List<String> errorMessages = new LinkedList<>();
        try {
            DeleteMultiObjectResult deleteResult = serviceFactory.getService(region, false)
                    .deleteMultiObject(new DeleteMultiObjectRequest(bucket, new LinkedList<>(partKeys)));
            for (DeleteResult.Deleted deleted : deleteResult.deleteResult.deletedList) {
                successUris.add(new COSUri(region, bucket, deleted.key, deleted.versionId, null, null));
            }
            for (DeleteResult.Error error : deleteResult.deleteResult.errorList) {
                failedUris.add(new COSUri(region, bucket, error.key, error.versionId, null, null));
                errorMessages.add(error.message);
            }
        } catch (CosXmlClientException | CosXmlServiceException e) {
            String message = exception2message(e);
            for (String key : partKeys) {
                failedUris.add(new COSUri(region, bucket, key, null, null, null));
                errorMessages.add(message);
            }
        }
        return BatchOperationResult.completePart(successUris, failedUris, errorMessages);
    }

    @Override
    public LiveData<BatchOperationResult> deleteAllObjectsVersions(String region, String bucket, String key) {
        final MutableLiveData<BatchOperationResult> result = new MutableLiveData<>(BatchOperationResult.start());
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            DeleteMultiObjectRequest request = new DeleteMultiObjectRequest(bucket);
            int count = 0;
            try {
                GetBucketObjectVersionsRequest versionsRequest = new GetBucketObjectVersionsRequest(bucket);
                versionsRequest.setPrefix(key);
                // Only the first listing page is examined; the prefix may also match longer keys,
                // which the exact check below drops.
                ListVersionResult listing = serviceFactory.getService(region, false).getBucketObjectVersions(versionsRequest).listVersionResult;
                for (ListVersionResult.Version version : listing.versions) {
                    if (key.equals(version.key)) {
                        request.setObjectList(version.key, version.versionID);
                        count++;
                    }
                }
                for (ListVersionResult.DeleteMarker marker : listing.deleteMarkers) {
                    if (key.equals(marker.key)) {
                        request.setObjectList(marker.key, marker.versionId);
                        count++;
                    }
                }
                // With nothing to delete, an empty completed result is posted and no delete
                // request is sent.
                if (count == 0) {
                    result.postValue(BatchOperationResult.complete(new LinkedList<>(), new LinkedList<>(), new LinkedList<>()));
                    return;
                }
                DeleteMultiObjectResult deleteResult = serviceFactory.getService(region, false).deleteMultiObject(request);
                List<COSUri> successUris = new LinkedList<>();
                List<COSUri> failedUris = new LinkedList<>();
                List<String> errorMessages = new LinkedList<>();
                for (DeleteResult.Deleted deleted : deleteResult.deleteResult.deletedList) {
                    successUris.add(new COSUri(region, bucket, deleted.key, deleted.versionId, null, null));
                }
                for (DeleteResult.Error error : deleteResult.deleteResult.errorList) {
                    failedUris.add(new COSUri(region, bucket, error.key, error.versionId, null, null));
                    errorMessages.add(error.message);
                }
                result.postValue(BatchOperationResult.complete(successUris, failedUris, errorMessages));
            } catch (CosXmlClientException | CosXmlServiceException e) {
                result.postValue(BatchOperationResult.failed(exception2message(e)));
            }
        });
        return result;
    }

    @Override
    public LiveData<BatchOperationResult> deleteObjects(String region, String bucket, String dirPath) {
        return deleteObjectsRecursive(region, bucket, Collections.singletonList(dirPath), null);
    }

    /**
     * Renames inside one folder by copying old to new and then deleting old. The order matters: if
     * the delete fails, both objects remain and the error is posted.
     */
    private void renameObjectSync (boolean force, CosXmlService cosXmlService, String bucket, String dir, String newName, MutableLiveData<ValueFactory<Boolean>> result, String region, String oldName) {
        try {
            // doExist is true when the rename may go ahead: force is set, or no object has the new
            // name yet.
            boolean doExist = force || !cosXmlService.doesObjectExist(bucket, dir.concat(newName));

            if (doExist) {
                CopyObjectRequest.CopySourceStruct copySourceStruct = new CopyObjectRequest.CopySourceStruct("", bucket, region, dir.concat(oldName));
                CopyObjectRequest copyObjectRequest = new CopyObjectRequest(bucket, dir.concat(newName), copySourceStruct);
                cosXmlService.copyObject(copyObjectRequest);
                cosXmlService.deleteObject(bucket, dir.concat(oldName));

                result.postValue(ValueFactory.ofWrapper(true));
                return;
            } else {
                CosApplication application = CosApplication.getInstance();
                String conflictTips = application.getString(R.string.object_already_exists);
                result.postValue(ValueFactory.ofString(conflictTips));
                return;
            }
        } catch (CosXmlClientException | CosXmlServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    /**
     * Builds one page of version listing entries, leaving out the listed key itself and anything
     * the optional filter rejects, and posts it with the markers for the next page.
     */
    private void searchVersionsWithFilter(String bucket, String key, String delimiter, CosXmlService service, GetBucketObjectVersionsRequest getBucketObjectVersionsRequest, Filter filter, MutableLiveData<ValueFactory<ObjectListEntity>> result) {
        //构造返回值对象
        ObjectListEntity mutableHashMap = new ObjectListEntity(bucket, key, delimiter, null, null, false);

        try {
            //分页查询
            GetBucketObjectVersionsResult getBucketObjectVersionsResult = service.getBucketObjectVersions(getBucketObjectVersionsRequest);
            ListVersionResult listVersionResult = getBucketObjectVersionsResult.listVersionResult;
            //构造下次分页的 marker
            mutableHashMap.etag = listVersionResult.nextKeyMarker;
            mutableHashMap.lastModified = listVersionResult.nextVersionIdMarker;
            mutableHashMap.isTruncated = listVersionResult.isTruncated;
            //构造分页中所有的元素 item，公共目录
            for (ListVersionResult.CommonPrefixes commonPrefixes : listVersionResult.commonPrefixes) {
                ObjectListItem commonPrefixItem = ObjectListItem.commonPrefixes(bucket, key, delimiter, commonPrefixes.prefix);
                //需要过滤过来掉文件本身
                if (!(key.equals(commonPrefixes.prefix)) && (filter == null || filter.accept(commonPrefixItem))) {
                    mutableHashMap.addItem(commonPrefixItem);
                }
            }
            //构造分页中所有的元素 item，删除标记文件
            for (ListVersionResult.DeleteMarker deleteMarker : getBucketObjectVersionsResult.listVersionResult.deleteMarkers) {
                ObjectListItem deleteMakerItem = ObjectListItem.deleteMarker(bucket, key, delimiter, deleteMarker.key, deleteMarker.versionId, deleteMarker.isLatest, deleteMarker.lastModified);
                //需要过滤过来掉文件本身
                if (!(key.equals(deleteMarker.key)) && (filter == null || filter.accept(deleteMakerItem))) {
                    mutableHashMap.addItem(deleteMakerItem);
                }
            }
            //构造分页中所有的元素 item，版本文件
            for (ListVersionResult.Version version : getBucketObjectVersionsResult.listVersionResult.versions) {
                ObjectListItem item = ObjectListItem.version(bucket, key, delimiter, version.key, version.versionID, version.isLatest, version.lastModified, version.etag, version.size, version.storageClass);
                //需要过滤过来掉文件本身
                if (!(key.equals(version.key)) && (filter == null || filter.accept(item))) {
                    mutableHashMap.addItem(item);
                }
            }
        } catch (CosXmlClientException | CosXmlServiceException e) {
            result.postValue(ValueFactory.ofString(exception2message(e)));
            return;
        }
        result.postValue(ValueFactory.ofWrapper(mutableHashMap));
    }

    /**
     * Service exceptions take priority over client exceptions. With neither, the result is the
     * empty string.
     */
    private String exception2message(QCloudClientException clientException, QCloudServiceException serviceException) {
        if (serviceException != null) {
            String s = serviceException.getErrorCode();
            if (TextUtils.isEmpty(s)) { //错误码为空时改用 HTTP 消息
                if (serviceException instanceof CosXmlServiceException) {
                    s = ((CosXmlServiceException) serviceException).getHttpMessage();
                }
            }
            return errorMessageTransfer.serviceErrorTransform(s);
        } else if (clientException != null) {
            // Client failures are translated from their message text, since they carry no service
            // error code.
            return errorMessageTransfer.clientErrorTransform(clientException.getMessage());
        }
        return "";
    }

    /**
     * Maps SDK transfer states to the integer states stored on UploadItem and DownloadItem.
     * Unknown states give -2.
     */
    private int cosState2TransferState(TransferState transferState) {
        switch (transferState) {
            case WAITING:
            case IN_PROGRESS:
                return 0;
            case PAUSED:
            case RESUMED_WAITING:
                return 1;
            case COMPLETED:
                return 4;
            case FAILED:
                return 2;
            case CANCELED:
                return 5;
            default:
                return -2;
        }
    }

    private String errorCodeTransform(String orig) {
        return errorMessageTransfer.serviceErrorTransform(orig);
    }

    /**
     * Posts every bucket the Cloud API returns, with no filtering.
     */
    private void listCloudApiBuckets(CloudAPIService cloudAPIService, MutableLiveData<ValueFactory<List<CosResource>>> result) {
        try {
            CloudApiListBucketRequest cloudApiListBucketRequest = new CloudApiListBucketRequest();
            CloudApiListBucketResult cloudApiListBucketResult = cloudAPIService.cloudApiListBucket(cloudApiListBucketRequest);
            result.postValue(ValueFactory.ofWrapper(cloudApiListBucketResult.mBuckets));
            return;
        } catch (QCloudClientException | QCloudServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    /**
     * Keeps buckets in territory regions. Buckets with a missing region or name, or whose endpoint
     * is "tcb", are logged and dropped. Any other bucket shows a long toast once per call.
     */
    private void listTerritoryBuckets(CloudAPIService cloudAPIService, MutableLiveData<ValueFactory<List<CosResource>>> result) {
        try {
            CloudApiListBucketRequest cloudApiListBucketRequest = new CloudApiListBucketRequest();
            CloudApiListBucketResult cloudApiListBucketResult = cloudAPIService.cloudApiListBucket(cloudApiListBucketRequest);
            List<CosResource> items = new LinkedList<>();
            boolean existInvalid = false;
            for (CosResource resource : cloudApiListBucketResult.mBuckets) {
                if (resource.region == null || resource.bucket == null || "tcb".equalsIgnoreCase(resource.endpoint)) {
                    //warn the case which region or bucket is null, or type is tcb
                    LogHelper.warn(this, "region = %s, bucket = %s, createDate = %s, type = %s", resource.region, resource.bucket, resource.appId, resource.endpoint);
                    continue;
                } else if (RegionsManager.getInstance().isTerritoryRegion(resource.region)) {
                    items.add(CosResource.create(resource.region, resource.bucket, resource.appId, resource.endpoint));
                    continue;
                }
                existInvalid = true;
            }
            // The toast is shown once per listing no matter how many buckets were left out.
            if (existInvalid) {
                MessageUtils.showMessage(CosApplication.getInstance().getContext(), "因为相关政策，部分存储桶无法显示，请前往pc端查看", Toast.LENGTH_LONG);
            }
            result.postValue(ValueFactory.ofWrapper(items));
            return;
        } catch (QCloudClientException | QCloudServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    /**
     * Aborts all unfinished multipart uploads in a bucket, 1000 at a time, until a short page
     * shows none remain.
     */
    private LiveData<ValueFactory<Boolean>> clearUploads(String region, String bucket) {
        final MutableLiveData<ValueFactory<Boolean>> result = new MutableLiveData<>();
        CosApplication.getInstance().getExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                boolean isFinished;
                do {
                    try {
                        isFinished = listAndRemoveUploads(region, bucket);
                    } catch (CosXmlClientException clientException) {
                        clientException.printStackTrace();
                        result.postValue(ValueFactory.ofString(exception2message(clientException, null)));
                        // After a failure the loop posts the error and tries again, so observers
                        // may see error values before the final true.
                        continue;
                    } catch (CosXmlServiceException serviceException) {
                        serviceException.printStackTrace();
                        result.postValue(ValueFactory.ofString(exception2message(null, serviceException)));
                        continue;
                    }
                    if (isFinished) {
                        result.postValue(ValueFactory.ofWrapper(true));
                        return;
                    }
                } while (true);
            }
        });
        return result;
    }

    /**
     * Lists up to 1000 unfinished uploads and aborts each one. Returns true when there is nothing
     * left to process.
     */
    private boolean listAndRemoveUploads(String region, String bucket) throws CosXmlClientException, CosXmlServiceException {
        CosXmlSimpleService simpleService = serviceFactory.getService(region, false);
        ListMultiUploadsRequest listMultiUploadsRequest = new ListMultiUploadsRequest(bucket);
        listMultiUploadsRequest.setMaxUploads("1000");
        List<ListMultipartUploads.Upload> multipartUploads = simpleService.listMultiUploads(listMultiUploadsRequest).listMultipartUploads.uploads;
        if (multipartUploads == null || multipartUploads.size() == 0) {
            return true;
        }
        for (ListMultipartUploads.Upload upload : multipartUploads) {
            simpleService.abortMultiUpload(new AbortMultiUploadRequest(bucket, upload.key, upload.uploadID));
        }
        // A full page of 1000 means more may remain, so the result is false and the caller runs
        // another round; a page of 300 returns true.
        boolean isFinished = multipartUploads.size() < 1000;
        return isFinished;
    }

    /**
     * No delimiter and no marker, so this always returns the first page of all keys under prefix
     * at any depth.
     */
    private GetBucketResult listObjects(String region, String bucket, String prefix) throws CosXmlClientException, CosXmlServiceException {
        CosXmlService service = serviceFactory.getService(region, false);
        GetBucketRequest getBucketRequest = new GetBucketRequest(bucket);
        // Must equal DELETE_OBJECTS_PAGE_NUMBER, the page size of each dynamicDeleteObjects
        // round.
        getBucketRequest.setMaxKeys(100L);
        getBucketRequest.setPrefix(prefix);
        return service.getBucket(getBucketRequest);
    }

    /**
     * Keeps only the entries whose key equals the requested key exactly, setting each entry's
     * parent to the key's parent path with "/" as the delimiter.
     */
    private void listVersionsOfKey(CosXmlService cosXmlService, GetBucketObjectVersionsRequest getBucketObjectVersionsRequest, String key, String bucket, MutableLiveData<ValueFactory<List<ObjectListItem>>> result) {
        try {
            GetBucketObjectVersionsResult getBucketObjectVersionsResult = cosXmlService.getBucketObjectVersions(getBucketObjectVersionsRequest);
            //构造分页中所有的元素 item
            List<ObjectListItem> allObjects = new LinkedList<>();

            for (ListVersionResult.CommonPrefixes prefixes : getBucketObjectVersionsResult.listVersionResult.commonPrefixes) {
                if (prefixes.prefix != null && prefixes.prefix.equals(key)) {
                    ObjectListItem objectListItem = ObjectListItem.commonPrefixes(bucket, PathUtils.getParentPath(prefixes.prefix), "/", prefixes.prefix);
                    allObjects.add(objectListItem);
                }
            }

            for (ListVersionResult.DeleteMarker deleteMarker : getBucketObjectVersionsResult.listVersionResult.deleteMarkers) {
                if (deleteMarker.key != null && deleteMarker.key.equals(key)) {
                    ObjectListItem objectListItem = ObjectListItem.deleteMarker(bucket, PathUtils.getParentPath(deleteMarker.key), "/", deleteMarker.key, deleteMarker.versionId, deleteMarker.isLatest, deleteMarker.lastModified);
                    allObjects.add(objectListItem);
                }
            }

            for (ListVersionResult.Version version : getBucketObjectVersionsResult.listVersionResult.versions) {
                if (version.key != null && version.key.equals(key)) {
                    ObjectListItem objectListItem = ObjectListItem.version(bucket, PathUtils.getParentPath(version.key), "/", version.key, version.versionID, version.isLatest, version.lastModified, version.etag, version.size, version.storageClass);
                    allObjects.add(objectListItem);
                }
            }

            result.postValue(ValueFactory.ofWrapper(allObjects));
        } catch (CosXmlClientException | CosXmlServiceException e) {
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    private void loadBucketCdnDomains(CloudAPIService client, String region, String bucket, MutableLiveData<ValueFactory<GetBucketCDNDomainsResult>> result) {
        // CDN domain lookup through the Cloud API; errors are translated like COS errors.
        try {
            GetBucketCDNDomainsResult res = client.getBucketCdnDomains(new GetBucketCDNDomainsRequest(region, bucket));
            result.postValue(ValueFactory.ofWrapper(res));
        } catch (QCloudClientException | QCloudServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    private void loadBucketDomain(CosXmlService client, String bucket, MutableLiveData<ValueFactory<GetBucketDomainResult>> result) {
        // Blocking custom-domain lookup for the bucket.
        try {
            GetBucketDomainResult res = client.getBucketDomain(new GetBucketDomainRequest(bucket));
            result.postValue(ValueFactory.ofWrapper(res));
        } catch (CosXmlClientException | CosXmlServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    private void loadBucketAccelerate(CosXmlService service, String bucket, MutableLiveData<ValueFactory<GetBucketAccelerateResult>> result) {
        // Blocking read of the bucket's accelerate setting.
        try {
            GetBucketAccelerateResult accelerateResult = service.getBucketAccelerate(new GetBucketAccelerateRequest(bucket));
            result.postValue(ValueFactory.ofWrapper(accelerateResult));
        } catch (CosXmlClientException | CosXmlServiceException e) {
            e.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(e)));
        }
    }

    /**
     * Builds a one-off client whose credentials expire after the given duration, for presigning.
     * An empty session token means permanent keys, which get a short-time provider; otherwise the
     * session token is reused.
     */
    private CosXmlService getServiceWithDuration(String region, long durationMillSeconds) throws QCloudClientException {
        final String secretId;
        final String secretKey;
        final String token;
        final long startTime;
        try {
            SessionQCloudCredentials refreshCredentials = serviceFactory.getRefreshCredentials();
            if (TextUtils.isEmpty(refreshCredentials.getToken())) {
                ShortTimeCredentialProvider tempService = new ShortTimeCredentialProvider(
                        refreshCredentials.getSecretId(),
                        refreshCredentials.getSecretKey(),
                        durationMillSeconds
                );
                CosXmlServiceConfig config = (new CosXmlServiceConfig.Builder())
                        .isHttps(true)
                        .setRegion(region)
                        .builder();
                return new CosXmlService(CosApplication.getInstance(), config, tempService);
            }

            secretId = refreshCredentials.getSecretId();
            secretKey = refreshCredentials.getSecretKey();
            token = refreshCredentials.getToken();
            // startTime is in epoch seconds.
            startTime = System.currentTimeMillis() / 1000;

            BasicLifecycleCredentialProvider mTPCredentialProvider = new BasicLifecycleCredentialProvider() {
                @Override
                protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
                    // The expiry is startTime plus the given duration value; the same fixed pair
                    // is returned every time credentials are fetched.
                    return new SessionQCloudCredentials(secretId, secretKey, token, startTime,
                            startTime + durationMillSeconds);
                }
            };

            CosXmlServiceConfig cosXmlServiceConfig = (new CosXmlServiceConfig.Builder())
                    .isHttps(true)
                    .setRegion(region)
                    .builder();
            return new CosXmlService(CosApplication.getInstance(), cosXmlServiceConfig, mTPCredentialProvider);
        } catch (QCloudClientException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void loadPresignedUrl(MutableLiveData<ValueFactory<String>> result, String region, String bucket, String key, String versionId, long duration) {
        // Only wraps the blocking presign so it can run on the network executor.
        result.postValue(presignedDownloadUrlSync(region, bucket, key, versionId, duration));
    }

    private void previewDocumentAsync(String bucket, String key, String versionId, String target, int page, CosXmlService simpleService, MutableLiveData<ValueFactory<PreviewDocumentResult>> result) {
        // Blocking preview request; any failure is translated through the single-argument
        // exception2message.
        try {
            PreviewDocumentRequest request = new PreviewDocumentRequest(bucket, key, versionId, target, page);
            PreviewDocumentResult previewDocumentResult = simpleService.previewDocument(request);
            result.postValue(ValueFactory.ofWrapper(previewDocumentResult));
        } catch (CosXmlClientException | CosXmlServiceException clientException) {
            clientException.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(clientException)));
        }
    }

    private void setBucketVersioning(String bucketName, boolean open, CosXmlService simpleService, MutableLiveData<ValueFactory<Boolean>> result) {
        // Blocking versioning update; true is posted only after the server accepts it.
        try {
            PutBucketVersioningRequest putBucketVersioningRequest = new PutBucketVersioningRequest(bucketName);
            putBucketVersioningRequest.setEnableVersion(open);
            simpleService.putBucketVersioning(putBucketVersioningRequest);
            result.postValue(ValueFactory.ofWrapper(true));
        } catch (CosXmlClientException | CosXmlServiceException clientException) {
            clientException.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(clientException)));
        }
    }

    /**
     * Keeps fetching pages, one folder level at a time, from the marker on until the listing ends
     * or at least MAX_KEY_NUMBER items have been collected. It then posts the items with the
     * marker to continue from.
     */
    private void collectObjectsPaged(String bucket, String prefix, String marker, CosXmlService service, COSFilter filter, String region, MutableLiveData<ValueFactory<ObjectListing>> result) {
        ObjectListing res = new ObjectListing(bucket, prefix, marker, true);
        // The count is checked only between pages, so the result can exceed 100. For example, 60
        // items from the first page and 100 from the second give 160.
        while (res.trunked && res.items.size() < MAX_KEY_NUMBER) {
            GetBucketRequest req = newGetBucketRequest(bucket, prefix, "/", res.marker);
            try {
                GetBucketResult getBucketResult = service.getBucket(req);
                List<CloudItem> items = new LinkedList<>();
                ListBucket listBucket = getBucketResult.listBucket;
                List<ListBucket.Contents> contentsList = listBucket.contentsList;
                List<ListBucket.CommonPrefixes> commonPrefixesList = listBucket.commonPrefixesList;
                res.marker = listBucket.nextMarker;
                res.trunked = listBucket.isTruncated;
                for (ListBucket.Contents contents : contentsList) {
                    if (contents.key.equals(prefix)) {
                        continue;
                    }
                    // The filter is called for every entry, so this path needs a filter; names it
                    // rejects are dropped before counting.
                    if (filter.filter(contents.key)) {
                        items.add(new CloudItem(
                                region,
                                bucket,
                                contents.key,
                                contents.lastModified,
                                contents.size, contents.eTag, contents.storageClass));
                    }
                }
                for (ListBucket.CommonPrefixes commonPrefixes : commonPrefixesList) {
                    if (filter.filter(commonPrefixes.prefix)) {
                        items.add(new CloudItem(region, bucket, commonPrefixes.prefix, TimeUtils.nowUtc(), 0, "", ""));
                    }
                }
                res.addItems(items);
            } catch (Exception e) {
                e.printStackTrace();
                result.postValue(ValueFactory.ofString("list object failed"));
                return;
            }
        }
        result.postValue(ValueFactory.ofWrapper(res));
    }

    private ObjectListing parseListResult(String region, String bucket, String prefix, GetBucketResult getBucketResult, COSFilter filter) {
        // The null marker is replaced at once by the page's nextMarker, and trunked by the page's
        // flag.
        ObjectListing res = new ObjectListing(bucket, prefix, null, true);
        List<CloudItem> items = new LinkedList<>();
        ListBucket listBucket = getBucketResult.listBucket;
        List<ListBucket.Contents> contentsList = listBucket.contentsList;
        List<ListBucket.CommonPrefixes> commonPrefixesList = listBucket.commonPrefixesList;
        res.marker = listBucket.nextMarker;
        res.trunked = listBucket.isTruncated;

        for (ListBucket.Contents contents : contentsList) {
            if (contents.key.equals(prefix)) {
                continue;
            }
            if (filter.filter(contents.key)) {
                // Unlike listObject, items here get a name relative to prefix, built by
                // PathUtils.replaceFirst, alongside the prefix itself.
                items.add(new CloudItem(
                        region,
                        bucket,
                        prefix,
                        PathUtils.replaceFirst(contents.key, prefix, ""),
                        contents.lastModified,
                        contents.size, contents.eTag, contents.storageClass));
            }
        }
        for (ListBucket.CommonPrefixes commonPrefixes : commonPrefixesList) {
            if (filter.filter(commonPrefixes.prefix)) {
                items.add(new CloudItem(region, bucket, prefix, PathUtils.replaceFirst(commonPrefixes.prefix, prefix, ""), TimeUtils.nowUtc(), 0, "", ""));
            }
        }
        res.addItems(items);
        return res;
    }


    /**
     * 打开或关闭全球加速
     *
     * @param simpleService COS服务
     * @param bucket        bucket
     * @param accelerate    打开或者关闭全球加速
     * @param result        返回结果
     */
    private void putBucketAccelerateSync(CosXmlService simpleService, String bucket, boolean accelerate, MutableLiveData<ValueFactory<Boolean>> result) {
        try {
            // Blocking accelerate update; true is posted only after the server accepts it.
            simpleService.putBucketAccelerate(new PutBucketAccelerateRequest(bucket, accelerate));
            result.postValue(ValueFactory.ofWrapper(true));
        } catch (CosXmlClientException | CosXmlServiceException clientException) {
            clientException.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(clientException)));
        }
    }

    /**
     * 加载 Bucket 的版本管理设置
     *
     * @param bucket  bucket
     * @param service COS服务
     * @param result  返回结果
     */
    private void loadBucketVersioning(String bucket, CosXmlService service, MutableLiveData<ValueFactory<String>> result) {
        try {
            GetBucketVersioningRequest request = new GetBucketVersioningRequest(bucket);
            GetBucketVersioningResult getBucketVersioningResult = service.getBucketVersioning(request);
            String availableStatus = getBucketVersioningResult.versioningConfiguration.status;
            // An empty status means versioning was never set, and is posted as the literal string
            // "Null".
            result.postValue(ValueFactory.ofWrapper(TextUtils.isEmpty(availableStatus) ? "Null" : availableStatus));
        } catch (CosXmlClientException | CosXmlServiceException clientException) {
            clientException.printStackTrace();
            result.postValue(ValueFactory.ofString(exception2message(clientException)));
        }
    }

    /**
     * Blank delimiter or marker values are left off the request rather than sent empty. The page
     * size is always MAX_KEY_NUMBER.
     */
    private GetBucketRequest newGetBucketRequest(String bucket, String prefix, String delimiter, String marker) {
        GetBucketRequest getBucketRequest = new GetBucketRequest(bucket);
        getBucketRequest.setPrefix(prefix);
        if (!TextUtils.isEmpty(delimiter)) {
            getBucketRequest.setDelimiter(delimiter);
        }
        if (!TextUtils.isEmpty(marker)) {
            getBucketRequest.setMarker(marker);
        }
        getBucketRequest.setMaxKeys(MAX_KEY_NUMBER);
        return getBucketRequest;
    }

    /**
     * 解析服务器的加密策略
     *
     * @param headers 响应的header参数
     * @return 加密策略
     */
    private String parseServerEncryptionHeaders(Map<String, List<String>> headers) {
        // The KMS key-id header is checked only inside the server-side branch, so SSE-KMS needs
        // both headers. A customer-algorithm header on its own gives SSE-C, and none of the three
        // gives "NO".
        if (headers.containsKey("x-cos-server-side-encryption")) {
            // server-side-encryption
            if (headers.containsKey("x-cos-server-side-encryption-cos-kms-key-id")) {
                return "SSE-KMS";
            } else {
                return "SSE-COS";
            }

        } else if (headers.containsKey("x-cos-server-side-encryption-customer-algorithm")) {
            // server-side-encryption-customer-algorithm
            return "SSE-C";
        } else {
            return "NO";
        }
    }

    /**
     * Presigns a GET URL for the object, optionally for one version, using a time-limited client
     * when duration is positive.
     */
    private ValueFactory<String> presignedDownloadUrlSync(String region, String bucket, String key, String versionId, long duration) {
        try {
            CosXmlBaseService service;
            if (duration > 0) {
                service = getServiceWithDuration(region, duration);
            } else {
                service = serviceFactory.getService(region, false);
            }
            PresignedUrlRequest presignedUrlRequest = new PresignedUrlRequest(bucket, key);
            presignedUrlRequest.setRequestMethod("GET");
            // Date, Host, User-Agent and x-cos-channel-id are left out of the signature, so the
            // URL still works when those headers differ at fetch time.
            presignedUrlRequest.addNoSignHeader("Date");
            presignedUrlRequest.addNoSignHeader("Host");
            presignedUrlRequest.addNoSignHeader("User-Agent");
            presignedUrlRequest.addNoSignHeader("x-cos-channel-id");
            Map<String, String> queryParameters = new HashMap<>();
            // versionId is passed as a query parameter only when it is set.
            if (!TextUtils.isEmpty(versionId)) {
                queryParameters.put("versionId", versionId);
            }
            presignedUrlRequest.setQueryParameters(queryParameters);
            String s = service.getPresignedURL(presignedUrlRequest);
            return ValueFactory.ofWrapper(s);
        } catch (QCloudClientException e) {
            e.printStackTrace();
            return ValueFactory.ofString(exception2message(e));
        }
    }
}
