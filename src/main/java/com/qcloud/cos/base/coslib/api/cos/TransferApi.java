package com.qcloud.cos.base.coslib.api.cos;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import app.network.ConnectivityGate;

import java.util.List;
import java.util.Map;

/**
 * Uploads return LiveData of UploadTaskSnapshot and downloads return LiveData of DownloadItem.
 * Neither is wrapped in ValueFactory. Each upload overload takes a snapshot argument as well as
 * returning one.
 */
public interface TransferApi {
    void setTransferConstraintsTracker(ConnectivityGate connectivityGate);

    /**
     * 上传文件
     *
     * @param putObjectRequest 请求
     * @param snapshot         监听请求，可用来实时获取上传进度
     * @return 监听请求，可用来实时获取上传进度
     */
    LiveData<UploadTaskSnapshot> uploadObject(PutObjectRequest putObjectRequest, UploadTaskSnapshot snapshot);

    /**
     * 上传文件
     *
     * @param bucketName 桶名称
     * @param region     地域
     * @param key        物体或文件夹的键名
     * @param path       文件路径
     * @param snapshot   监听请求，可用来实时获取上传进度
     * @return 监听请求，可用来实时获取上传进度
     */
    LiveData<UploadTaskSnapshot> uploadObject(String bucketName, String region, String key, String path, UploadTaskSnapshot snapshot, Map<String, List<String>> uin);

    /**
     * 下载文件
     *
     * @param cosObject COS 文件
     * @return 下载结果
     */
    LiveData<DownloadItem> downloadObject(CosObject cosObject);

    /**
     * 下载文件
     *
     * @param cosObject COS 文件
     * @return 下载结果
     */
    LiveData<DownloadItem> downloadObject(CosObject cosObject, Map<String, String> uin);
}
