/*
 * Keeps one shared tally of a batch of copy, move and delete operations and pushes a snapshot of
 * it to subscribers after each change. Callers raise the total with addTotal, then report outcomes
 * through addSuccess or through addCopyTask/addDeleteTask, which count a failure and queue the
 * task. A subscriber is an object whose public @Subscribe methods take one TaskProgress. restart
 * takes the queued failures, clears the tally and queue, and submits each task again to the object
 * repository.
 */
package com.qcloud.cos.browse.transfer.batch;

import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;

import app.cos.lib.core.BrowserEndpoint;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 批量任务的管理类
 */
public class BatchTaskManager {

    // 单例对象
    private static volatile BatchTaskManager instance;

    // 状态对象
    private TaskProgress progress;

    // 待执行的任务队列
    private TaskQueue queue;

    /**
     * Repository that runs the copy, move and delete requests, fetched from the app component
     * holder at construction.
     */
    private ObjectRepository copyService;

    private Map<Object, List<Method>> subscribers;


    private BatchTaskManager() {
        progress = new TaskProgress();
        queue = new TaskQueue();
        subscribers = new ConcurrentHashMap<>();
        copyService = AppComponentHolder.get().getObjectRepository();
    }

    private boolean checkSubscriberMethod(Method method) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != 1 || types[0] != TaskProgress.class) {
            throw new RuntimeException("copy subscribe method parameter number must be (TasksProgress)");
        }
        return true;
    }

    private void dispatchProgress() {
        for (Object instance : subscribers.keySet()) {
            List<Method> methodList = subscribers.get(instance);
            if (methodList != null) {
                for (Method method : methodList) {
                    method.setAccessible(true);
                    try {
                        // Each call gets its own copy, so a subscriber that keeps it does not see
                        // later counter changes; exceptions are printed so the remaining
                        // subscribers still run.
                        method.invoke(instance, progress.copy());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static BatchTaskManager getInstance() {
        if (instance == null) {
            synchronized (BatchTaskManager.class) {
                if (instance == null) {
                    instance = new BatchTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Batch tasks go through moveObjects and the rest through copyObjects, each as a one-object
     * list keyed by directory plus name, e.g. "photos/" and "a.jpg" give "photos/a.jpg".
     */
    private void executeCopyTasks(List<CopyTask> copyTasks) {
        if (copyTasks.isEmpty()) {
            return;
        }

        for (final CopyTask task : copyTasks) {
            if (task.isBatch()) {
                COSUri uri = new COSUri(task.getBucket(), task.getRegion(), task.getDirectory().concat(task.getName()), task.getUploadId(), null, null);
                copyService.moveObjects(Collections.singletonList(uri),
                        new BrowserEndpoint(task.getUin(), task.getOwnerUin(), task.getPermission()), null, task.isOverwrite())
                        .observeForever(new Observer<BatchOperationResult>() {
                            @Override
                            public void onChanged(BatchOperationResult resp) {
                            }
                        });
            } else {
                COSUri uri = new COSUri(task.getBucket(), task.getRegion(), task.getDirectory().concat(task.getName()), task.getUploadId(), null, null);
                copyService.copyObjects(Collections.singletonList(uri),
                        new BrowserEndpoint(task.getUin(), task.getOwnerUin(), task.getPermission()), null, task.isOverwrite())
                        .observeForever(new Observer<BatchOperationResult>() {
                            @Override
                            public void onChanged(BatchOperationResult resp) {
                            }
                        });
            }
        }
    }


    /**
     * Returns at once only when both lists are empty; each delete is keyed by directory plus name
     * and passes the task's status.
     */
    private void executeDeleteTasks(List<TaskHeaders> headersTasks, List<DeleteTask> tasks) {
        if (tasks.isEmpty() && headersTasks.isEmpty()) {
            return;
        }

        for (final DeleteTask deleteTask: tasks) {
            copyService.deleteObject(deleteTask.getBucket(),deleteTask.getRegion(),
                    deleteTask.getDirectory().concat(deleteTask.getName()), deleteTask.getStatus())
                    .observeForever(new Observer<Resource<Boolean>>() {
                        @Override
                        public void onChanged(Resource<Boolean> booleanResource) {
                        }
                    });
        }
    }

    public void reset() {
        progress.reset();
        queue.clear();
        dispatchProgress();
    }

    public TaskQueue getQueue() {
        return queue;
    }

    public TaskProgress getProgress() {
        return progress;
    }

    public void register(Object instance) {
        Method[] methods = instance.getClass().getMethods();

        List<Method> methodList = new LinkedList<>();
        for (Method method : methods) {
            Subscribe annotation = method.getAnnotation(Subscribe.class);
            if (annotation != null && checkSubscriberMethod(method)) {
                methodList.add(method);
            }
        }

        if (!methodList.isEmpty()) {
            subscribers.put(instance, methodList);
        }
    }

    public void unregister(Object instance) {
        subscribers.remove(instance);
    }

    /**
     * The queue is copied first because reset clears the very lists the executors would then read.
     */
    public void restart() {
        TaskQueue copy = queue.copy();
        reset();
        executeCopyTasks(copy.getCopyTasks());
        executeDeleteTasks(copy.getHeaders(), copy.getDeleteTasks());
    }

    /**
     * A task arriving here counts as one failure and is kept for restart; once total equals
     * succeeded plus failed it is logged and dropped, e.g. at 3/2/1.
     */
    public synchronized void addCopyTask(CopyTask task) {
        if (progress.isFinished()) {
            LogHelper.error(this, "add a failed copy task (%s) when tasks progress is finished !!!", task.getName());
            return;
        } else {
            ++progress.failed;
            dispatchProgress();
        }

        queue.addCopyTask(task);
    }

    public synchronized void addDeleteTask(DeleteTask task) {
        if (progress.isFinished()) {
            LogHelper.error(this, "add a failed delete task (%s) when tasks progress is finished !!!", task.getName());
            return;
        } else {
            ++progress.failed;
            dispatchProgress();
        }

        queue.addDeleteTask(task);
    }

    public synchronized void addTotal(int count) {
        progress.total += count;
        dispatchProgress();
    }

    /**
     * isFinished is also true at 0/0/0, so successes reported before any addTotal are dropped.
     */
    public synchronized void addSuccess(int count) {
        if (progress.isFinished()) {
            LogHelper.error(this, "add a success task when tasks progress is finished !!!");
            return;
        }

        progress.succeeded += count;
        dispatchProgress();

        // Zeroed after dispatch, so subscribers see the full result first; e.g. total 5, succeeded
        // 5 becomes 0/0/0.
        if (progress.isAllSucceeded()) {
            progress.reset();
        }

    }
}
