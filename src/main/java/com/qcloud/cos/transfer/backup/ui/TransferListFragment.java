/*
 * Shows the current BackupManager session's backup tasks as a list grouped by transfer state. Each
 * snapshot the session emits is filtered to the configured backup file types, then sorted and
 * flagged on the disk executor. The result is handed back on the main thread to the adapter, and
 * the empty tip is toggled. Observing with the fragment as lifecycle owner stops delivery once the
 * fragment is destroyed.
 */
package com.qcloud.cos.transfer.backup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.BackgroundTip;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.transfer.R;
import com.tencent.cos.xml.transfer.TransferState;

import app.backup.session.BackupManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransferListFragment extends BaseFragment {
    private SimpleToolbar toolbar;
    private BackgroundTip emptyTip;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.transfer_list, container, false);
        // Obtaining the view model runs its constructor, which asks the component holder for the
        // transfer manager.
        TransferViewModel viewModel = ViewModelProviders.of(this).get(TransferViewModel.class);
        // Must run first, because setupRecycler reads the toolbar and recyclerView fields it
        // assigns.
        bindViews(root);
        setupRecycler(root);
        return root;
    }

    private void bindViews(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyTip = root.findViewById(R.id.emptyTip);
    }

    private void setupRecycler(View root) {
        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                handleBackPressed();
            }
        });

        final TransferListAdapter adapter = new TransferListAdapter();
        adapter.configureRecycledViewPool(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Every emitted snapshot triggers a full filter, sort and rebind of the list.
        BackupManager.getInstance().getSession().observeSnapshot().observe(this, snapshot -> {
            onTransfersLoaded(adapter, snapshot);
        });
    }

    private void onTransfersLoaded(TransferListAdapter adapter, BackupSnapshot snapshot) {
        loadFilteredTransfers(adapter, snapshot);
    }

    interface TransferListCallback {
        void onFinish(List<BackupTask> transfers);
    }

    private void sortAndNotify(
            List<BackupTask> transfers,
            TransferListCallback callback
    ) {
        // Sorts by ascending priority: in progress, then constrained/waiting/paused, then failed,
        // then completed. Priority 0 states sort before all of these. Collections.sort is stable,
        // so equal priorities keep the snapshot's order.
        Collections.sort(transfers, new Comparator<BackupTask>() {
            @Override
            public int compare(BackupTask o1, BackupTask o2) {
                return getStatusPriority(o1.state) - getStatusPriority(o2.state);
            }
        });

        // Records the index of the first failed task and the first completed task; -1 means that
        // group is absent. Example: sorted priorities [1,2,2,3,4,4] give failed 3 and completed 4.
        int completedTransfer = -1;
        int failedTransfer = -1;
        int pos = 0;
        for (BackupTask transfer : transfers) {
            if (getStatusPriority(transfer.state) == 3 && failedTransfer == -1) {
                failedTransfer = pos;
            }
            if (getStatusPriority(transfer.state) == 4 && completedTransfer == -1) {
                completedTransfer = pos;
            }
            pos++;
        }

        // Only the first task of each state group shows its group label.
        for (BackupTask transfer : transfers) {
            // Flags are cleared first because the same task objects may carry flags from an
            // earlier snapshot.
            transfer.flagged = false;
        }

        // Together with index 0, these flags mark the start of the top group, the failed group and
        // the completed group. The waiting group gets no flag of its own unless it comes first.
        // With the example above, rows 0, 3 and 4 are flagged.
        if (completedTransfer >= 0) {
            transfers.get(completedTransfer).flagged = true;
        }

        if (failedTransfer >= 0) {
            transfers.get(failedTransfer).flagged = true;
        }

        if (transfers != null && !transfers.isEmpty()) {
            transfers.get(0).flagged = true;
        }

        // Sorting and the flag writes happen on the disk thread. The result is posted to the main
        // thread because the callback touches views. A null callback is skipped.
        CosApplication.getInstance().getExecutors().mainThread().execute(() -> {
            if (callback != null) {
                callback.onFinish(transfers);
            }
        });
    }

    private void loadSorted(List<BackupTask> transfers, TransferListCallback callback) {
        // The same list object is sorted in place on the disk executor and later given to the
        // adapter.
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(
                () -> sortAndNotify(transfers, callback));
    }

    private void loadFilteredTransfers(
            final TransferListAdapter adapter,
            final BackupSnapshot snapshot
    ) {
        // Keeps only tasks whose fileType appears in the config's backup types, matched by
        // contains on this list.
        List backupTypes = snapshot.getBackupConfig().getBackupTypes();
        loadSorted(snapshot.filterEntities(task -> backupTypes.contains(task.fileType)),
                new TransferListCallback() {
                    @Override
                    public void onFinish(List<BackupTask> transfers) {
                        adapter.setItems(transfers);
                        // The empty tip appears when no task passed the filter.
                        ViewUtils.setVisible(emptyTip, transfers == null || transfers.isEmpty());
                    }
                });
    }

    /**
     * Lower numbers sort first. sortAndNotify scans for 3 and 4 as the failed and completed
     * groups, so changing a value here needs the matching change there.
     */
    public int getStatusPriority(TransferState state) {
        if (state == TransferState.IN_PROGRESS) {
            return 1;
        }
        if (state == TransferState.CONSTRAINED
                || state == TransferState.WAITING
                || state == TransferState.PAUSED) {
            return 2;
        }
        if (state == TransferState.FAILED) {
            return 3;
        }
        if (state == TransferState.COMPLETED) {
            return 4;
        }
        return 0;
    }
}
