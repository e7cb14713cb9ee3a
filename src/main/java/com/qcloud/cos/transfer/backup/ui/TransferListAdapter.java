/*
 * Renders BackupTask rows for the transfer list on top of HeaderFooterAdapter, which calls back
 * here for the layout, the holder and the binding. A full bind sets the name and the file icon and
 * then refreshes progress. A payload bind only refreshes progress, so the name and icon stay
 * untouched. The progress bar, percent, status text and colour, and action label all come from the
 * task's state, size, complete, speed, errorMessage and flagged fields.
 */
package com.qcloud.cos.transfer.backup.ui;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.transfer.R;
import com.tencent.cos.xml.transfer.TransferState;

import f.d.a.a.l.util.FileIconUtils;

import java.util.List;

public class TransferListAdapter extends HeaderFooterAdapter<BackupTask> {

    @Override
    protected int getItemLayout(int position) {
        return R.layout.transfer_item;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, BackupTask item, int position) {
        ((TransferViewHolder) holder).bind(item);
    }

    /**
     * Payload contents are ignored: any payload triggers the same progress-only refresh.
     */
    @Override
    protected void bindPayload(RecyclerView.ViewHolder holder, BackupTask item, List<Object> payloads,
            int position) {
        ((TransferViewHolder) holder).updateProgress(item);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
        return new TransferViewHolder(view);
    }

    /**
     * Caches the row's views once per holder. Holders are recycled, so every bind must reset each
     * view it changes.
     */
    static class TransferViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView percentText;
        private ImageView iconView;
        private ProgressBar progressBar;
        private TextView statusText;
        private TextView actionText;

        public TransferViewHolder(View itemView) {
            super(itemView);
            actionText = itemView.findViewById(R.id.actionText);
            nameText = itemView.findViewById(R.id.nameText);
            percentText = itemView.findViewById(R.id.percentText);
            statusText = itemView.findViewById(R.id.statusText);
            progressBar = itemView.findViewById(R.id.progressBar);
            // The percent computed in updateProgress runs from 0 to 100, which matches this max.
            progressBar.setMax(100);
            iconView = itemView.findViewById(R.id.iconView);
        }

        public void bind(BackupTask task) {
            nameText.setText(task.name);
            FileIconUtils.showFileIcon(iconView, Uri.parse(task.localUri));
            updateProgress(task);
        }

        /**
         * Decides whether the percent and progress bar are shown. COMPLETED, FAILED and any
         * unlisted state hide them.
         */
        public boolean isActive(TransferState state) {
            return state == TransferState.CONSTRAINED
                    || state == TransferState.WAITING
                    || state == TransferState.IN_PROGRESS
                    || state == TransferState.PAUSED;
        }

        /**
         * updateProgress calls this only for states other than IN_PROGRESS and FAILED, so those
         * two labels are never reached from this adapter.
         */
        public String getStatusText(TransferState state) {
            Resources res = CosApplication.getInstance().getDefaultResources();
            switch (state) {
                case CONSTRAINED:
                    return res.getString(R.string.statusConstrained);
                case WAITING:
                    return res.getString(R.string.statusWaiting);
                case IN_PROGRESS:
                    return res.getString(R.string.statusInProgress);
                case PAUSED:
                    return res.getString(R.string.statusPaused);
                case COMPLETED:
                    return res.getString(R.string.statusCompleted);
                case FAILED:
                    return res.getString(R.string.statusFailed);
                // Covers states with no case above, showing a literal, untranslated label.
                default:
                    return "unknown";
            }
        }

        public void updateProgress(BackupTask task) {
            Resources res = CosApplication.getInstance().getDefaultResources();
            // Multiplying by 100L keeps the arithmetic in long, so large byte counts don't
            // overflow before the division. A size of 0 yields 0 rather than dividing by zero.
            // Example: complete 512 and size 2048 give 51200 / 2048 = 25, shown as "25%".
            int percent = task.size == 0 ? 0 : (int) (task.complete * 100L / task.size);
            percentText.setText(String.valueOf(percent).concat("%"));
            progressBar.setProgress(percent);
            ViewUtils.setVisible(percentText, isActive(task.state));
            ViewUtils.setVisible(progressBar, isActive(task.state));
            // The colour is reset on every refresh because holders are recycled. Without this, a
            // row reused after showing a failure would keep the error colour.
            statusText.setTextColor(res.getColor(R.color.colorNormal));
            // In progress shows the formatted speed with "/s" appended. A failure shows the task's
            // own error message in the error colour. Every other state uses the localized label
            // from getStatusText.
            if (task.state == TransferState.IN_PROGRESS) {
                statusText.setText(SizeUtils.formatFileSize(task.speed).concat("/s"));
            } else if (task.state == TransferState.FAILED) {
                statusText.setText(task.errorMessage);
                statusText.setTextColor(res.getColor(R.color.colorError));
            } else {
                statusText.setText(getStatusText(task.state));
            }
            // The action label names the task's state group: failed, completed, or everything
            // else.
            if (task.state == TransferState.FAILED) {
                actionText.setText(res.getString(R.string.textFailed));
            } else if (task.state == TransferState.COMPLETED) {
                actionText.setText(res.getString(R.string.textCompleted));
            } else {
                actionText.setText(res.getString(R.string.textOther));
            }
            // Only flagged rows show the label. TransferListFragment flags the first row of each
            // group, so the label acts as a group header.
            ViewUtils.setVisible(actionText, task.flagged);

        }
    }
}
