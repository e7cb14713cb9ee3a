/*
 * Declares the cloud storage operations the app calls, addressed mostly by region, bucket and a
 * prefix or key. The interface is marked deprecated. Most methods return LiveData, carrying either
 * a ValueFactory wrapper, a DownloadItem or UploadItem, or a BatchOperationResult. The sync
 * methods, isExist(region, bucket, key), listObjectsVersions, listObjectAllSimilar and
 * listAllObjects return their result directly instead. Overloads of one name differ by optional
 * extras such as a key filter, request headers, a rate limit or separate ACL grants.
 */
package com.qcloud.cos.base.coslib.api;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetFederationTokenResult;
import com.qcloud.cos.base.coslib.api.result.BatchObjectsResult;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.api.result.PreviewObjectResult;
import com.qcloud.cos.base.coslib.api.result.RenameObjectResult;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.ObjectListing;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.coslib.db.filter.Filter;
import com.qcloud.cos.base.coslib.db.objectlist.ObjectListEntity;
import com.qcloud.cos.base.coslib.db.objectlist.ObjectListItem;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.common.Range;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.bucket.GetBucketAccelerateResult;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;
import com.tencent.cos.xml.model.ci.PreviewDocumentResult;
import com.tencent.cos.xml.model.tag.ACLAccount;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;

import app.transfer.state.TransferTask;

import java.util.List;
import java.util.Map;

/**
 * 对外接口
 */
@Deprecated
public interface ApiService {

    /**
     * 访问url
     * */
    String accessUrl(String region, String bucket, String key, String style);

    /**
     * 缩略图访问地址
     * */
    String accessThumbnailUrl(String region, String bucket, String key, String style);

    /**
     * 创建目录
     * */
    LiveData<ValueFactory<Boolean>> createDirectory(String region, String bucket, String prefix, String directoryName);

    /**
     * 重命名目录、文件
     * */
    LiveData<ValueFactory<Boolean>> renameFile(String region, String bucket, String prefix, String oldName, String newName, boolean overwrite);

    /**
     * 使用 cloud api 获取 bucket 列表
     * */
    LiveData<ValueFactory<List<CosResource>>> cloudApiListBucket();

    /**
     * 使用 cloud api 获取 bucket 列表
     * */
    LiveData<ValueFactory<List<CosResource>>> cloudApiAllListBucket();

    /**
     * 列出文件夹
     * */
    LiveData<ValueFactory<ObjectListing>> listObject(String region, String bucket, String prefix, String marker);

    /**
     * Same listing as the overload above, plus a COSFilter, the one-method interface that returns
     * a boolean for each object key.
     */
    LiveData<ValueFactory<ObjectListing>> listObject(String region, String bucket, String prefix, String marker, COSFilter filter);

    /**
     * 列出文件夹，同步
     *
     * */
    ValueFactory<ObjectListing> listObjectSync(String region, String bucket, String prefix, String marker, COSFilter filter);

    /**
     * 列出文件夹版本
     */
    ObjectListEntity listObjectsVersions(String region, String bucket, String prefix, String keyMarker, String versionIdMarker, String delimiter)
            throws CosXmlClientException, CosXmlServiceException;

    /**
     * 列出文件夹所有文件
     * */
    ValueFactory<BatchObjectsResult> listObjectAllSimilar(String region, String bucket, String prefix, String suffix);

    /**
     * 列出所有对象
     */
    ValueFactory<BatchObjectsResult> listAllObjects(String region, String bucket, String prefix);

    /**
     * 列出所有对象版本
     */
    LiveData<ValueFactory<List<ObjectListItem>>> listObjectAllVersions(String region, String bucket, String prefix);

    /**
     * 创建存储桶
     * */
    LiveData<ValueFactory<Boolean>> createBucket(String region, String bucketName);

    /**
     * 使用配置创建存储桶
     * */
    LiveData<ValueFactory<Boolean>> createBucket(String region, String bucketName, COSACL cosacl, boolean create_populate);

    /**
     * 判断存储桶是否存在
     * */
    LiveData<ValueFactory<HeadBucketResult>> headBucket(String region, String bucket);

    /**
     * 删除存储桶
     * */
    LiveData<ValueFactory<Boolean>> deleteBucket(String region, String bucket);

    /**
     * 获取 bucket 版本
     * */
    LiveData<ValueFactory<String>> getBucketVersion(String region, String bucket);

    /**
     * 查询当前账号信息
     * */
    LiveData<ValueFactory<AccountInfoResult>> getAccountInfo();

    /**
     * 清空存储桶
     * */
    LiveData<ValueFactory<BatchObjectsResult>> emptyBucket(String region, String bucket);

