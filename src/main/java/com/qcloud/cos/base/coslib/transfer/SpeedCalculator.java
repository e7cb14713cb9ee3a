package com.qcloud.cos.base.coslib.transfer;

import com.qcloud.cos.base.ui.log.LogHelper;

/**
 * 用于传输进度中开始对应的计算文件下载速度
 */
public class SpeedCalculator {
    private long lastTimeMillis = 0;
    private long lastBytes = 0;
    private long speed = 0;
    private boolean firstSample = true;

    /**
     * Returns bytes per second. The value is refreshed after 100 ms for the first sample, then at
     * most every 500 ms, or whenever forceUpdate is set. In between, the last value is returned.
     */
    public long calculate(long curSize, boolean forceUpdate) {
        boolean isFirstCall = (lastTimeMillis == 0);
        long curTimeMillis = System.currentTimeMillis();
        // The first call only records a baseline and reports 0.
        if (isFirstCall) {
            lastTimeMillis = curTimeMillis;
            lastBytes = curSize;
            speed = 0;
        } else if ((firstSample && curTimeMillis - lastTimeMillis > 100) // reduce first sample time to 100ms
                || curTimeMillis - lastTimeMillis > 500
                || forceUpdate) {
            firstSample = false;
            // Equal timestamps are skipped to avoid dividing by zero. For example, 50,000 bytes
            // over 250 ms gives 200,000 bytes/s.
            if (curTimeMillis != lastTimeMillis) {
                // time passed since the last calculation affected by `firstSample`
                // so you can get fast feedback, but the real activity last 500ms
                speed = ((curSize - lastBytes) * 1000) / (curTimeMillis - lastTimeMillis);
            }
            lastTimeMillis = curTimeMillis;
            lastBytes = curSize;
        }
        LogHelper.info(this, "speed is " + speed);
        // A shrinking size gives a negative rate, which is reported as 0.
        if(speed < 0) {
            speed = 0;
        }
        return speed;
    }
}
