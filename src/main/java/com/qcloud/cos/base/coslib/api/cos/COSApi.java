package com.qcloud.cos.base.coslib.api.cos;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.ui.value.ValueFactory;

/**
 * Merges the object, bucket, transfer, advance and cloud interfaces. headBucket is declared
 * identically in ObjectApi and BucketApi and becomes a single method here.
 */
public interface COSApi extends ObjectApi, BucketApi, TransferApi, AdvanceApi, CloudApi {
    /**
     * 验证用户的永久密钥
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @return 验证结果
     */
    LiveData<ValueFactory<Boolean>> verifyForeverKey(String bucketName, String region);

    /**
     * 记录用户活跃度
     *
     * @param appId  appid
     * @param uin    当前用户 id
     * @param bucket 桶名称
     * @param region 地域
     * @param text   用户活跃度标记字段
     * @return 记录结果
     */
    LiveData<ValueFactory<Boolean>> recordActiveUser(String appId, String uin, String bucket, String region, String text);
}
