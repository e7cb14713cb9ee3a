/*
 * Tracks progress of a batch of tasks: callers report how many tasks were enqueued, how many
 * finished successfully and which failed, and observers read TaskCounterResult snapshots from a
 * LiveData. Every counter update is submitted to a single-thread executor with a FIFO queue, so
 * updates run one at a time in submission order. The update runnables that post results also hold
 * one lock. The counts and the two failed-key lists are shared across a batch and persist until
 * removeAll resets them. Once successes plus failures equal the enqueued count, a 100% result is
 * posted with FAILED_STATE or COMPLETE_STATE. addTasks and doneSuccessTasks also post intermediate
 * percentages, while failure reports post only at that point.
 */
package com.qcloud.cos.base.coslib.api;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.ui.util.LiveDataUtils;
import com.tencent.qcloud.core.logger.QCloudLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务计数器：监控任务的执行状态
 **/

public class TaskCounterMonitor {

    private final static String TAG = "TaskCounterMonitor";

    /**
     * Eager singleton; the constructor is private, so all callers share these counters through
     * getInstance.
     */
    private static TaskCounterMonitor instance = new TaskCounterMonitor();
    /**
     * Lock held by the update runnables while they read and change the counters and lists.
     */
    private static final Object sync = new Object();

    /**
     * Sum of every positive num passed to addTasks since the last removeAll; this is the
     * denominator of each percentage.
     */
    private volatile long taskCounts = 0;
    /**
     * Successful completions reported through doneSuccessTasks.
     */
    private volatile long removeTaskCounts = 0;
    /**
     * Failures reported through either doneFailedTask overload; each reported key is counted once
     * here and stored in exactly one of the two lists below.
     */
    private volatile long failedTaskCounts = 0;

    /**
     * Values written to TaskCounterResult.currentState; a new result starts as IDLE_STATE until a
     * branch sets another state.
     */
    public static int IDLE_STATE = 0; // 空闲态
    public static int COMPLETE_STATE = 1; // 完成态
    public static int ENQUEU_STATE = 2; // 添加任务
    public static int DEQUEU_STATE = 3; // 移除任务
    public static int FAILED_STATE = 4; // 失败态

    /**
     * Keys whose copyOrDelete is false; they accumulate across reports until removeAll and are
     * copied into each FAILED_STATE result.
     */
    public List<FailedKey> deleteFailedKeys = new ArrayList<>(10);
    /**
     * Keys whose copyOrDelete is true, kept the same way as deleteFailedKeys.
     */
    public List<FailedKey> copyFailedKeys = new ArrayList<>(10);

    /**
     * Observers read progress here; every post carries a newly built TaskCounterResult.
     */
    private MutableLiveData<TaskCounterResult> mutableLiveData =
            new MutableLiveData<>();

    // 单线程 worker
    private ExecutorService work =
            new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private TaskCounterMonitor() {
    }

    public static TaskCounterMonitor getInstance() {
        return instance;
    }

