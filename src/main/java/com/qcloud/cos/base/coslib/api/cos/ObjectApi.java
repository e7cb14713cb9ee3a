package com.qcloud.cos.base.coslib.api.cos;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.api.result.PreviewObjectResult;
import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.cos.xml.model.tag.Tagging;

import java.util.List;
import java.util.Map;

/**
 * Object operations. accessUrl and accessThumbnailUrl return a String directly, so they give their
 * result without LiveData. deleteObjects returns LiveData of BatchOperationResult without a
 * ValueFactory wrapper, and takes key and versionIds arrays. All other calls return LiveData
 * wrapping a ValueFactory. headHeaderObject has overloads with and without versionId. headBucket
 * repeats BucketApi's signature, so COSApi exposes one method for both. The preSigned calls take
 * expiration as a long.
 */
public interface ObjectApi {
    /**
     * 获取物体的访问路径
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @param versionId  物体或文件夹的版本Id
     * @return 物体外链
     */
    String accessUrl(String bucketName, String region, String objectKey, String versionId);

    /**
     * 获取压缩图片的分享路径
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @param versionId  物体或文件夹的版本Id
     * @param width      想要设置的图片宽度
     * @param height     想要设置的图片高度
     * @return 压缩图的分享路径
     */
    String accessThumbnailUrl(String bucketName, String region, String objectKey, String versionId, int width, int height);

    /**
     * 获取文档预览的访问链接
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return 预览链接
     */
    LiveData<ValueFactory<String>> previewDocumentInHtmlLink(String bucketName, String region, String objectKey);

    /**
     * 格式转换
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @param dstExtName 目标后缀名
     * @return 是否成功
     */
    LiveData<ValueFactory<Boolean>> formatConversion(String bucketName, String region, String objectKey, String dstExtName);

    /**
     * 文件存在性校验
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return boolean 文件存在性校验是否成功
     */
    LiveData<ValueFactory<Boolean>> headObject(String bucketName, String region, String objectKey);

    /**
     * 获取预览文件的下载链接
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return {@link PreviewObjectResult} 预览链接及相关信息
     */
    LiveData<ValueFactory<PreviewObjectResult>> getPreviewObject(String bucketName, String region, String objectKey);

    /**
     * 获取文件的自定义 HTTP 请求头
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return 文件的自定义 HTTP 请求头
     */
    LiveData<ValueFactory<Map<String, String>>> getCustomHeaders(String bucketName, String region, String objectKey);

    /**
     * 设置或替换文件的访问权限
     *
     * @param bucketName          桶名称
     * @param region              地域
     * @param objectKey           物体或文件夹的键名
     * @param accessControlPolicy 访问控制列表
     * @return boolean 设置是否成功
     */
    LiveData<ValueFactory<Boolean>> putObjectAcl(String bucketName, String region, String objectKey, AccessControlPolicy accessControlPolicy);

    /**
     * 设置或替换文件的标签
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @param tagging   标签
     * @return boolean 设置是否成功
     */
    LiveData<ValueFactory<Boolean>> putObjectTagging(String bucketName, String region, String objectKey, Tagging tagging);

    /**
     * 获取文件的访问权限
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return {@link AccessControlPolicy} 访问控制列表
     */
    LiveData<ValueFactory<AccessControlPolicy>> getObjectPermission(String bucketName, String region, String objectKey);

    /**
     * 获取文件的标签
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return {@link Tagging} 标签
     */
    LiveData<ValueFactory<Tagging>> getObjectTagging(String bucketName, String region, String objectKey);

    /**
     * 获取文件的服务器加密值
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return 服务器加密值
     */
    LiveData<ValueFactory<String>> getObjectServerEncryption(String bucketName, String region, String objectKey);

    /**
     * 判断文件是否公开访问
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @param versionId  物体或文件夹的版本Id
     * @return 文件是否公开访问
     */
    LiveData<ValueFactory<Boolean>> isObjectPublicDownload(String bucketName, String region, String objectKey, String versionId);

    /**
     * 获取文件的 Headers 信息
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return 文件的 Headers 信息
     */
    LiveData<ValueFactory<Map<String, List<String>>>> headHeaderObject(String bucketName, String region, String objectKey);

