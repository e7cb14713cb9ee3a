/*
 * Reports the state of a batch operation over COS URIs as one of five status codes. It is built
 * through static factories that fill only the fields each state uses, so unused lists stay null
 * and count is -1 where nothing was counted.
 */
package com.qcloud.cos.base.coslib.api.result;

import com.qcloud.cos.base.coslib.api.COSUri;

import java.util.List;

public class BatchOperationResult {
    /**
     * These are the values stored in status, set by start, counted, completePart, complete and
     * failed respectively.
     */
    public static final int START = 0;
    public static final int COUNTED = 1;
    public static final int COMPLETE_PART = 2;
    public static final int COMPLETE = 3;
    public static final int FAILED = 4;

    public int status;

    public int count;                           //统计的结果
    public List<COSUri> successUris;
    public List<COSUri> failedUris;
    public List<String> errorMessages;          //显示错误信息
    public String errorMessage;

    public BatchOperationResult(List<COSUri> successUris,
                                List<COSUri> failedUris,
                                List<String> errorMessages,
                                int status,
                                int count,
                                String errorMessage) {
        this.count = count;
        this.successUris = successUris;
        this.failedUris = failedUris;
        this.errorMessages = errorMessages;
        this.status = status;
        this.errorMessage = errorMessage;
    }

    /**
     * The initial state has no lists, a count of -1 and an empty message.
     */
    public static BatchOperationResult start() {
        return new BatchOperationResult(null, null, null, START, -1, "");
    }

    /**
     * count is the number of URIs handled, with a null list counting as zero: 3 successes and 2
     * failures give 5, and 3 successes with null failures give 3.
     */
    public static BatchOperationResult complete(List<COSUri> successUris,
                                                List<COSUri> failedUris,
                                                List<String> errorMessages) {
        int successCount = successUris != null ? successUris.size() : 0;
        int failedCount = failedUris != null ? failedUris.size() : 0;
        return new BatchOperationResult(successUris, failedUris, errorMessages, COMPLETE, successCount + failedCount, "");
    }

    /**
     * Counts exactly as complete does and differs only in setting COMPLETE_PART.
     */
    public static BatchOperationResult completePart(List<COSUri> successUris,
                                                    List<COSUri> failedUris,
                                                    List<String> errorMessages) {
        int successCount = successUris != null ? successUris.size() : 0;
        int failedCount = failedUris != null ? failedUris.size() : 0;
        return new BatchOperationResult(successUris, failedUris, errorMessages, COMPLETE_PART, successCount + failedCount, "");
    }

    public static BatchOperationResult counted(int count) {
        return new BatchOperationResult(null, null, null, COUNTED, count, "");
    }

    /**
     * The only factory that takes an error message; count stays -1 and all lists are null.
     */
    public static BatchOperationResult failed(String errorMessage) {
        return new BatchOperationResult(null, null, null, FAILED, -1, errorMessage);
    }
}
