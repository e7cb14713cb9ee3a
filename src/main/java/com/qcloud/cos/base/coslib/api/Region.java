/*
 * Gson model of one region entry as read from the regions JSON, with @SerializedName mapping the
 * snake_case keys to fields. Boolean keys missing from the JSON leave their field false.
 * RegionsManager indexes entries by the region field and leaves entries with hidden set out of its
 * safe label lists.
 */
package com.qcloud.cos.base.coslib.api;

import com.google.gson.annotations.SerializedName;

public class Region {

    @SerializedName("region")
    public String region;

    @SerializedName("region_v4")
    public String regionV4;

    @SerializedName("label_zh")
    public String labelZh;

    @SerializedName("label_en")
    public String labelEn;

    @SerializedName("location_zh")
    public String locationZh;

    @SerializedName("disable_maz")
    public boolean disableMaz;

    @SerializedName("disable_doc_preview")
    public boolean disableDocPreview;

    @SerializedName("hidden")
    public boolean hidden;

    @SerializedName("disable_intelligent_tiering")
    public boolean disableIntelligentTiering;

    @SerializedName("disable_deep_CAS")
    public boolean disableDeepCAS;

    @Override
    public String toString() {
        return "Region{" +
                "region='" + region + '\'' +
                ", regionV4='" + regionV4 + '\'' +
                ", labelZh='" + labelZh + '\'' +
                ", labelEn='" + labelEn + '\'' +
                ", locationZh='" + locationZh + '\'' +
                ", disableMaz=" + disableMaz +
                ", disableDocPreview=" + disableDocPreview +
                ", hidden=" + hidden +
                '}';
    }
}
