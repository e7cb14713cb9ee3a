package com.qcloud.cos.base.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base for item views that inflate their own layout, bind its views,
 * read their styled attributes and then set themselves up.
 */
public abstract class BaseItemView extends ConstraintLayout {
    /**
     * This runs inside super(), before any subclass field initializers or constructor body. Views
     * are bound first, then XML attributes are read, and setupView runs last so it can use both.
     */
    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //setupContentView
        View contentView = LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        //bind
        bindViews(contentView);

        //load xml && set it
        loadAttributes(context, attrs);

        //config attributes
        setupView(context);
    }

    /**
     * Skipped when there are no XML attributes or no styleable ids. The TypedArray is recycled
     * even if applyAttributes throws.
     */
    void loadAttributes(Context context, AttributeSet attrs) {
        int[] styleableIds = getStyleableIds();
        if(attrs != null && styleableIds != null) {
            TypedArray styledAttributes =
                    context.getTheme().obtainStyledAttributes(attrs, styleableIds, 0, 0);
                try {
                    applyAttributes(styledAttributes);
                } finally {
                    styledAttributes.recycle();
                }
        }
    }

    protected abstract void bindViews(View contentView);

    protected abstract void setupView(Context context);

    protected abstract int getLayoutId();

    protected void applyAttributes(TypedArray attributes) {
        // Nothing by default.
    }

    /**
     * Returning null means the view declares no styleable attributes, so applyAttributes is never
     * called.
     */
    protected int[] getStyleableIds() {
        return null;
    }
}
