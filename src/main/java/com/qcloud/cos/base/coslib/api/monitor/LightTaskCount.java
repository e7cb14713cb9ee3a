/*
 * Plain counters for total, successful and failed tasks, all starting at zero.
 */
package com.qcloud.cos.base.coslib.api.monitor;

public class LightTaskCount {
    public int total;
    public int success;
    public int failed;
}
