// Stand-in for the object-storage SDK's service core: runs each request on the local store (stubs/, see README).
package com.tencent.cos.xml;

import android.content.Context;
import android.net.Uri;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.AclRequest;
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
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringRequest;
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringResult;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsRequest;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.bucket.GetBucketVersioningRequest;
import com.tencent.cos.xml.model.bucket.GetBucketVersioningResult;
import com.tencent.cos.xml.model.bucket.HeadBucketRequest;
import com.tencent.cos.xml.model.bucket.ListMultiUploadsRequest;
import com.tencent.cos.xml.model.bucket.ListMultiUploadsResult;
import com.tencent.cos.xml.model.bucket.PutBucketAccelerateRequest;
import com.tencent.cos.xml.model.bucket.PutBucketIntelligentTieringRequest;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketVersioningRequest;
import com.tencent.cos.xml.model.ci.DeleteBucketDPStateRequest;
import com.tencent.cos.xml.model.ci.DescribeDocProcessBucketsRequest;
import com.tencent.cos.xml.model.ci.DescribeDocProcessBucketsResult;
import com.tencent.cos.xml.model.ci.FormatConversionRequest;
import com.tencent.cos.xml.model.ci.FormatConversionResult;
import com.tencent.cos.xml.model.ci.PreviewDocumentInHtmlLinkRequest;
import com.tencent.cos.xml.model.ci.PreviewDocumentRequest;
import com.tencent.cos.xml.model.ci.PutBucketDPStateRequest;
import com.tencent.cos.xml.model.ci.PutBucketDPStateResult;
import com.tencent.cos.xml.model.object.AbortMultiUploadRequest;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.model.object.CopyObjectResult;
import com.tencent.cos.xml.model.object.DeleteMultiObjectRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectACLRequest;
import com.tencent.cos.xml.model.object.GetObjectACLResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectTaggingRequest;
import com.tencent.cos.xml.model.object.GetObjectTaggingResult;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.cos.xml.model.object.PutObjectTaggingRequest;
import com.tencent.cos.xml.model.service.GetServiceRequest;
import com.tencent.cos.xml.model.service.GetServiceResult;
import com.tencent.cos.xml.model.tag.AccelerateConfiguration;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.cos.xml.model.tag.DeleteResult;
import com.tencent.cos.xml.model.tag.DescribeDocProcessBuckets;
import com.tencent.cos.xml.model.tag.DomainConfiguration;
import com.tencent.cos.xml.model.tag.IntelligentTieringConfiguration;
import com.tencent.cos.xml.model.tag.ListAllMyBuckets;
import com.tencent.cos.xml.model.tag.ListMultipartUploads;
import com.tencent.cos.xml.model.tag.BucketDocumentPreviewState;
import com.tencent.cos.xml.model.tag.Tagging;
import com.tencent.cos.xml.model.tag.VersioningConfiguration;
import com.tencent.cos.xml.utils.URLEncodeUtils;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;
import com.tencent.qcloud.core.http.QCloudHttpClient;
import com.tencent.qcloud.core.http.QCloudHttpRequest;
import com.tencent.qcloud.core.http.ResponseBodyConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CosXmlBaseService {
    /** "secretId:secretKey,..." key pairs the store accepts; unset, any key pair is accepted. */
    public static final String KEYS_PROPERTY = "cos.stub.keys";

    static final ExecutorService requestExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cos-stub-request");
        thread.setDaemon(true);
        return thread;
    });

    protected final Context context;
    protected final CosXmlServiceConfig config;
    protected final QCloudCredentialProvider credentialProvider;
    protected final LocalObjectStore store;

    public CosXmlBaseService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.credentialProvider = credentialProvider;
        // Every request type that execute knows is answered from this on-device store, unlike the
        // object-storage SDK, which sends each one to the service over HTTP.
        this.store = LocalObjectStore.get(this.context);
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    public void cancel(CosXmlRequest request) {
        if (request != null) {
            // Only flags the request, and execute clears the flag when it starts, so a cancel made
            // earlier has no effect; copy checks the flag before each 64 KiB write, so only
            // transfers stop, at their next chunk. The SDK instead cancels the running network
            // task.
            request.setCanceled(true);
        }
    }

    /** Runs a request later on a background thread and reports to the listener there. */
    protected void schedule(CosXmlRequest request, CosXmlResult result, CosXmlResultListener listener) {
        requestExecutor.execute(() -> {
            try {
                CosXmlResult done = execute(request, result, null);
                if (listener != null) {
                    listener.onSuccess(request, done);
                }
            } catch (CosXmlClientException e) {
                if (listener != null) {
                    listener.onFail(request, e, null);
                }
            } catch (CosXmlServiceException e) {
                if (listener != null) {
                    listener.onFail(request, null, e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- presigned links

    /**
     * A link signed with the credentials' key for their validity window, on the bucket's host as the config gives it:
     * {@code https://<bucket>.cos.<region>.myqcloud.com/<key>?<signature>}; fetching it goes through cos.stub.hosts
     * like every other HTTP call. The signature covers the path {@code /<key>}.
     */
    public String getPresignedURL(PresignedUrlRequest request) throws CosXmlClientException {
        SessionQCloudCredentials credentials = credentials();
        String key = request.getCosPath().startsWith("/") ? request.getCosPath().substring(1) : request.getCosPath();
        String path = "/" + URLEncodeUtils.cosPathEncode(key);
        String authorization = authorization(credentials.getSecretId(), credentials.getSecretKey(), credentials.getStartTime(),
                credentials.getExpiredTime(), request.getMethod(), "/" + key, request.getQueryString());
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : request.getQueryString().entrySet()) {
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue())).append('&');
        }
        query.append(authorization);
        if (credentials.getToken() != null && !credentials.getToken().isEmpty()) {
            query.append("&x-cos-security-token=").append(encode(credentials.getToken()));
        }
        String host = config.getRequestHost(request.getRegion() != null ? request.getRegion() : config.getRegion(), request.getBucket(), false);
        return config.getProtocol() + "://" + host + path + "?" + query;
    }

    /**
     * The service's request signature as query text (q-sign-algorithm=sha1&amp;q-ak=...&amp;q-signature=...):
     * key = HMAC-SHA1(secretKey, keyTime); string to sign = "sha1\n" + keyTime + "\n" + SHA1(method + "\n" + path
     * + "\n" + sorted params + "\n\n") + "\n"; signature = HMAC-SHA1(key, string to sign), all hex.
     */
    public static String authorization(String secretId, String secretKey, long start, long end, String method, String path, Map<String, String> params) {
        String keyTime = start + ";" + end;
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sorted.put(encode(entry.getKey()).toLowerCase(Locale.ROOT), encode(entry.getValue()));
        }
        StringBuilder pairs = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (pairs.length() > 0) {
                pairs.append('&');
                names.append(';');
            }
            pairs.append(entry.getKey()).append('=').append(entry.getValue());
            names.append(entry.getKey());
        }
        String httpString = method.toLowerCase(Locale.ROOT) + "\n" + path + "\n" + pairs + "\n\n";
        String stringToSign = "sha1\n" + keyTime + "\n" + hex(digest(httpString)) + "\n";
        String signature = hex(hmac(hex(hmac(keyTime, secretKey)), stringToSign));
        return "q-sign-algorithm=sha1&q-ak=" + encode(secretId) + "&q-sign-time=" + keyTime + "&q-key-time=" + keyTime
                + "&q-header-list=&q-url-param-list=" + encode(names.toString()) + "&q-signature=" + signature;
    }

    private static byte[] hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(Locale.ROOT, "%02x", b));
        }
        return text.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- execution

    private SessionQCloudCredentials credentials() throws CosXmlClientException {
        QCloudCredentials credentials;
        try {
            credentials = credentialProvider.getCredentials();
        } catch (QCloudClientException e) {
            throw new CosXmlClientException(ClientErrorCode.INVALID_CREDENTIALS.getCode(), e.getMessage(), e);
        }
        if (!(credentials instanceof SessionQCloudCredentials)) {
            throw new CosXmlClientException(ClientErrorCode.INVALID_CREDENTIALS.getCode(), "no credentials");
        }
        return (SessionQCloudCredentials) credentials;
    }

    private void checkKeys(SessionQCloudCredentials credentials) throws CosXmlServiceException {
        // The service checks the signature itself; here the key pair is only compared with the
        // property, and no signature is computed. With the property set to id1:key1,id2:key2,
        // secret id id1 with key key9 gives SignatureDoesNotMatch, and id3 gives
        // InvalidAccessKeyId.
        String keys = System.getProperty(KEYS_PROPERTY);
        if (keys == null || keys.isEmpty()) {
            return;
        }
        boolean idKnown = false;
        for (String pair : keys.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0 && pair.substring(0, colon).trim().equals(credentials.getSecretId())) {
                idKnown = true;
                if (pair.substring(colon + 1).trim().equals(credentials.getSecretKey())) {
                    return;
                }
            }
        }
        if (idKnown) {
            throw LocalObjectStore.error(403, "SignatureDoesNotMatch", "The Signature you specified is invalid.");
        }
        throw LocalObjectStore.error(403, "InvalidAccessKeyId", "The access key Id format you provided is invalid.");
    }

    /** Runs one request on the local store (unknown request types go over HTTP) and fills its result. */
    @SuppressWarnings("unchecked")
    public <T extends CosXmlResult> T execute(CosXmlRequest request, T result, CosXmlProgressListener progress)
            throws CosXmlClientException, CosXmlServiceException {
        request.setCanceled(false);
        request.checkParameters();
        SessionQCloudCredentials credentials = credentials();
        checkKeys(credentials);
        if (request.getRegion() == null) {
            request.setRegion(config.getRegion());
        }
        // Local answers always start as 200 OK with a fresh random request id, and the delete
        // branches below change the code to 204; the SDK takes status and headers from the
        // service's reply.
        result.httpCode = 200;
        result.httpMessage = "OK";
        result.headers = new LinkedHashMap<>();
        result.headers.put("x-cos-request-id", LocalObjectStore.one(java.util.UUID.randomUUID().toString()));
        String bucket = request.getBucket();
        String region = request.getRegion();
        if (request instanceof GetServiceRequest) {
            ListAllMyBuckets list = new ListAllMyBuckets();
            list.owner = new ListAllMyBuckets.Owner();
            list.owner.id = LocalObjectStore.ownerId();
            list.owner.disPlayName = LocalObjectStore.ownerId();
            for (LocalObjectStore.BucketRecord record : store.listBuckets()) {
                ListAllMyBuckets.Bucket item = new ListAllMyBuckets.Bucket();
                item.name = record.name;
                item.location = record.region;
                item.createDate = LocalObjectStore.isoDate(record.created);
                list.buckets.add(item);
            }
            ((GetServiceResult) result).listAllMyBuckets = list;
        } else if (request instanceof HeadBucketRequest) {
            LocalObjectStore.BucketRecord record = store.bucket(bucket);
            result.headers.put("x-cos-bucket-region", LocalObjectStore.one(record.region));
            if (record.maz) {
                result.headers.put("x-cos-bucket-az-type", LocalObjectStore.one("MAZ"));
            }
        } else if (request instanceof PutBucketRequest) {
            PutBucketRequest put = (PutBucketRequest) request;
            store.createBucket(bucket, region, put.getXCOSACL(), put.isMAZ());
        } else if (request instanceof DeleteBucketRequest) {
            store.deleteBucket(bucket);
            result.httpCode = 204;
        } else if (request instanceof GetBucketRequest) {
            GetBucketRequest get = (GetBucketRequest) request;
            ((GetBucketResult) result).listBucket = store.list(bucket, get.getPrefix(), get.getDelimiter(), get.getMarker(),
                    (int) Math.min(get.getMaxKeys(), 1000), "url".equalsIgnoreCase(get.getEncodingType()));
        } else if (request instanceof GetBucketObjectVersionsRequest) {
            GetBucketObjectVersionsRequest get = (GetBucketObjectVersionsRequest) request;
            ((GetBucketObjectVersionsResult) result).listVersionResult = store.listVersions(bucket, get.getPrefix(), get.getDelimiter(),
                    get.getKeyMarker(), get.getVersionIdMarker(), Math.min(get.getMaxKeys(), 1000), "url".equalsIgnoreCase(get.getEncodingType()));
        } else if (request instanceof GetBucketACLRequest) {
            ((GetBucketACLResult) result).accessControlPolicy = store.getAcl(bucket, null, result.headers);
        } else if (request instanceof GetObjectACLRequest) {
            ((GetObjectACLResult) result).accessControlPolicy = store.getAcl(bucket, ((GetObjectACLRequest) request).getCosPath(), result.headers);
        } else if (request instanceof AclRequest) {
            AclRequest put = (AclRequest) request;
            List<LocalObjectStore.Grant> grants = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : put.getRequestHeaders().entrySet()) {
                if (entry.getKey().toLowerCase(Locale.ROOT).startsWith("x-cos-grant-")) {
                    for (String value : entry.getValue()) {
                        grants.addAll(LocalObjectStore.parseGrantHeader(entry.getKey(), value));
                    }
                }
            }
            AccessControlPolicy policy = put.getAccessControlPolicy();
            String acl = firstHeader(put, "x-cos-acl");
            if (policy != null && policy.accessControlList != null && policy.accessControlList.grants != null) {
                for (AccessControlPolicy.Grant grant : policy.accessControlList.grants) {
                    if (grant.grantee != null) {
                        grants.add(new LocalObjectStore.Grant(grant.grantee.id, grant.grantee.uri, grant.permission));
                    }
                }
                if (acl == null) {
                    acl = "private";
                }
            }
            store.putAcl(bucket, put.getCosPath(), acl, grants);
        } else if (request instanceof GetBucketAccelerateRequest) {
            AccelerateConfiguration configuration = new AccelerateConfiguration();
            String status = store.bucket(bucket).accelerate;
            configuration.status = status == null ? "Suspended" : status;
            configuration.type = "COS";
            ((GetBucketAccelerateResult) result).accelerateConfiguration = configuration;
        } else if (request instanceof PutBucketAccelerateRequest) {
            LocalObjectStore.BucketRecord record = store.bucket(bucket);
            record.accelerate = ((PutBucketAccelerateRequest) request).isEnable() ? "Enabled" : "Suspended";
            store.saveBucket(record);
        } else if (request instanceof GetBucketDomainRequest) {
            DomainConfiguration configuration = new DomainConfiguration();
            for (String name : store.bucket(bucket).domains) {
                DomainConfiguration.DomainRule rule = new DomainConfiguration.DomainRule();
                rule.name = name;
                rule.status = "ENABLED";
                rule.type = "REST";
                configuration.domainRules.add(rule);
            }
            ((GetBucketDomainResult) result).domainConfiguration = configuration;
        } else if (request instanceof GetBucketVersioningRequest) {
            VersioningConfiguration configuration = new VersioningConfiguration();
            configuration.status = store.bucket(bucket).versioning;
            ((GetBucketVersioningResult) result).versioningConfiguration = configuration;
        } else if (request instanceof PutBucketVersioningRequest) {
            LocalObjectStore.BucketRecord record = store.bucket(bucket);
            record.versioning = ((PutBucketVersioningRequest) request).isEnableVersion() ? "Enabled" : "Suspended";
            store.saveBucket(record);
        } else if (request instanceof GetBucketIntelligentTieringRequest) {
            LocalObjectStore.BucketRecord record = store.bucket(bucket);
            ((GetBucketIntelligentTieringResult) result).setConfiguration(new IntelligentTieringConfiguration(
                    record.tieringStatus == null ? "Suspended" : record.tieringStatus, record.tieringDays <= 0 ? 30 : record.tieringDays));
        } else if (request instanceof PutBucketIntelligentTieringRequest) {
            LocalObjectStore.BucketRecord record = store.bucket(bucket);
            IntelligentTieringConfiguration configuration = ((PutBucketIntelligentTieringRequest) request).getConfiguration();
            record.tieringStatus = configuration == null ? "Suspended" : configuration.status;
            record.tieringDays = configuration == null || configuration.transition == null ? 30 : configuration.transition.days;
            store.saveBucket(record);
        } else if (request instanceof ListMultiUploadsRequest) {
            // Multipart uploads are never kept here, so after the bucket check the list is always
            // empty, unlike the service, which lists uploads in progress.
            store.bucket(bucket);
            ListMultipartUploads uploads = new ListMultipartUploads();
            uploads.bucket = bucket;
            ((ListMultiUploadsResult) result).listMultipartUploads = uploads;
        } else if (request instanceof AbortMultiUploadRequest) {
            // Only the bucket is checked and 204 returned; no upload is looked up, so an unknown
            // upload id does not fail as it would at the service.
            store.bucket(bucket);
            result.httpCode = 204;
        } else if (request instanceof HeadObjectRequest) {
            HeadObjectRequest head = (HeadObjectRequest) request;
            result.headers.putAll(store.head(bucket, head.getCosPath(), head.getVersionId()).responseHeaders());
        } else if (request instanceof GetObjectRequest) {
            GetObjectRequest get = (GetObjectRequest) request;
            LocalObjectStore.ObjectRecord record = store.head(bucket, get.getCosPath(), get.getVersionId());
            File data = store.dataOf(bucket, record);
            // The whole object is always written; a byte range set on the request is not applied
            // here, unlike the SDK.
            File target = new File(get.getDownloadPath());
            target.getParentFile().mkdirs();
            try (InputStream in = data == null ? new java.io.ByteArrayInputStream(new byte[0]) : new FileInputStream(data)) {
                copy(request, in, target, record.size, progress);
            } catch (IOException e) {
                throw new CosXmlClientException(ClientErrorCode.IO_ERROR.getCode(), e);
            }
            result.headers.putAll(record.responseHeaders());
        } else if (request instanceof PutObjectRequest) {
            PutObjectRequest put = (PutObjectRequest) request;
            File staged = store.newStagingFile();
            try (InputStream in = open(put)) {
                copy(request, in, staged, length(put), progress);
            } catch (IOException e) {
                staged.delete();
                throw new CosXmlClientException(ClientErrorCode.IO_ERROR.getCode(), e);
            }
            LocalObjectStore.ObjectRecord record = store.put(bucket, put.getCosPath(), staged, withCommonHeaders(put.getRequestHeaders()));
            result.headers.put("ETag", LocalObjectStore.one("\"" + record.etag + "\""));
            if (!"null".equals(record.versionId)) {
                result.headers.put("x-cos-version-id", LocalObjectStore.one(record.versionId));
            }
            if (result instanceof PutObjectResult) {
                ((PutObjectResult) result).eTag = "\"" + record.etag + "\"";
            }
            result.accessUrl = config.getProtocol() + "://" + config.getRequestHost(region, bucket, false) + "/" + put.getCosPath();
        } else if (request instanceof CopyObjectRequest) {
            CopyObjectRequest copy = (CopyObjectRequest) request;
            CopyObjectRequest.CopySourceStruct source = copy.getCopySource();
            LocalObjectStore.ObjectRecord record = store.copy(source.bucket, source.cosPath, source.versionId, bucket, copy.getCosPath(),
                    copy.getCopyMetaDataDirective() == com.tencent.cos.xml.common.MetaDataDirective.REPLACED, copy.getRequestHeaders());
            if (!"null".equals(record.versionId)) {
                result.headers.put("x-cos-version-id", LocalObjectStore.one(record.versionId));
            }
            ((CopyObjectResult) result).eTag = "\"" + record.etag + "\"";
            ((CopyObjectResult) result).lastModified = LocalObjectStore.isoDate(record.lastModified);
        } else if (request instanceof DeleteObjectRequest) {
            DeleteObjectRequest delete = (DeleteObjectRequest) request;
            LocalObjectStore.Deleted outcome = store.delete(bucket, delete.getCosPath(), delete.getVersionId());
            if (outcome.versionId != null) {
                result.headers.put("x-cos-version-id", LocalObjectStore.one(outcome.versionId));
            }
            if (outcome.deleteMarker) {
                result.headers.put("x-cos-delete-marker", LocalObjectStore.one("true"));
            }
            result.httpCode = 204;
        } else if (request instanceof DeleteMultiObjectRequest) {
            store.bucket(bucket);
            DeleteResult deleteResult = new DeleteResult();
            for (String[] object : ((DeleteMultiObjectRequest) request).getObjects()) {
                try {
                    LocalObjectStore.Deleted outcome = store.delete(bucket, object[0], object[1]);
                    DeleteResult.Deleted deleted = new DeleteResult.Deleted();
                    deleted.key = object[0];
                    deleted.versionId = object[1];
                    deleted.deleteMarker = outcome.deleteMarker;
                    deleted.deleteMarkerVersionId = outcome.deleteMarker ? outcome.versionId : null;
                    deleteResult.deletedList.add(deleted);
                } catch (CosXmlServiceException e) {
                    DeleteResult.Error error = new DeleteResult.Error();
                    error.key = object[0];
                    error.versionId = object[1];
                    error.code = e.getErrorCode();
                    error.message = e.getErrorMessage();
                    deleteResult.errorList.add(error);
                }
            }
            ((DeleteMultiObjectResult) result).deleteResult = deleteResult;
        } else if (request instanceof PutObjectTaggingRequest) {
            PutObjectTaggingRequest put = (PutObjectTaggingRequest) request;
            store.putTags(bucket, put.getCosPath(), put.getTags());
        } else if (request instanceof GetObjectTaggingRequest) {
            GetObjectTaggingRequest get = (GetObjectTaggingRequest) request;
            Tagging tagging = new Tagging();
            for (Map.Entry<String, String> tag : store.getTags(bucket, get.getCosPath(), get.getVersionId()).entrySet()) {
                tagging.tagSet.tag.add(new Tagging.Tag(tag.getKey(), tag.getValue()));
            }
            ((GetObjectTaggingResult) result).tagging = tagging;
        } else if (request instanceof PreviewDocumentRequest) {
            PreviewDocumentRequest preview = (PreviewDocumentRequest) request;
            LocalObjectStore.ObjectRecord record = store.head(bucket, preview.getCosPath(), preview.getVersionId());
            File data = store.dataOf(bucket, record);
            File target = new File(preview.getDownloadPath());
            target.getParentFile().mkdirs();
            try (InputStream in = data == null ? new java.io.ByteArrayInputStream(new byte[0]) : new FileInputStream(data)) {
                copy(request, in, target, record.size, progress);
            } catch (IOException e) {
                throw new CosXmlClientException(ClientErrorCode.IO_ERROR.getCode(), e);
            }
            // The stored file is copied as it is and reported as one page, unlike the document
            // service, which renders the requested page into an image.
            result.headers.put("X-Total-Page", LocalObjectStore.one("1"));
            CosXmlResult done = new com.tencent.cos.xml.model.ci.PreviewDocumentResult(target.getAbsolutePath(), 1);
            done.httpCode = result.httpCode;
            done.headers = result.headers;
            return (T) done;
        } else if (request instanceof PreviewDocumentInHtmlLinkRequest) {
            PreviewDocumentInHtmlLinkRequest preview = (PreviewDocumentInHtmlLinkRequest) request;
            store.head(bucket, preview.getCosPath(), preview.getVersionId());
            // The link is a presigned URL to the object carrying preview parameters, built here
            // instead of being returned by the document service.
            PresignedUrlRequest link = new PresignedUrlRequest(bucket, preview.getCosPath());
            link.setRegion(region);
            Map<String, String> query = new LinkedHashMap<>();
            query.put("ci-process", "doc-preview");
            query.put("dstType", "html");
            link.setQueryParameters(query);
            CosXmlResult done = new com.tencent.cos.xml.model.ci.PreviewDocumentInHtmlLinkResult(getPresignedURL(link));
            done.httpCode = result.httpCode;
            done.headers = result.headers;
            return (T) done;
        } else if (request instanceof FormatConversionRequest) {
            FormatConversionRequest conversion = (FormatConversionRequest) request;
            String key = conversion.getCosPath();
            // No conversion happens: the object is copied within the bucket under fileId in the
            // key's folder, so key docs/a.docx with fileId b.pdf gives docs/b.pdf holding the docx
            // bytes.
            String target = (key.contains("/") ? key.substring(0, key.lastIndexOf('/') + 1) : "") + conversion.fileId;
            store.copy(bucket, key, null, bucket, target, false, null);
            if (result instanceof FormatConversionResult) {
                ((FormatConversionResult) result).targetKey = target;
            }
        } else if (request instanceof DescribeDocProcessBucketsRequest) {
            DescribeDocProcessBucketsRequest describe = (DescribeDocProcessBucketsRequest) request;
            List<DescribeDocProcessBuckets.DocBucket> matches = new ArrayList<>();
            for (LocalObjectStore.BucketRecord record : store.listBuckets()) {
                if (record.docPreview && listed(describe.getRegions(), record.region) && listed(describe.getBucketNames(), record.name)) {
                    DescribeDocProcessBuckets.DocBucket item = new DescribeDocProcessBuckets.DocBucket();
                    item.Name = record.name;
                    item.Region = record.region;
                    item.CreateTime = LocalObjectStore.isoDate(record.docPreviewSince);
                    matches.add(item);
                }
            }
            DescribeDocProcessBuckets buckets = new DescribeDocProcessBuckets();
            buckets.TotalCount = matches.size();
            buckets.PageNumber = describe.getPageNumber();
            buckets.PageSize = describe.getPageSize();
            // Pages are cut here from the matches: page 2 of size 10 over 15 matches takes items
            // 10 to 14, a page past the end comes back empty, and page 0 or below reads from the
            // start.
            int from = Math.max(0, (describe.getPageNumber() - 1) * describe.getPageSize());
            buckets.docBucketList.addAll(matches.subList(Math.min(from, matches.size()), Math.min(from + describe.getPageSize(), matches.size())));
            ((DescribeDocProcessBucketsResult) result).describeDocProcessBuckets = buckets;
        } else if (request instanceof PutBucketDPStateRequest) {
            LocalObjectStore.BucketRecord record = store.bucket(bucket);
            record.docPreview = true;
            record.docPreviewSince = System.currentTimeMillis();
            store.saveBucket(record);
            BucketDocumentPreviewState state = new BucketDocumentPreviewState();
            state.Name = record.name;
            state.Region = record.region;
            state.CreateTime = LocalObjectStore.isoDate(record.docPreviewSince);
            ((PutBucketDPStateResult) result).setDocumentPreviewState(state);
        } else if (request instanceof DeleteBucketDPStateRequest) {
            LocalObjectStore.BucketRecord record = store.bucket(bucket);
            record.docPreview = false;
            store.saveBucket(record);
        } else {
            return sendHttp(request, result, credentials);
        }
        return result;
    }

    private static boolean listed(String commaList, String value) {
        if (commaList == null || commaList.isEmpty()) {
            return true;
        }
        for (String item : commaList.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String firstHeader(CosXmlRequest request, String name) {
        for (Map.Entry<String, List<String>> entry : request.getRequestHeaders().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    private Map<String, List<String>> withCommonHeaders(Map<String, List<String>> headers) {
        Map<String, List<String>> all = new LinkedHashMap<>(config.getCommonHeaders());
        all.putAll(headers);
        return all;
    }

    private InputStream open(PutObjectRequest put) throws IOException {
        if (put.getData() != null) {
            return new java.io.ByteArrayInputStream(put.getData());
        }
        if (put.getSrcPath() != null) {
            File file = new File(put.getSrcPath());
            if (!file.isFile()) {
                throw new IOException("srcPath is is invalid: " + put.getSrcPath());
            }
            return new FileInputStream(file);
        }
        if (put.getUri() != null) {
            Uri uri = put.getUri();
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            return in;
        }
        if (put.getUrl() != null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(QCloudHttpClient.hostMapping()).build();
            Response response = client.newCall(new Request.Builder().url(put.getUrl()).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                throw new IOException("download of " + put.getUrl() + " failed: " + response.code());
            }
            return response.body().byteStream();
        }
        return new java.io.ByteArrayInputStream(new byte[0]);
    }

    private long length(PutObjectRequest put) {
        if (put.getData() != null) {
            return put.getData().length;
        }
        if (put.getSrcPath() != null) {
            return new File(put.getSrcPath()).length();
        }
        if (put.getUri() != null) {
            return com.tencent.qcloud.core.util.QCloudUtils.getUriContentLength(put.getUri(), context.getContentResolver());
        }
        if (put.getUrlUploadPolicy() != null) {
            return put.getUrlUploadPolicy().getFileLength();
        }
        return -1;
    }

    /** Copies with progress reports; stops with a CANCELED client error once the request is canceled. */
    private static void copy(CosXmlRequest request, InputStream in, File target, long total, CosXmlProgressListener progress)
            throws IOException, CosXmlClientException {
        long done = 0;
        long reported = -1;
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (request.isCanceled()) {
                    throw new CosXmlClientException(ClientErrorCode.USER_CANCELLED.getCode(), new IOException("CANCELED"));
                }
                out.write(buffer, 0, n);
                done += n;
                // Progress counts bytes copied on the device, not bytes on the network as in the
                // SDK, and is sent every 256 KiB and once at the end: a 600 KiB copy in 64 KiB
                // reads reports 256, 512 and 600 KiB. An unknown length of -1 is reported as equal
                // to the bytes done.
                if (progress != null && done - reported >= 262144) {
                    progress.onProgress(done, Math.max(total, done));
                    reported = done;
                }
            }
        } catch (CosXmlClientException e) {
            target.delete();
            throw e;
        }
        if (progress != null && done != reported) {
            progress.onProgress(done, Math.max(total, done));
        }
    }

    /** Sends a request type the store does not know over HTTP (hosts mapped by cos.stub.hosts), signed in the Authorization header. */
    private <T extends CosXmlResult> T sendHttp(CosXmlRequest request, T result, SessionQCloudCredentials credentials)
            throws CosXmlClientException, CosXmlServiceException {
        String path = request.getPath(config);
        QCloudHttpRequest.Builder<T> builder = new QCloudHttpRequest.Builder<T>()
                .method(request.getMethod())
                .scheme(config.getProtocol())
                .host(request.getHost(config, config.isDebuggable()))
                .path(path)
                .query(request.getQueryString())
                .userAgent(config.getUserAgent())
                .addHeaders(config.getCommonHeaders())
                .addHeaders(request.getRequestHeaders())
                .addHeader("Authorization", authorization(credentials.getSecretId(), credentials.getSecretKey(),
                        credentials.getStartTime(), credentials.getExpiredTime(), request.getMethod(), path, request.getQueryString()))
                .converter(new ResponseBodyConverter<T>() {
                    @Override
                    public T convert(HttpResponse<T> response) throws QCloudClientException, QCloudServiceException {
                        result.parseResponseBody(response);
                        return result;
                    }
                });
        if (credentials.getToken() != null) {
            builder.addHeader("x-cos-security-token", credentials.getToken());
        }
        if (request.getRequestBody() != null) {
            builder.body(request.getRequestBody());
        }
        try {
            return QCloudHttpClient.getDefault().resolveRequest(builder.build(), credentialProvider).executeNow().content();
        } catch (CosXmlClientException | CosXmlServiceException e) {
            throw e;
        } catch (QCloudServiceException e) {
            CosXmlServiceException error = new CosXmlServiceException(e.getStatusCode(), e.getErrorCode(), e.getErrorCode(), e.getErrorMessage());
            throw error;
        } catch (QCloudClientException e) {
            throw new CosXmlClientException(ClientErrorCode.IO_ERROR.getCode(), e.getCause() != null ? e.getCause() : e);
        }
    }
}
