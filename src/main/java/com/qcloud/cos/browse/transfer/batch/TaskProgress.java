/*
 * Counts total, succeeded and failed tasks of a batch and derives its completion state and a
 * fraction from them. The fields are package-private, so BatchTaskManager changes them directly.
 */
package com.qcloud.cos.browse.transfer.batch;

public class TaskProgress {

    int total;
    int succeeded;
    int failed;

    TaskProgress(int total, int succeeded, int failed) {
        this.total = total;
        this.succeeded = succeeded;
        this.failed = failed;
    }

    TaskProgress() {
        this(0, 0, 0);
    }

    void reset() {
        total = 0;
        succeeded = 0;
        failed = 0;
    }

    TaskProgress copy() {
        return new TaskProgress(total, succeeded, failed);
    }

    public int getFailureCount() {
        return failed;
    }

    public boolean isEmpty() {
        return total == 0;
    }

    /**
     * Also true for a fresh 0/0/0 tally.
     */
    public boolean isFinished() {
        return total == succeeded + failed;
    }

    public boolean isAllSucceeded() {
        return total == succeeded;
    }

    /**
     * Done over total, kept in 0..1: 3 succeeded plus 1 failed of 8 gives 0.5; a total of zero or
     * below gives 0, and done at or above total gives 1.
     */
    public float getProgress() {
        int done = succeeded + failed;

        if (total <= 0) {
            return 0.0F;
        }

        if (total <= done) {
            return 1.0F;
        }

        return 1.0F * done / total;
    }

}
