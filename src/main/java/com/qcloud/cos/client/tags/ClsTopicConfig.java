/*
 * Gson-mapped holder for three string settings read from the JSON keys cosbrowser_app,
 * cosbrowser_topic and cls_upload.
 */
package com.qcloud.cos.client.tags;

import com.google.gson.annotations.SerializedName;

public class ClsTopicConfig {

    @SerializedName("cosbrowser_app")
    public String app;

    @SerializedName("cosbrowser_topic")
    public String topic;

    @SerializedName("cls_upload")
    public String clsUpload;
}