    /**
     * 获取文件的 Headers 信息
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @param versionId  物体或文件夹的版本Id
     * @return 文件的 Headers 信息
     */
    LiveData<ValueFactory<Map<String, List<String>>>> headHeaderObject(String bucketName, String region, String objectKey, String versionId);

    /**
     * 获取桶的属性信息
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return {@link HeadBucketResult} 桶的属性信息
     */
    LiveData<ValueFactory<HeadBucketResult>> headBucket(String bucketName, String region);

    /**
     * 获取文件的元数据信息
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @return 文件的元数据信息
     */
    LiveData<ValueFactory<String>> headObjectMetaData(String bucketName, String region, String objectKey, String queryString);

    /**
     * 生成预签名文件下载链接
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @param versionId  物体或文件夹的版本Id
     * @param expiration 链接过期时间
     * @return 预签名文件下载链接
     */
    LiveData<ValueFactory<String>> preSignedDownloadUrl(String bucketName, String region, String objectKey, String versionId, long expiration);

    /**
     * 生成预签名文件分享链接
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param objectKey  物体或文件夹的键名
     * @param versionId  物体或文件夹的版本Id
     * @param expiration 链接过期时间
     * @return 预签名文件分享链接
     */
    LiveData<ValueFactory<String>> preSignedAccessUrl(String bucketName, String region, String objectKey, String versionId, long expiration);

    /**
     * 列出桶中的对象
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param marker     标记
     * @return {@link CommonPrefix} 对象列表
     */
    LiveData<ValueFactory<CommonPrefix>> listObjects(String bucketName, String region, String key, String key1, String marker);

    /**
     * 创建一个文件夹对象
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param key        物体或文件夹的键名
     * @return 创建是否成功
     */
    LiveData<ValueFactory<Boolean>> createDirectory(String bucketName, String region, String key);

    /**
     * 判断物体是否存在
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param key        物体或文件夹的键名
     * @return 物体是否存在
     */
    LiveData<ValueFactory<Boolean>> isExist(String bucketName, String region, String key);

    /**
     * 删除物体或文件夹
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param key        物体或文件夹的键名
     * @param versionId  物体或文件夹的版本Id
     * @return 删除是否成功
     */
    LiveData<ValueFactory<Boolean>> deleteObject(String bucketName, String region, String key, String versionId);

    /**
     * 批量删除物体或文件夹
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param list       物体或文件夹的键名集合
     * @return {@link BatchOperationResult} 删除结果
     */
    LiveData<BatchOperationResult> deleteObjects(String bucketName, String region, String[] list, String[] versionIds);

    /**
     * 拷贝文件或文件夹
     *
     * @param sBucketName      待复制所在的桶
     * @param sRegion          源地域
     * @param sKey             待复制文件的Key
     * @param dBucketName      复制到新的桶
     * @param dRegion          目标地域
     * @param dKey             新文件的Key
     * @param versionId        文件的版本Id
     * @param accessController 权限列表
     */
    LiveData<ValueFactory<Boolean>> copyObject(String sBucketName, String sRegion, String sKey, String dBucketName, String dRegion, String dKey, String versionId, Map<String, List<String>> accessController);

    /**
     * 列出桶里的版本文件
     *
     * @param bucketName      存储桶名称
     * @param region          地域
     * @param prefix          前缀
     * @param versionIdMarker 版本号标记
     * @return 相匹配的对象存储桶的版本信息
     */
    LiveData<ValueFactory<VersionListing>> listObjectsVersioning(String bucketName, String region, String prefix, String key, String key1, String versionIdMarker);

    /**
     * 获取文件的历史版本信息
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return 文件的历史版本信息
     */
    LiveData<ValueFactory<VersionListing>> listSingleObjectsVersioning(String bucketName, String region, String key, String prefix, String key1, String key2, String prefix1);

    /**
     * 下载对象
     *
     * @return 下载成功状态
     */
    LiveData<ValueFactory<Boolean>> getObject(String bucketName, String region, String key, String path);

}
