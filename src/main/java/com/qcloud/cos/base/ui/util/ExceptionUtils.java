/*
 * Sorts throwables for catch blocks that handle broad failures but must let fatal runtime errors
 * through.
 */
package com.qcloud.cos.base.ui.util;

public class ExceptionUtils {

    /**
     * Errors the process cannot recover from (out of memory, stack overflow, broken class linkage,
     * thread death) must be rethrown rather than handled.
     */
    public static boolean shouldRethrow(Throwable throwable) {
        // VirtualMachineError covers OutOfMemoryError and StackOverflowError, and LinkageError
        // covers errors such as NoClassDefFoundError.
        return throwable instanceof VirtualMachineError
                || throwable instanceof ThreadDeath
                || throwable instanceof LinkageError;
    }
}
