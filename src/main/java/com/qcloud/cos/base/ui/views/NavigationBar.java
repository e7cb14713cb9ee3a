/*
 * Bar of navigation entries built from a list of NavigationItem values. setItems clears the
 * inflated container and adds one NavigationItemView per item, each with equal weight and its own
 * click listener. A click passes the item view and its item to the NavigationClickListener when
 * one is set. NavigationItem holds a key, text, colour and icon; NavigationItemView shows only the
 * text, colour and icon.
 */
package com.qcloud.cos.base.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.R;

import java.util.List;

public class NavigationBar extends ConstraintLayout {
    private View container;

    private NavigationClickListener listener;

    private List<NavigationItem> items;

    public interface NavigationClickListener {
        void onNavigationItemClick(NavigationItemView itemView, NavigationItem item);
    }

    /**
     * key is not shown in the item view; it reaches the click listener together with the rest of
     * the item.
     */
    public static class NavigationItem {
        public String key;
        public String text;
        public int textColor;
        public Drawable icon;

        public NavigationItem(String key, String text, int textColor, Drawable icon) {
            this.key = key;
            this.text = text;
            this.textColor = textColor;
            this.icon = icon;
        }
    }

    public static class NavigationItemView extends ConstraintLayout {
        private TextView textView;
        private ImageView imageView;

        public NavigationItemView(Context context, AttributeSet attrs) {
            super(context, attrs);

            initView(context, attrs);
        }

        private void initView(Context context, AttributeSet attrs) {
            View view = LayoutInflater.from(context).inflate(R.layout.navigation_item_view, this, true);
            textView = view.findViewById(R.id.text);
            imageView = view.findViewById(R.id.icon);
        }

        public void bindItem(String text, int textColor, Drawable drawable) {
            this.textView.setText(text);
            this.textView.setTextColor(textColor);
            this.imageView.setImageDrawable(drawable);
        }
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private NavigationItemView createItemView(NavigationItem item) {
        // Built with null attributes, so only bindItem sets its content.
        NavigationItemView itemView = new NavigationItemView(getContext(), null);
        itemView.bindItem(item.text, item.textColor, item.icon);
        return itemView;
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with attach set to true returns the root, so container is this bar itself, and
        // the later lookup searches the inflated children.
        container = LayoutInflater.from(context).inflate(R.layout.navigation_view_layout, this, true);
    }

    /**
     * v is the clicked view, which is the same object as itemView; only itemView and item reach
     * the listener.
     */
    private void onItemClicked(NavigationItemView itemView, NavigationItem item, View v) {
       if (listener != null) {
           listener.onNavigationItemClick(itemView, item);
       }
    }

    public void setItems(List<NavigationItem> itemList) {
        this.items = itemList;

        LinearLayout linearLayout = container.findViewById(R.id.navigation_container);
        // Old item views are removed before the empty check, so a null or empty list leaves the
        // bar empty.
        linearLayout.removeAllViews();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        for (NavigationItem item : itemList) {
            NavigationItemView itemView = createItemView(item);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every item has weight 1, so the items split the container's space evenly.
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            linearLayout.addView(itemView, lp);
            // The lambda captures this item and view. The listener field is read at click time, so
            // setOnNavigationClickListener may be called before or after setItems.
            itemView.setOnClickListener(v -> onItemClicked(itemView, item, v));
        }
    }

    public void setOnNavigationClickListener(NavigationClickListener newListener) {
        listener = newListener;
    }
}
