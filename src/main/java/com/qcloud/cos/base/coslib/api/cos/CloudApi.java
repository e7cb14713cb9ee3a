package com.qcloud.cos.base.coslib.api.cos;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.ui.value.ValueFactory;

import java.util.List;

/**
 * Unzip requests. The second overload adds includeZippedFileName; otherwise both take the same
 * bucket, region, source paths and target directories.
 */
public interface CloudApi {
    /**
     * scf 解压
     *
     * @param bucketName            桶名称
     * @param region                地域
     * @param sourceFiles           压缩文件的路径
     * @param targetDirs            解压文件的存放路径
     * @return {@link InvokeScfResult.UnzipResponse} 返回解压结果
     */
    LiveData<ValueFactory<InvokeScfResult.UnzipResponse>> unzip(String bucketName, String region, List<String> sourceFiles, List<String> targetDirs);

    /**
     * scf 解压
     *
     * @param bucketName            桶名称
     * @param region                地域
     * @param sourceFiles           压缩文件的路径
     * @param targetDirs            解压文件的存放路径
     * @return {@link InvokeScfResult.UnzipResponse} 返回解压结果
     */
    LiveData<ValueFactory<InvokeScfResult.UnzipResponse>> unzip(String bucketName, String region, List<String> sourceFiles, List<String> targetDirs, List<String> includeZippedFileName);
}
