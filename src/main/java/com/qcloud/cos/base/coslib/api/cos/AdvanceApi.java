/*
 * Declares a single observable query for bucket details, delivered as LiveData holding a
 * ValueFactory.
 */
package com.qcloud.cos.base.coslib.api.cos;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.api.COSBucketDetail;
import com.qcloud.cos.base.ui.value.ValueFactory;

public interface AdvanceApi {
    /**
     * 获取桶的详细信息
     *
     * @return {@link COSBucketDetail} 桶的详细信息
     */
    LiveData<ValueFactory<COSBucketDetail>> getBucketDetail();
}