    /**
     * addTask 的入队计数
     **/
    public void addTasks(int num) {
        // Non-positive counts are ignored, so taskCounts only grows here and is positive when the
        // division below runs.
        if (num <= 0) return;
        work.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (sync) {
                    final TaskCounterResult taskCounterResult = new TaskCounterResult();
                    taskCounts += num;
                    taskCounterResult.currentState = ENQUEU_STATE;
                    // For example, with 6 tasks already enqueued, 3 done and 1 failed, adding 4
                    // gives (3 + 1) * 100 / 10 = 40.0.
                    taskCounterResult.percentage = (removeTaskCounts + failedTaskCounts) * 100.0f / taskCounts;
                    QCloudLogger.d(TAG, taskCounterResult.currentState + " (taskCounts =" + taskCounts + ", removeTaskCounts = " +
                            removeTaskCounts + ", failedTaskCounts = " + failedTaskCounts + ")");
                    LiveDataUtils.postValue(mutableLiveData, taskCounterResult);
                }
            }
        });
    }

    /**
     * 批量失败的进行 出队 计数
     **/
    public void doneFailedTask(List<FailedKey> failedObjects) {
        // A null or empty list changes nothing and posts nothing.
        if (failedObjects == null || failedObjects.size() == 0) return;
        work.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (sync) {
                    // The whole list is counted before sorting the keys into the copy and delete
                    // lists.
                    failedTaskCounts += failedObjects.size();
                    for (FailedKey failedKey : failedObjects) {
                        if (failedKey.copyOrDelete) {
                            copyFailedKeys.add(failedKey);
                        } else {
                            deleteFailedKeys.add(failedKey);
                        }
                    }
                    // Only posts when this report completes the batch; the state is always
                    // FAILED_STATE here because at least one failure has just been recorded.
                    if ((failedTaskCounts + removeTaskCounts) == taskCounts) {
                        final TaskCounterResult taskCounterResult = new TaskCounterResult();
                        taskCounterResult.currentState = FAILED_STATE;
                        taskCounterResult.percentage = 100.0f;
                        // The lists are copied so that keys added later do not change a result
                        // that observers already hold.
                        taskCounterResult.deleteFailedKeys = new ArrayList<>(deleteFailedKeys.size());
                        taskCounterResult.deleteFailedKeys.addAll(deleteFailedKeys);
                        taskCounterResult.copyFailedKeys = new ArrayList<>(copyFailedKeys.size());
                        taskCounterResult.copyFailedKeys.addAll(copyFailedKeys);
                        taskCounterResult.faileCounts = failedTaskCounts;
                        QCloudLogger.d(TAG, taskCounterResult.currentState + " (taskCounts =" + taskCounts + ", removeTaskCounts = " +
                                removeTaskCounts + ", failedTaskCounts = " + failedTaskCounts + ")");
                        LiveDataUtils.postValue(mutableLiveData, taskCounterResult);
                    }
                }
            }
        });
    }

    /**
     * 成功的进行 出队 计数
     **/
    public void doneSuccessTasks(int num) {
        // Non-positive counts are ignored and post nothing.
        if (num <= 0) return;
        work.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (sync) {
                    removeTaskCounts = removeTaskCounts + num;
                    final TaskCounterResult taskCounterResult = new TaskCounterResult();
                    // With nothing enqueued, the successes are still counted but no result is
                    // posted, which also avoids dividing by zero. The log shows the unset state
                    // value 0.
                    if (taskCounts == 0) {
                        QCloudLogger.d(TAG, taskCounterResult.currentState + " (taskCounts =" + taskCounts + ", removeTaskCounts = " +
                                removeTaskCounts + ", failedTaskCounts = " + failedTaskCounts + ")");
                        return;

                    } else if ((removeTaskCounts + failedTaskCounts) == taskCounts) {
                        // Any failure in the finished batch makes the final state FAILED_STATE and
                        // attaches copies of the failed keys; otherwise the batch is complete.
                        if (failedTaskCounts != 0) {
                            taskCounterResult.currentState = FAILED_STATE;
                            taskCounterResult.deleteFailedKeys = new ArrayList<>(deleteFailedKeys.size());
                            taskCounterResult.deleteFailedKeys.addAll(deleteFailedKeys);
                            taskCounterResult.copyFailedKeys = new ArrayList<>(copyFailedKeys.size());
                            taskCounterResult.copyFailedKeys.addAll(copyFailedKeys);
                            taskCounterResult.faileCounts = failedTaskCounts;

                        } else {
                            taskCounterResult.currentState = COMPLETE_STATE;
                        }
                        taskCounterResult.percentage = 100.0f;
                    } else {
                        // Still in progress; for example, with 10 enqueued, 4 succeeded and 1
                        // failed, the percentage is 5 * 100 / 10 = 50.0.
                        taskCounterResult.currentState = DEQUEU_STATE;
                        taskCounterResult.percentage =
                                (removeTaskCounts + failedTaskCounts) * 100.0f / taskCounts;

                    }

                    QCloudLogger.d(TAG, taskCounterResult.currentState + " (taskCounts =" + taskCounts + ", removeTaskCounts = " +
                            removeTaskCounts + ", failedTaskCounts = " + failedTaskCounts + ")");

                    LiveDataUtils.postValue(mutableLiveData, taskCounterResult);
                }
            }
        });
    }

    public MutableLiveData<TaskCounterResult> getMutableLiveData() {
        return mutableLiveData;
    }

    /**
     * Resets all counts and both lists on the worker, so the reset follows every update submitted
     * before it. Nothing is posted, so observers keep the last result.
     */
    public void removeAll() {
        work.submit(new Runnable() {
            @Override
            public void run() {
                taskCounts = 0;
                removeTaskCounts = 0;
                failedTaskCounts = 0;
                deleteFailedKeys.clear();
                copyFailedKeys.clear();
            }
        });
    }

    /**
     * 失败的进行 出队 计数
     **/
    public void doneFailedTask(FailedKey failedKey) {
        // A null key is ignored and posts nothing.
        if (failedKey == null) return;
        work.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (sync) {
                    failedTaskCounts += 1;
                    if (failedKey.copyOrDelete) {
                        copyFailedKeys.add(failedKey);
                    } else {
                        deleteFailedKeys.add(failedKey);
                    }
                    // Same completion test as the list overload: a result is posted only when this
                    // failure accounts for the last outstanding task.
                    if ((removeTaskCounts + failedTaskCounts) == taskCounts) {
                        final TaskCounterResult taskCounterResult = new TaskCounterResult();
                        taskCounterResult.currentState = FAILED_STATE;
                        taskCounterResult.percentage = 100.0f;
                        taskCounterResult.deleteFailedKeys = new ArrayList<>(deleteFailedKeys.size());
                        taskCounterResult.deleteFailedKeys.addAll(deleteFailedKeys);
                        taskCounterResult.copyFailedKeys = new ArrayList<>(copyFailedKeys.size());
                        taskCounterResult.copyFailedKeys.addAll(copyFailedKeys);
                        taskCounterResult.faileCounts = failedTaskCounts;
                        QCloudLogger.d(TAG, taskCounterResult.currentState + " (taskCounts =" + taskCounts + ", removeTaskCounts = " +
                                removeTaskCounts + ", failedTaskCounts = " + failedTaskCounts + ")");
                        LiveDataUtils.postValue(mutableLiveData, taskCounterResult);
                    }
                }
            }
        });
    }

    /**
     * Snapshot posted to observers. The key lists and faileCounts are filled only for FAILED_STATE
     * results; other results leave the lists null and the count 0.
     */
    public static class TaskCounterResult {

        public int currentState = IDLE_STATE;
        public float percentage = 0f;
        public List<FailedKey> deleteFailedKeys;
        public List<FailedKey> copyFailedKeys;
        public long faileCounts = 0;

        public TaskCounterResult() {
        }
    }


    /**
     * One failed object: where it lives, the error text and copyOrDelete, which decides the list
     * it lands in (true goes to copyFailedKeys).
     */
    public static class FailedKey implements Parcelable {
        public String region;
        public String bucket;
        public String cosPath;
        public boolean copyOrDelete;
        public String error;

        public FailedKey() {
        }

        public FailedKey(String region, String bucket, String cosPath, boolean copyOrDelete,
                         String error) {
            this.region = region;
            this.bucket = bucket;
            this.cosPath = cosPath;
            this.copyOrDelete = copyOrDelete;
            this.error = error;
        }

        /**
         * Fields are read in the same order that writeToParcel writes them; the boolean comes back
         * from a byte, where any nonzero value means true.
         */
        protected FailedKey(Parcel in) {
            region = in.readString();
            bucket = in.readString();
            cosPath = in.readString();
            copyOrDelete = in.readByte() != 0;
            error = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(region);
            dest.writeString(bucket);
            dest.writeString(cosPath);
            // Encoded as a byte of 1 or 0 because the reading constructor tests the byte against
            // 0.
            dest.writeByte((byte) (copyOrDelete ? 1 : 0));
            dest.writeString(error);
        }

        /**
         * Parcelable rebuilds FailedKey instances through this CREATOR, using the Parcel
         * constructor for each one.
         */
        public static final Creator<FailedKey> CREATOR = new Creator<FailedKey>() {
            @Override
            public FailedKey createFromParcel(Parcel in) {
                return new FailedKey(in);
            }

            @Override
            public FailedKey[] newArray(int size) {
                return new FailedKey[size];
            }
        };

    }
}
