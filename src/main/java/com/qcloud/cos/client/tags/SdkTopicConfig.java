/*
 * Gson-mapped holder for an SDK topic id and endpoint, read from the two cos_sdk_topic JSON keys.
 */
package com.qcloud.cos.client.tags;

import com.google.gson.annotations.SerializedName;

public class SdkTopicConfig {

    @SerializedName("cos_sdk_topic_id")
    public String sdkTopicId;

    @SerializedName("cos_sdk_topic_endpoint")
    public String sdkTopicEndpoint;
}
