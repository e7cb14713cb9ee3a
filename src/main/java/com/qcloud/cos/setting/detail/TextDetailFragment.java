/*
 * Shows the contents of a local file whose path arrives in the "content" argument, with the
 * "title" argument as the toolbar title. onCreateView stores the path. onViewCreated then reads
 * the file on a new thread and posts the joined text to the UI thread, which also hides the
 * loading view. The toolbar action shares the file at that path, and back goes to
 * handleBackPressed.
 */
package com.qcloud.cos.setting.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.FileShareUtils;
import com.qcloud.cos.setting.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextDetailFragment extends BaseFragment {
    private String contentText;

    private void onBackClicked() {
        handleBackPressed();
    }

    private void onActionClicked() {
        FileShareUtils.shareFile(getContext(), contentText);
    }

    /**
     * Runs off the main thread and touches views only inside the runOnUiThread block.
     */
    private void loadFileContent(final TextView contentView, final View view) {
        try {
            FileInputStream fis = new FileInputStream(contentText);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so a newline is added back between lines.
            while ((line = reader.readLine()) != null) {
                // The separator goes only before lines after the first, so a file holding "a\nb\n"
                // shows as "a\nb" with no trailing newline.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append('\n');
                }
                stringBuilder.append(line);
            }

            String content = stringBuilder.toString();
            reader.close();
            fis.close();

            // If the fragment has left its activity by the time reading ends, the result is
            // dropped instead of posted.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setText(content);
                        contentView.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });
            }
        } catch (IOException e) {
            // On a read failure the loading view stays visible and the exception message is shown
            // as a toast.
            e.printStackTrace();
            CosApplication cosApplication = CosApplication.getInstance();
            cosApplication.showToastText(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_detail, container, false);
        Bundle bundle = getArguments();

        SimpleToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(bundle.getString("title"));
        toolbar.setOnBackClickListener(() -> onBackClicked());
        toolbar.setOnActionClickListener(() -> onActionClicked());

        // The path must be set here, before onViewCreated starts the read thread that opens it.
        contentText = bundle.getString("content");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView contentView = view.findViewById(R.id.content);

        Thread thread = new Thread(() -> loadFileContent(contentView, view));
        thread.start();
    }
}
