/*
 * Holds the copy tasks, delete tasks and header entries waiting to be submitted again, each list
 * in insertion order.
 */
package com.qcloud.cos.browse.transfer.batch;

import java.util.LinkedList;
import java.util.List;

public class TaskQueue {

    private List<CopyTask> copyTasks;
    private List<DeleteTask> deleteTasks;
    private List<TaskHeaders> headers;


    public TaskQueue() {
        copyTasks = new LinkedList<>();
        deleteTasks = new LinkedList<>();
        headers = new LinkedList<>();
    }


    public void addCopyTask(CopyTask copyTask) {
        copyTasks.add(copyTask);
    }

    public void addDeleteTask(DeleteTask deleteTask) {
        deleteTasks.add(deleteTask);
    }

    public void clear() {
        copyTasks.clear();
        deleteTasks.clear();
        headers.clear();
    }

    /**
     * Shallow copy: new lists holding the same task objects, so clearing this queue afterwards
     * leaves the copy's contents in place.
     */
    public TaskQueue copy() {
        TaskQueue queue = new TaskQueue();
        queue.deleteTasks.addAll(deleteTasks);
        queue.copyTasks.addAll(copyTasks);
        queue.headers.addAll(headers);
        return queue;
    }

    /**
     * The getters return the live lists, so changes made through them change the queue itself.
     */
    public List<TaskHeaders> getHeaders() {
        return headers;
    }

    public List<CopyTask> getCopyTasks() {
        return copyTasks;
    }

    public List<DeleteTask> getDeleteTasks() {
        return deleteTasks;
    }

}
