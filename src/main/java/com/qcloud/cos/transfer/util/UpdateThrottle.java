/*
 * Throttles progress updates. allowUpdate lets a report through once the interval has passed, when
 * the state changes, or when the transfer completes, and it records the time and state of each
 * report it allows.
 */
package com.qcloud.cos.transfer.util;

import com.tencent.qcloud.core.logger.QCloudLogger;

import java.util.Locale;

public class UpdateThrottle {

    private long lastUpdateTime;
    private long intervalMillis;
    private int  lastState;

    /**
     *
     * @param totalSize 本次任务总长度
     * @param intervalMillis 间隔更新时间
     */
    public UpdateThrottle(long totalSize,long intervalMillis){
        this.intervalMillis = intervalMillis;
        this.lastUpdateTime = System.currentTimeMillis();
        this.lastState = -2;
    }
    public UpdateThrottle(long intervalMillis){
        this(-1,intervalMillis);
    }

    /**
     * 传进来的size用来判断size不对的情况
     * @param size
     * @param transferred
     * @param state
     * @return
     */
    public boolean allowUpdate(long size,long transferred,int state){
        // A negative size is logged and always allowed, without changing the stored time or state.
        if(size < 0){
            QCloudLogger.e("TransferUpdateLimiter",String.format(Locale.ENGLISH,
                    "error size = %d, please set proper size first!!",size));
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // Example with a 500 ms interval and the last report at 1000: a call at 1200 with 50 of
        // 100 bytes and the same state returns false. A new state, or 100 of 100 bytes, returns
        // true and resets the stored time to 1200.
        if(currentTime < lastUpdateTime + intervalMillis){
            if(transferred < size && lastState == state){
                return false;
            }
        }
        lastUpdateTime = currentTime;
        lastState = state;
        return true;
    }

}
