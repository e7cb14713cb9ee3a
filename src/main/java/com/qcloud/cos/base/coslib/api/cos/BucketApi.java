package com.qcloud.cos.base.coslib.api.cos;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.api.COSPermissions;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourceByTagKeyResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListAccessPathResult;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringResult;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;

/**
 * Bucket operations, each returning LiveData that wraps a ValueFactory result. Most calls take a
 * bucket name and region. getResourceByTagKey and listAccessPath take neither. addAccessPath and
 * deleteAccessPath take a zoneId and bucket instead of a region. The two putBucketAcl overloads
 * differ: one sets a COSACL value, the other sets an AccessControlPolicy for a given uin.
 * headBucket has the same signature as in ObjectApi, so one implementation serves both through
 * COSApi. transitionInDays counts days. The IfNotExist variants only create the bucket or the
 * tiering setting when it is absent.
 */
public interface BucketApi {
    /**
     * 判断桶是否存在
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return 桶是否存在
     */
    LiveData<ValueFactory<Boolean>> doesBucketExist(String bucketName, String region);

    /**
     * 创建桶
     *
     * @param bucketName         桶名称
     * @param region             地域
     * @param acl                桶的权限
     * @param enableMultiVersion 是否开启多版本
     * @return 是否创建成功
     */
    LiveData<ValueFactory<Boolean>> createBucket(String bucketName, String region, COSACL acl, boolean enableMultiVersion);

    /**
     * 如果桶不存在, 则创建桶
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return 桶是否存在
     */
    LiveData<ValueFactory<Boolean>> createBucketIfNotExist(String bucketName, String region);

    /**
     * 获取桶的域名
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return {@link GetBucketDomainResult} 桶的域名
     */
    LiveData<ValueFactory<GetBucketDomainResult>> getBucketDomains(String bucketName, String region);

    /**
     * 设置 acl
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param acl        桶的权限
     * @return 设置是否成功
     */
    LiveData<ValueFactory<Boolean>> putBucketAcl(String bucketName, String region, COSACL acl);

    /**
     * 设置 acl
     *
     * @param bucketName          桶名称
     * @param region              地域
     * @param uin                 用户 id
     * @param accessControlPolicy 桶的权限
     * @return 设置是否成功
     */
    LiveData<ValueFactory<Boolean>> putBucketAcl(String bucketName, String region, String uin, AccessControlPolicy accessControlPolicy);

    /**
     * 获取桶的现有 acl
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return {@link COSACL} 桶的现有权限
     */
    LiveData<ValueFactory<COSACL>> getBucketAcl(String bucketName, String region);

    /**
     * 获取当前用户在桶中的权限
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return cosPermission  {@link COSPermissions} 用户的读写权限
     */
    LiveData<ValueFactory<COSPermissions>> getBucketPermission(String bucketName, String region);

    /**
     * 获取桶的 cdn 域名列表
     *
     * @return {@link GetBucketCDNDomainsResult} 通过 cdn 访问桶的域名列表
     */
    LiveData<ValueFactory<GetBucketCDNDomainsResult>> getBucketCDNDomains(String bucketName, String region);

    /**
     * 开启桶的多版本控制
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param enable     true 为开启
     * @return 开启是否成功
     */
    LiveData<ValueFactory<Boolean>> openBucketVersioning(String bucketName, String region, boolean enable);

    /**
     * 获取多版本控制状态
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return 多版本控制状态
     */
    LiveData<ValueFactory<String>> getBucketVersioning(String bucketName, String region);

    /**
     * 获取桶的属性信息
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return 桶的属性信息
     */
    LiveData<ValueFactory<HeadBucketResult>> headBucket(String bucketName, String region);

    /**
     * 拉取带有指定 tagKey 的资源列表
     *
     * @param tagKey TagKey 标签键
     * @return 带有指定 tagKey 的资源列表
     */
    LiveData<ValueFactory<GetResourceByTagKeyResult>> getResourceByTagKey(String tagKey);

    /**
     * 获取已经设置过的数据加速域名
     *
     * @return 已经设置过的数据加速域名
     */
    LiveData<ValueFactory<ListAccessPathResult>> listAccessPath();

    /**
     * 添加数据加速域名
     *
     * @param zoneId 区域 id
     * @param bucket 桶名称
     * @return 添加数据加速域名结果
     */
    LiveData<ValueFactory<Boolean>> addAccessPath(String zoneId, String bucket);

    /**
     * 删除数据加速域名
     *
     * @param zoneId 区域 id
     * @param bucket 桶名称
     * @return 移除数据加速域名结果
     */
    LiveData<ValueFactory<Boolean>> deleteAccessPath(String zoneId, String bucket);

    /**
     * 判断桶是否为 MAZ 桶
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return 是否为 MAZ 桶
     */
    LiveData<ValueFactory<Boolean>> bucketIsMaz(String bucketName, String region);

    /**
     * 获取桶的智能分层配置
     *
     * @param bucketName         桶名称
     * @param region             地域
     * @return 桶的智能分层配置
     */
    LiveData<ValueFactory<GetBucketIntelligentTieringResult>> getBucketIntelligent(String bucketName, String region);

    /**
     * 新建或修改桶的智能分层
     *
     * @param bucketName         桶名称
     * @param region             地域
     * @param autoTierEnabled    是否开启智能分层
     * @param transitionInDays   转换间隔时间，单位为天
     * @return 设置智能分层是否成功
     */
    LiveData<ValueFactory<Boolean>> putBucketIntelligent(String bucketName, String region, boolean autoTierEnabled, int transitionInDays);

    /**
     * 如果桶没有智能分层则为其设置智能分层
     *
     * @param bucketName         桶名称
     * @param region             地域
     * @param autoTierEnabled    是否开启智能分层
     * @param transitionInDays   转换间隔时间，单位为天
     * @return 设置智能分层是否成功
     */
    LiveData<ValueFactory<Boolean>> putBucketIntelligentIfNotExist(String bucketName, String region, boolean autoTierEnabled, int transitionInDays);
}
