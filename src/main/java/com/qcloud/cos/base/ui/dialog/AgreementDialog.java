/*
 * Shows a dialog body whose text comes from a string resource, with two fixed substrings turned
 * into highlighted links and a check box below them; each link opens a web page through
 * WebViewBrowserActivity. buildCustomView inflates the layout, and bindViews fills it and stores
 * the check box. shouldIgnoreClick then reads that box, so it depends on buildCustomView having
 * run first.
 */
package com.qcloud.cos.base.ui.dialog;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.ConfirmDialogFragment;
import com.qcloud.cos.base.ui.activity.WebViewBrowserActivity;

public class AgreementDialog extends ConfirmDialogFragment {

    /**
     * Set in bindViews and read by shouldIgnoreClick, so it is null until the custom view has been
     * built.
     */
    private CheckBox agreeBox;

    private void bindViews(View view) {
        TextView contentView = (TextView) view.findViewById(R.id.content);
        this.agreeBox = (CheckBox) view.findViewById(R.id.agreeCheck);
        contentView.setText(buildAgreementText());
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it the ranges are
        // colored but never respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Turns the agreement titles inside the text into colored, clickable links.
    private SpannableString buildAgreementText() {
        Resources resources = getResources();
        String string = resources.getString(R.string.agreementText);
        // The resource text must contain each substring; if one is absent, indexOf yields -1 and
        // setSpan rejects the negative start.
        int[] serviceRange = findRange(string, "\u300a\u817e\u8baf\u4e91\u670d\u52a1\u534f\u8bae\u300b");
        int[] slaRange = findRange(string, "\u300a\u5bf9\u8c61\u5b58\u50a8\u670d\u52a1\u7b49\u7ea7\u534f\u8bae\u300b");
        SpannableString spannableString = new SpannableString(string);
        // The color span below covers the same range as the clickable one.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                WebViewBrowserActivity.start(AgreementDialog.this.getActivity(), "https://cloud.tencent.com/document/product/301/1967");
            }
        }, serviceRange[0], serviceRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.highlight)), serviceRange[0], serviceRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                WebViewBrowserActivity.start(AgreementDialog.this.getActivity(), "https://cloud.tencent.com/document/product/301/1979");
            }
        }, slaRange[0], slaRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.highlight)), slaRange[0], slaRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns the first occurrence as start and exclusive end, as setSpan expects; a 4-character
     * part found at index 10 gives {10, 14}.
     */
    private int[] findRange(String text, String part) {
        int indexOf = text.indexOf(part);
        return new int[]{indexOf, part.length() + indexOf};
    }

    @Override
    protected View buildCustomView() {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.agreement_dialog, null);
        bindViews(inflate);
        return inflate;
    }

    @Override
    protected boolean shouldIgnoreClick() {
        // Returns true while the box is unchecked, so the base class's click hook gets an ignore
        // request until the user ticks it.
        return !this.agreeBox.isChecked();
    }
}
