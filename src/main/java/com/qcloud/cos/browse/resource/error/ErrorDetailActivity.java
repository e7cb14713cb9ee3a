/*
 * Shows the failed copy and delete work held by the shared BatchTaskManager in a two-section list
 * and lets the user retry, clear or leave. onCreate reads the manager's queue once. Copy tasks
 * become the first section; delete tasks and every header entry become the second. Both lists go
 * to ErrorDetailAdapter. Retry restarts the manager and clear resets it, and each reports tracking
 * events before finishing. Back reports an ignore event.
 */
package com.qcloud.cos.browse.resource.error;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.transfer.batch.BatchTaskManager;
import com.qcloud.cos.browse.transfer.batch.CopyTask;
import com.qcloud.cos.browse.transfer.batch.DeleteTask;
import com.qcloud.cos.browse.transfer.batch.TaskHeaders;
import com.qcloud.cos.browse.transfer.batch.TaskQueue;

import app.track.event.ErrorAction;
import app.track.event.TrackHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ErrorDetailActivity extends AppCompatActivity {
    private BatchTaskManager reporter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackHelper.reportBatchResultPageView();

        setContentView(R.layout.layout_error_detail);

        ScreenUtils.applyTranslucentStatus(this);

        // The same singleton instance both supplies the list below and receives restart or reset,
        // so the buttons act on the queue that was displayed.
        reporter = BatchTaskManager.getInstance();

        SimpleToolbar toolbar = findViewById(R.id.errorToolbar);
        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });

        View retryView = findViewById(R.id.retryButton);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackHelper.reportBatchResultRetryClick();
                // The steps run in order: the click is reported, the manager restarts, the RESUME
                // action is reported, and the screen closes.
                reporter.restart();
                TrackHelper.reportCpDeleteErrorDetail(ErrorAction.RESUME);
                finish();
            }
        });

        View clear = findViewById(R.id.clearButton);
        clear.setOnClickListener(this::onClearClicked);

        // When the queue is null, both item lists stay empty. Both adapter sections then have size
        // 0, and the list shows no rows.
        TaskQueue queue = reporter.getQueue();

        List<ErrorDetailAdapter.ErrorItem> copyErrorItems = new LinkedList<>();
        List<ErrorDetailAdapter.ErrorItem> deleteErrorItems = new LinkedList<>();

        if (queue != null) {
            List<CopyTask> copyTasks = queue.getCopyTasks();
            List<DeleteTask> deleteTasks = queue.getDeleteTasks();
            List<TaskHeaders> headers = queue.getHeaders();

            for (CopyTask copyTask : copyTasks) {
                // A copy row uses the task name as its title and the extra tag as its subtitle.
                copyErrorItems.add(new ErrorDetailAdapter.ErrorItem(copyTask.getName(), copyTask.getExtraTag()));
            }

            for (DeleteTask delete : deleteTasks) {
                // A delete row uses the version id as its subtitle.
                deleteErrorItems.add(new ErrorDetailAdapter.ErrorItem(delete.getName(), delete.getVersionId()));
            }

            // Each key/value pair of every header map becomes its own row in the second section,
            // with the key used as the title. The key also drives the row's file icon.
            for (TaskHeaders header : headers) {
                for (Map.Entry<String, String> entry : header.getHeaders().entrySet()) {
                    deleteErrorItems.add(new ErrorDetailAdapter.ErrorItem(entry.getKey(), entry.getValue()));
                }
            }
        }

        recyclerView = findViewById(R.id.errorList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Argument order matters: the first list becomes the adapter's primary (top) section and
        // the second becomes the other section.
        ErrorDetailAdapter adapter = new ErrorDetailAdapter(copyErrorItems, deleteErrorItems);
        recyclerView.setAdapter(adapter);
    }

    private void onClearClicked(View view) {
        TrackHelper.reportBatchResultIgnoreClick();
        // Clear mirrors retry, but it resets the manager and reports the CLEAR action.
        reporter.reset();
        TrackHelper.reportCpDeleteErrorDetail(ErrorAction.CLEAR);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The toolbar back button also calls this method, so both ways of leaving without retry or
        // clear report IGNORE.
        TrackHelper.reportCpDeleteErrorDetail(ErrorAction.IGNORE);
    }
}
