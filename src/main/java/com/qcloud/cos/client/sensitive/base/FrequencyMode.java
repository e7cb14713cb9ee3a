package com.qcloud.cos.client.sensitive.base;

/**
 * 频率类型：<br>
 * ONLY_ONE：只运行一次<br>
 * MULTI：多次运行<br>
 * ONLY_ONE_IN_PROCESS：单进程只运行一次<br>
 * MULTI_TIMES_IN_PROCESS：单进程多次运行<br>
 * ONLY_ONE_TIME：单次只运行一次<br>
 * MULTI_TIMES：全进程多次运行<br>
 */
public enum FrequencyMode {
    /**
     * Declaration order fixes each constant's ordinal(), so append new modes at the end.
     */
    ONLY_ONE,
    MULTI,
    ONLY_ONE_IN_PROCESS,
    MULTI_TIMES_IN_PROCESS,
    ONLY_ONE_TIME,
    MULTI_TIMES
}
