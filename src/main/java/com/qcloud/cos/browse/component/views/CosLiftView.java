/*
 * Renders a labeled sort toggle: a LinearLayout that inflates its own children, reads its label
 * from a styled attribute, and cycles a SortOrder status on each tap. setStatus is the one place
 * that maps a status to a background, an icon and the title's selected state, and both init and
 * the click handler go through it. The StatusListener hears only about changes made by taps, not
 * about direct setStatus calls, so code that sets the status itself must update any dependents on
 * its own.
 */
package com.qcloud.cos.browse.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qcloud.cos.browse.AttrIds;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.filter.FilterOptions.SortOrder;

public class CosLiftView extends LinearLayout {
    private TextView titleView;
    private ImageView iconView;
    private StatusListener listener;
    private SortOrder status;

    public CosLiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The typed array is recycled right after the label is read, so any further attribute must
        // be read before recycle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CosLiftView);
        String title = typedArray.getString(R.styleable.CosLiftView_cosLiftViewLabel);
        typedArray.recycle();
        // With attachToRoot true, inflate returns this view itself, so the click listener below
        // covers the whole toggle rather than one child.
        View view =
                LayoutInflater.from(context).inflate(R.layout.view_cos_lift, this, true);

        titleView = view.findViewById(R.id.liftLabel);
        iconView = view.findViewById(R.id.liftIcon);

        // Each click cycles NONE -> DESC -> ASC -> NONE
        view.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status == SortOrder.NONE) {
                            setStatus(SortOrder.DESC);
                        } else if (status == SortOrder.DESC) {
                            setStatus(SortOrder.ASC);
                        } else if (status == SortOrder.ASC) {
                            setStatus(SortOrder.NONE);
                        }
                        if (listener != null) {
                            listener.onStatusChanged(getStatus());
                        }
                    }
                });
        // These calls come last because setLable and setStatus use titleView and iconView, which
        // stay null until they are found above.
        setLable(title);
        setStatus(SortOrder.NONE);
    }

    public SortOrder getStatus() {
        return status;
    }

    public void setLable(String lable) {
        titleView.setText(lable);
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * status must not be null, since a switch on a null enum throws NullPointerException.
     */
    public void setStatus(SortOrder status) {
        this.status = status;
        switch (status) {
            case NONE:
                setBackgroundResource(R.drawable.bg_lift_normal);
                iconView.setImageResource(R.drawable.ic_sort_none);
                titleView.setSelected(false);
                break;
            case DESC:
                setBackgroundResource(R.drawable.bg_lift_selected);
                iconView.setImageResource(R.drawable.ic_sort_desc);
                titleView.setSelected(true);
                break;
            case ASC:
                setBackgroundResource(R.drawable.bg_lift_selected);
                iconView.setImageResource(R.drawable.ic_sort_asc);
                titleView.setSelected(true);
                break;
            default:
                break;
        }
    }

    public interface StatusListener {
        void onStatusChanged(SortOrder status);
    }
}
