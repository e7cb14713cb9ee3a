/*
 * Gson model of a remote configuration response. It holds a numeric code and a data object that
 * groups update settings, a region list, two topic configs and a sensitive-info pricing value.
 * Both toString methods concatenate their fields and rely on each nested type's own toString.
 */
package com.qcloud.cos.client.tags;

import com.google.gson.annotations.SerializedName;
import com.qcloud.cos.base.coslib.api.Region;
import com.qcloud.cos.update.UpdaterServerConfiguration;

import java.util.List;

public class RemoteConfigs {

    @SerializedName("code")
    public int statusCode;

    @SerializedName("data")
    public Data data;

    @Override
    public String toString() {
        return "RemoteConfigs{" +
                "code=" + statusCode +
                ", data=" + data +
                '}';
    }

    /**
     * Payload under the JSON key data; any section missing from the JSON stays null.
     */
    public static class Data {
        @SerializedName("latest")
        public UpdaterServerConfiguration latest;

        @SerializedName("regions")
        public List<Region> regions;

        @SerializedName("cls_topics")
        public ClsTopicConfig clsTopics;

        @SerializedName("sdk_cls_topics")
        public SdkTopicConfig sdkClsTopics;

        @SerializedName("sensitive_info")
        public SensitiveInfo sensitiveInfo;

        @Override
        public String toString() {
            return "Data{" +
                    "latest=" + latest +
                    ", regions=" + regions +
                    ", clsTopics=" + clsTopics +
                    ", sdkClsTopics=" + sdkClsTopics +
                    ", sensitiveInfo=" + sensitiveInfo +
                    '}';
        }
    }

    public static class SensitiveInfo {
        /**
         * A primitive double, so a missing doc_preview_price key reads as 0.0 rather than null.
         */
        @SerializedName("doc_preview_price")
        public double docPreviewPricing;
    }
}
