/*
 * Shows a caller-supplied CharSequence in a text view whose links respond to taps, on a
 * full-screen black window. The text must be set through setContent before the dialog is created,
 * because setupViews reads it once. The text is written to the saved state under "content" and
 * read back through BaseDialog's restoreState hook.
 */
package com.qcloud.cos.base.ui.dialog2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;

public class ContentDialog extends BaseDialog
{
    private TextView messageView;

    /**
     * A null value leaves the text view with whatever text the layout defines.
     */
    private CharSequence content = null;

    public ContentDialog()
    {
    }

    private void showContent(CharSequence content)
    {
        if (content != null) {
            messageView.setText(content);
        }
    }

    @Override
    protected void bindViews(View view)
    {
        // bindViews runs before setupViews and restoreState, so messageView is always set by the
        // time showContent uses it.
        messageView = (TextView) view.findViewById(R.id.contentText);
    }

    @Override
    protected void setupViews(View view)
    {
        showContent(content);
        // LinkMovementMethod makes link spans in the content clickable instead of plain text.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.content_dialog;
    }

    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        super.restoreState(savedInstanceState);
        // This is reached only with a non-null bundle, since BaseDialog guards the call; a missing
        // key yields null, which showContent ignores.
        content = savedInstanceState.getCharSequence("content");
        showContent(content);
    }

    /**
     * Returns this so calls can be chained before showDialog; calling it after the dialog is
     * created updates the field but not the displayed text.
     */
    public ContentDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public void showDialog(FragmentManager fragmentManager, String tag)
    {
        DialogFragmentUtils.show(fragmentManager, tag, this);
    }

    @Override
    public void onResume() {
        // super.onResume has already centred the window and set its width; the parameters below
        // replace that with a full-screen size, an animation style and an opaque black background.
        super.onResume();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.dialogAnimation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0xFF000000));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saves the current showsDialog flag
        outState.putBoolean("android:showsDialog", getShowsDialog());
        // The key must match the one read in restoreState.
        outState.putCharSequence("content", content);
    }
}
