/*
 * Switches one inflated layout between three states: a running progress bar with status text, a
 * completed bar filled to its maximum, and a failure panel with a count and a cancel button. Each
 * public method sets the visibility of all three parts itself, so calls may come in any order and
 * the last call decides what is shown.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TaskProgressLayout extends ConstraintLayout {

    SimpleProgressBar progressBar;
    TextView statusText;
    LinearLayout failureContainer;
    TextView failureText;
    TextView cancelButton;

    public TaskProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.task_progress_layout, this, true);
        progressBar = view.findViewById(R.id.progressBar);
        statusText = view.findViewById(R.id.progressStatus);
        failureContainer = view.findViewById(R.id.failureLayout);
        failureText = view.findViewById(R.id.failureText);
        cancelButton = view.findViewById(R.id.failureCancel);
        // At first only the bar is visible; the status text and failure panel stay hidden until
        // setProgress, showComplete or showFailure runs.
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        failureContainer.setVisibility(View.GONE);
    }

    public <T> void showFailure(CancelListener listener, long failCount) {
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        failureContainer.setVisibility(View.VISIBLE);
        // failCount is formatted into the failureCount string; a count of 3 fills that string's
        // placeholder with 3.
        failureText.setText(getResources().getString(R.string.failureCount, failCount));
        // The click listener is replaced on every showFailure call; a null listener leaves the
        // button clickable but without effect.
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void showComplete() {
        progressBar.setVisibility(View.VISIBLE);
        // Filling to getMax() rather than a fixed number marks completion correctly whatever
        // maximum the bar uses.
        progressBar.setProgress(progressBar.getMax());
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.progressComplete);
        failureContainer.setVisibility(View.GONE);
    }

    public void setProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        // The value goes straight to the bar, so it must be on the same scale as the bar's
        // maximum.
        progressBar.setProgress(progress);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.progressRunning);
        failureContainer.setVisibility(View.GONE);
    }

    public interface CancelListener<T> {
        void onCancel();
    }
}