    /**
     * 获取存储桶权限
     * */
    LiveData<ValueFactory<COSPermissions>> bucketPermission(String region, String bucket);

    /**
     * 获取文件权限
     * */
    LiveData<ValueFactory<COSPermissions>> objectPermission(String region, String bucket, String key);

    /**
     * url 下载
     * */
    LiveData<ValueFactory<String>> download(String url);

    /**
     * url 检查
     * */
    LiveData<ValueFactory<Boolean>> isExist(String url);

    /**
     * url 检查
     * */
    ValueFactory<Boolean> isExist(String region, String bucket, String key);

    /**
     * 生成文件下载的临时链接
     * */
    LiveData<ValueFactory<String>> presignedDownloadUrl(String region, String bucket, String key, String name, long second);

    /**
     * 分块下载
     * */
    LiveData<ValueFactory<String>> downloadWithRange(String url, Range range);

    /**
     * 下载对象
     * */
    LiveData<DownloadItem> downloadObject(String region, String bucket, String prefix, String key, String name, String savePath);

    /**
     * Download overload adding extra request headers and a maxRate value. Observers receive the
     * DownloadItem itself rather than a ValueFactory.
     */
    LiveData<DownloadItem> downloadObject(String region, String bucket, String prefix, String key, String name, String savePath, Map<String, String> headers, long maxRate);

    /**
     * Download overload with a maxRate value but no extra headers.
     */
    LiveData<DownloadItem> downloadObject(String region, String bucket, String prefix, String key, String name, String savePath, long maxRate);

    /**
     * 上传文件
     * */
    LiveData<UploadItem> uploadObject(String region, String bucket, String prefix, String key, String filePath, long maxRate, Map<String, String> headers);

    /**
     * Upload overload without the rate limit or headers taken by the fuller form above.
     */
    LiveData<UploadItem> uploadObject(String region, String bucket, String prefix, String key, String filePath);

    /**
     * Boolean-valued check on the object named by region, bucket, prefix and key, delivered
     * through a ValueFactory.
     */
    LiveData<ValueFactory<Boolean>> isObjectPublicDownload(String region, String bucket, String prefix, String key);

    /**
     * 文件删除
     * */
    LiveData<ValueFactory<Boolean>> deleteObject(String region, String bucket, String prefix, String key);

    /**
     * 复制对象
     * */
    LiveData<ValueFactory<Boolean>> copyObject(String region, String bucket, String prefix, String key, String targetRegion, String targetBucket, String targetPrefix, String targetKey);

    /**
     * 复制对象，同步
     */
    ValueFactory<Boolean> copyObjectSync(String region, String bucket, String prefix, String targetEtag, String key, String targetRegion, String targetBucket, String targetPrefix, String targetKey, boolean signUrl);

    /**
     * 重命名文件
     * */
    @Deprecated
    LiveData<RenameObjectResult> renameObject(String region, String bucket, String prefix, String eTag, String targetKey, boolean signUrl);

    /**
     * 获取 bucket 域
     * */
    LiveData<ValueFactory<GetBucketDomainResult>> getBucketDomains(String region, String bucket);

    /**
     * 获取 bucket 全球加速配置
     * */
    LiveData<ValueFactory<GetBucketAccelerateResult>> getBucketAccelerate(String region, String bucket);

    /**
     * 开启或关闭 bucket 版本控制
     * */
    LiveData<ValueFactory<Boolean>> openBucketVersion(String region, String bucket, boolean open);

    /**
     * 获取 bucket cdn 信息
     * */
    LiveData<ValueFactory<GetBucketCDNDomainsResult>> getBucketCDNDomains(String region, String bucket);

    /**
     * 获取 acl
     * */
    LiveData<ValueFactory<COSACL>> getBucketAcl(String region, String bucket);

    /**
     * 文件夹搜索
     * */
    LiveData<ValueFactory<ObjectListing>> searchDirectories(String region, String bucket, String prefix, String keyword);

    /**
     * 文件搜索
     * */
    LiveData<ValueFactory<ObjectListing>> searchObjects(String region, String bucket, String prefix, String keyword);

    /**
     * 文件搜索
     * */
    LiveData<ValueFactory<ObjectListing>> searchObjects(String region, String bucket, String prefix, String keyword, COSFilter filter);

    /**
     * Takes no keyword, only a COSFilter, and returns an ObjectsSearchTask object instead of
     * LiveData, so the caller keeps a task handle.
     */
    ObjectsSearchTask searchObjects(String region, String bucket, String prefix, COSFilter filter);

