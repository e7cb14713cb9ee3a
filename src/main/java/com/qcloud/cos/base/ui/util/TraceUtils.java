/*
 * Logs the caller's stack at debug level by formatting the trace of a new Throwable, which is
 * never thrown.
 */
package com.qcloud.cos.base.ui.util;

import android.util.Log;

import com.qcloud.cos.base.ui.log.LogHelper;

public class TraceUtils {

    /**
     * Logs the current call stack under tag, to show who called.
     */
    public static void trace(String tag) {
        LogHelper.debug(tag, "%s", Log.getStackTraceString(new Throwable("trace")));
    }
}
