/*
 * Toolbar that shows the current bucket name and forwards clicks on its expand button, red dot and
 * arrow to listeners set by the host. It owns an ObjectListDialog whose selection updates the
 * bucket label before being passed on to the host's listener. When that dialog is dismissed, it
 * makes the toolbar visible again. setHighlight sets the label and the dialog's selected object
 * together, keeping the two in step.
 */
package com.qcloud.cos.browse.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.ui.ImageRedDot;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;

public class OverviewToolbar extends ConstraintLayout
{
    public interface ActionListener
    {
        void onAction(View v);
        void onArrow(View v);
    }

    public interface ExpandListener
    {
        void onExpand();
    }

    protected ImageView arrowIcon;
    protected ImageRedDot redDot;
    private View expandButton;
    private TextView highlightText;
    private ObjectListDialog highlighter;
    private ActionListener actionListener;
    private ExpandListener expandListener;

    public OverviewToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated layout directly as this view's children.
        View view = LayoutInflater.from(context)
            .inflate(R.layout.overview_toolbar, this);
        expandButton = view.findViewById(R.id.expandBucket);
        ImageView logoView = view.findViewById(R.id.toolbarLogo);
        arrowIcon = view.findViewById(R.id.toolbarArrow);
        redDot = view.findViewById(R.id.toolbarRedDot);
        view.findViewById(R.id.toolbarBucketIcon);

        expandButton.setOnClickListener(this::onExpandClicked);

        // Created here, so setOnChosenListener and setHighlight can rely on it once the
        // constructor has run.
        highlighter = new ObjectListDialog();
        highlighter.setDismissListener(this::showView);
        highlightText = view.findViewById(R.id.toolbarBucketName);

        redDot.setOnClickListener(this::onActionClicked);

        arrowIcon.setOnClickListener(this::onArrowClicked);
    }

    /**
     * Calls expandListener without a null check, so setOnExpandBucketListener has to run before
     * the expand button can be clicked.
     */
    private void onExpandClicked(View v) {
        expandListener.onExpand();
    }

    private void showView() {
        setVisibility(View.VISIBLE);
    }

    private void onActionClicked(View v) {
        if (actionListener != null) {
            // Passes redDot rather than v; both are the same view, because this handler is
            // registered only on redDot.
            actionListener.onAction(redDot);
        }
    }

    private void onArrowClicked(View v) {
        if (actionListener != null) {
            actionListener.onArrow(arrowIcon);
        }
    }

    /**
     * res must be non-null. Its bucket becomes the label, and it is also marked as the dialog's
     * selection.
     */
    public void setHighlight(CosResource res) {
        highlightText.setText(res.bucket);
        highlighter.setSelectedObject(res);
    }

    public void setOnActionClickListener(ActionListener l) {
        actionListener = l;
    }

    /**
     * Wraps l so that the label is updated before l sees the selection. Each call replaces the
     * dialog's previous listener.
     */
    public void setOnChosenListener(ObjectListDialog.OnSelectListener l) {
        if (highlighter != null) {
            highlighter.setSelectListener(new ObjectListDialog.OnSelectListener() {
                @Override
                public void onSelect(CosResource res, boolean creation) {
                    highlightText.setText(res.bucket);
                    l.onSelect(res, creation);
                }
            });
        }
    }

    public void setOnExpandBucketListener(ExpandListener l) {
        expandListener = l;
    }
}