    /**
     * 文件版本搜索
     */
    LiveData<ValueFactory<ObjectListEntity>> searchObjectsVersions(
            String region, String bucket, String prefix,
            String keyMarker, String versionIdMarker, String keyword);

    /**
     * Version search overload that takes a delimiter and a Filter from the db filter package in
     * place of a keyword. Filter is a different type from COSFilter.
     */
    LiveData<ValueFactory<ObjectListEntity>> searchObjectsVersions(
            String region, String bucket, String prefix,
            String keyMarker, String versionIdMarker,
            String delimiter, Filter filter);

    /**
     * 批量删除
     * */
    LiveData<BatchOperationResult> deleteObjects(String region, String bucket, String prefix, List<String> keys, List<String> versionIds);

    /**
     * Prefix-only form: no key list or version ids are passed.
     */
    LiveData<BatchOperationResult> deleteObjects(String region, String bucket, String prefix);
    /**
     * Version counterpart of the prefix-only deleteObjects, with the same arguments.
     */
    LiveData<BatchOperationResult> deleteAllObjectsVersions(String region, String bucket, String prefix);

    /**
     * 获取对象预览
     * */
    LiveData<ValueFactory<PreviewObjectResult>> getPreviewObject(String region, String bucket, String key);

    /**
     * Takes a secret id and secret key pair and reports the outcome as a Boolean.
     */
    LiveData<ValueFactory<Boolean>> verifyForeverKey(String secretId, String secretKey);

    /**
     * 批量拷贝
     * */
    LiveData<BatchOperationResult> copyObjects(String region, String bucket, String prefix, String[] keys, String targetRegion, String targetBucket, String targetPrefix, String[] targetKeys, boolean alwaysReplace);

    /**
     * 设置 bucket acl
     * */
    LiveData<ValueFactory<Boolean>> putBucketAcl(String region, String bucket, COSACL cosacl);
    /**
     * Combines a canned COSACL with ACLAccount grants for read, write, read-ACP, write-ACP and
     * full control.
     */
    LiveData<ValueFactory<Boolean>> putBucketAcl(String region, String bucket, COSACL cosacl, ACLAccount readAccount, ACLAccount writeAccount, ACLAccount readAcpAccount, ACLAccount writeAcpAccount, ACLAccount fullControlAccount);
    /**
     * Takes a complete AccessControlPolicy instead of separate grant arguments.
     */
    LiveData<ValueFactory<Boolean>> putBucketAcl(String region, String bucket, AccessControlPolicy accessControlPolicy);

    /**
     * 设置文件 acl
     * */
    LiveData<ValueFactory<Boolean>> putObjectAcl(String region, String bucket, String key, COSACL cosacl, ACLAccount readAccount, ACLAccount writeAccount, ACLAccount readAcpAccount, ACLAccount writeAcpAccount, ACLAccount fullControlAccount);
    /**
     * Object counterpart of the policy-based putBucketAcl.
     */
    LiveData<ValueFactory<Boolean>> putObjectAcl(String region, String bucket, String key, AccessControlPolicy accessControlPolicy);

    /**
     * 设置 bucket 全球加速
     * */
    LiveData<ValueFactory<Boolean>> putBucketAccelerate(String region, String bucket, boolean enable);

    /**
     * 获取存储桶临时凭证
     */
    LiveData<ValueFactory<GetFederationTokenResult>> getFederationToken(String region, String bucket);

    /**
     * Tags are passed as a map from tag key to tag value.
     */
    LiveData<ValueFactory<Boolean>> putObjectTag(String region, String bucket, String key, Map<String, String> tags);
    /**
     * Returns a String through a ValueFactory rather than a typed result.
     */
    LiveData<ValueFactory<String>> headServerEncryption(String region, String bucket, String key);

    /**
     * 启动文档预览的任务
     */
    LiveData<ValueFactory<PreviewDocumentResult>> previewDocument(String region, String bucket, String object, String srcType, String dstType, int count);

    /**
     * Takes the region, bucket, uin, account prefix and app id in one call and reports a Boolean.
     */
    LiveData<ValueFactory<Boolean>> recordActiveUser(String region, String bucket, String uin, String accountPrefix, String appId);

    /**
     * Looked up by eTag and key; the result type is TransferTask from the app transfer state
     * package.
     */
    LiveData<ValueFactory<TransferTask>> getDocumentPreviewState(String eTag, String key);
    /**
     * Write counterpart of getDocumentPreviewState: takes the whole TransferTask and reports
     * success as a Boolean.
     */
    LiveData<ValueFactory<Boolean>> putDocumentPreviewState(TransferTask transferTask);
}
