/*
 * Header for a search result page that shows the query and a formatted result count. Clicks on the
 * back and action controls are forwarded to listeners the caller supplies. The view keeps no state
 * of its own; each setter writes straight into the inflated child views.
 */
package com.qcloud.cos.base.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.R;

public class SearchResultView extends ConstraintLayout {
    private ImageView backIcon;
    private ImageView actionIcon;
    private TextView backText;
    private TextView titleText;
    private TextView countText;

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    ///////////////////////////////////////////////////////////////////////////
    // region private method.
    ///////////////////////////////////////////////////////////////////////////
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view with true makes the layout's children part of this view, so the
        // lookups below find them by id.
        View view = inflater.inflate(R.layout.search_result_view, this, true);

        backIcon = view.findViewById(R.id.backIcon);
        backText = view.findViewById(R.id.backText);
        titleText = view.findViewById(R.id.titleText);
        countText = view.findViewById(R.id.countText);
        actionIcon = view.findViewById(R.id.actionIcon);
    }
    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region Public method.
    ///////////////////////////////////////////////////////////////////////////
    public void setResult(String query, int count) {
        titleText.setText(query);
        // The count is formatted into searchResultCount; for example, 12 fills its placeholder
        // with 12. The query is shown exactly as given.
        countText.setText(getResources().getString(R.string.searchResultCount, count));
    }
    public void setOnActionClickListener(View.OnClickListener listener) {
        actionIcon.setOnClickListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        // The same listener goes on both the back text and the back icon, so either one acts as
        // back; passing null clears both.
        backText.setOnClickListener(listener);
        backIcon.setOnClickListener(listener);
    }
    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////
}
