package com.qcloud.cos.transfer.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.transfer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A group header's action acts on its own group: TransferFragment maps onStart to pause all,
 * onPause to resume all, onCancel to retry the failed ones and onRetry to clear the completed ones.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferListAdapterTest {

    @Test
    public void groupHeaderActionFollowsItsGroup() {
        List<String> calls = new ArrayList<>();
        TransferListAdapter adapter = new TransferListAdapter();
        adapter.setActionListener(new TransferListAdapter.TaskActionListener() {
            public void onStart() { calls.add("pause all"); }
            public void onPause() { calls.add("resume all"); }
            public void onRetry() { calls.add("clear completed"); }
            public void onCancel() { calls.add("retry failed"); }
        });
        adapter.setItems(Arrays.asList(header(0), header(1), header(2), header(4)));

        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(list);
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1080, 4000);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView action = list.getChildAt(i).findViewById(R.id.actionText);
            labels.add(action.getText().toString());
            action.performClick();
        }

        assertEquals(Arrays.asList("pause all", "resume all", "retry failed", "clear completed"), calls);
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(Arrays.asList(res.getString(R.string.pause), res.getString(R.string.start),
                res.getString(R.string.retry), res.getString(R.string.cancel)), labels);
    }

    private static DownloadItem header(int state) {
        DownloadItem item = new DownloadItem("user", "ap-guangzhou", "photos-1250000000", "k" + state + ".bin",
                "/nowhere/k" + state + ".bin", 10, 1000L + state, "etag", null);
        item.state = state;
        item.hidden = true;
        item.tag = "group " + state;
        return item;
    }
}
