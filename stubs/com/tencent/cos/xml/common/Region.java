// Stand-in for the object-storage SDK's region names (stubs/, see README).
package com.tencent.cos.xml.common;

/**
 * Only three of the SDK's regions.
 */
public enum Region {
    AP_Beijing("ap-beijing"),
    AP_Guangzhou("ap-guangzhou"),
    AP_Shanghai("ap-shanghai");

    private final String region;

    Region(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
