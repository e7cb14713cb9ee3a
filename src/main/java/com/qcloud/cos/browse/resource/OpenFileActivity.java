/*
 * Downloads one object to a local path while showing its name, type icon and progress, then opens
 * the finished file and closes. The download LiveData is observed with this activity as lifecycle
 * owner, so updates stop once the activity is destroyed. Each update is kept in downloadTask so
 * that the back button can cancel the transfer.
 */
package com.qcloud.cos.browse.resource;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.FileShareUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.util.RateLimiter;
import com.tencent.qcloud.router.annotation.Route;

import app.bucket.ComponentHolder;
import f.d.a.a.l.util.FileIconUtils;

@Route(path = "/page/preview")
public class OpenFileActivity extends AppCompatActivity {

  private DownloadItem downloadTask;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // There is nothing to cancel until the first update has arrived.
    if (downloadTask != null && downloadTask.downloadTask != null) {
      downloadTask.downloadTask.cancel();
    }
    cleanup();
  }

  private void cleanup() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_open_file);
    ScreenUtils.applyTranslucentStatus(this);
    ProgressBar progressBar = findViewById(R.id.openFileProgressBar);
    TextView progressText = findViewById(R.id.openFileProgressText);

    TextView fileName = findViewById(R.id.openFileName);
    ImageView iconView = findViewById(R.id.openFileIcon);

    Intent intent = getIntent();
    String region = intent.getStringExtra("regionForBatchOperator-key");
    String bucket = intent.getStringExtra("bucketForBatchOperator-key");
    String cosPath = intent.getStringExtra("cos-path-key");
    String localPath = intent.getStringExtra("local-path-key");
    String etag = intent.getStringExtra("etag-key");

    // Throttles the updates. An update the limiter rejects is dropped whole, including the state
    // checks below.
    RateLimiter limiter = new RateLimiter(500L);

    fileName.setText(PathUtils.getFileName(cosPath));
    iconView.setImageDrawable(FileIconUtils.getIconDrawable(this,
        PathUtils.getExtension(cosPath)));

    ComponentHolder.getInstance()
        .transferManager()
        .downloadObject(region, bucket, cosPath, localPath, etag, "")
        .observe(this, new Observer<DownloadItem>() {
          @Override
          public void onChanged(DownloadItem item) {
            OpenFileActivity.this.downloadTask = item;

            // The item is stored before the limiter check, so even a throttled update leaves the
            // newest task for onBackPressed to cancel.
            if (!limiter.tryAcquire(item.size, item.progress, item.state)) {
              return;
            }

            // A zero size would divide by zero, so the bar stays unchanged until the size is
            // known; for example, 500 of 2000 bytes gives 100*500/2000 = 25 percent.
            if (item.size != 0) {
              progressBar.setProgress((int) (100 * item.progress / item.size));
              progressText.setText(
                  SizeUtils.formatFileSize(item.progress).concat("/").concat(
                      SizeUtils.formatFileSize(item.size)));
            }

            // state 4: download finished
            if (item.state == 4) {
              // The file is opened before finishing; the task's database record is then deleted on
              // the background executor, off the main thread.
              FileShareUtils.openFile(OpenFileActivity.this, localPath);
              finish();
              CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                  ComponentHolder.getInstance().getDatabase().getTaskDao().deleteRecord(item);
                }
              });
            } else if (item.state == 2) {
              // A state 2 update shows the item's mimeType text as a toast and closes the screen.
              CosApplication.getInstance().showToastText(item.mimeType);
              finish();
            }
          }
        });
  }
}
