/*
 * Lists the states of a task, each with a fixed integer code that fromCode turns back into the
 * state for storage. Instance checks split the states into runnable and inactive groups, and
 * static helpers give a drawable id for started states and a localized label for every state from
 * the application's resources.
 */
package com.qcloud.cos.base.coslib.backup.other;

import android.content.res.Resources;

import com.qcloud.cos.base.ui.CosApplication;

import com.qcloud.cos.base.ui.R;

public enum TaskState {
    /**
     * 队列中的任务
     */
    WAITING(0),

    /**
     * 准备中
     */
    PREPARE(1),

    /**
     * 正在传输
     */
    IN_PROGRESS(2),

    /**
     * 达到约束条件
     */
    CONSTRAINT(3),

    /**
     * 暂停中
     */
    PAUSE(4),

    /**
     * 完成
     */
    COMPLETE(5),

    /**
     * 失败
     */
    FAILED(6),

    /**
     * 任务被关闭
     */
    CLOSE(7);

    TaskState(int code) {
        this.code = code;
    }

    /**
     * Codes are set explicitly rather than taken from the ordinal; here they run 0 to 7 in
     * declaration order.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public boolean isRunnable() {
        // Every state except PAUSE and CLOSE counts as runnable, including COMPLETE and FAILED.
        return (this != TaskState.PAUSE && this != TaskState.CLOSE);
    }

    public static TaskState fromCode(int code) {
        switch (code) {
            case 0:
                return TaskState.WAITING;
            case 1:
                return TaskState.PREPARE;
            case 2:
                return TaskState.IN_PROGRESS;
            case 3:
                return TaskState.CONSTRAINT;
            case 4:
                return TaskState.PAUSE;
            case 5:
                return TaskState.COMPLETE;
            case 6:
                return TaskState.FAILED;
            case 7:
                return TaskState.CLOSE;
            default:
                // Codes outside 0..7 fall back to CLOSE, so an unknown stored value reads as a
                // closed task.
                return TaskState.CLOSE;
        }
    }

    public static boolean isStarted(TaskState state) {
        // Only these three states count as started; WAITING, PREPARE, CONSTRAINT, COMPLETE and
        // CLOSE do not.
        return state == IN_PROGRESS || state == PAUSE || state == FAILED;
    }

    public static int getProgressCode(TaskState taskState) {
        if (!isStarted(taskState)) {
            // -1 marks a state that has no progress icon.
            return -1;
        }
        switch (taskState) {
            case IN_PROGRESS:
                return R.drawable.backup_state_in_progress;
            case PAUSE:
                return R.drawable.backup_state_paused;
            case FAILED:
                return R.drawable.backup_state_failed;
            default:
                return -1;
        }
    }

    public static String getLabel(TaskState taskState) {
        // Labels come from CosApplication's default resources, so that instance must be available
        // when this is called.
        Resources resources = CosApplication.getInstance().getDefaultResources();
        switch (taskState) {
            case IN_PROGRESS:
                return resources.getString(R.string.task_state_in_progress);
            case PAUSE:
                return resources.getString(R.string.task_state_paused);
            case FAILED:
                return resources.getString(R.string.task_state_failed);
            // WAITING and PREPARE both show the waiting label.
            case WAITING:
            case PREPARE:
                return resources.getString(R.string.task_state_waiting);
            case CONSTRAINT:
                return resources.getString(R.string.task_state_constraint);
            case COMPLETE:
                return resources.getString(R.string.task_state_complete);
            case CLOSE:
                return resources.getString(R.string.task_state_closed);
            default:
                return "unknown";
        }
    }

    public boolean isInactive() {
        // Every state except PREPARE and IN_PROGRESS is inactive, so WAITING and CONSTRAINT are
        // both runnable and inactive.
        return this == WAITING || this == CONSTRAINT || this == PAUSE
                || this == CLOSE || this == FAILED || this == COMPLETE;
    }
}
