/*
 * Stores a TaskState as its explicit int code; codes outside 0..7 read back as CLOSE.
 */
package com.qcloud.cos.base.coslib.db.converter;

import com.qcloud.cos.base.coslib.backup.other.TaskState;

public class TaskStateConverter {
    public TaskState toTaskState(int code) {
        return TaskState.fromCode(code);
    }

    public int toCode(TaskState taskState) { return taskState.getCode(); }
}
