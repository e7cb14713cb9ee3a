/*
 * Shows a dialog body from a string resource in which three fixed substrings become highlighted
 * links, all opened through WebViewBrowserActivity: one opens a page bundled in the app's assets
 * and two open web pages. buildCustomView inflates the layout and bindViews installs the spanned
 * text. onResume then centers the window with a resource width and the height of its content.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.ConfirmDialogFragment;
import com.qcloud.cos.base.ui.activity.WebViewBrowserActivity;

public class PrivacyDialog extends ConfirmDialogFragment {

    private void bindViews(View view) {
        TextView contentView = (TextView) view.findViewById(R.id.content);
        contentView.setText(buildLinkText());
        // Without LinkMovementMethod the spans are colored but taps never reach their onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Turns the agreement and policy titles inside the text into colored, clickable links.
    private SpannableString buildLinkText() {
        Resources resources = getResources();
        String string = resources.getString(R.string.privacyText);
        // Each substring must be present in the resource text; a missing one makes indexOf return
        // -1, and setSpan rejects the negative start.
        int[] serviceRange = findRange(string, "\u300a\u670d\u52a1\u534f\u8bae\u300b");
        int[] privacyRange = findRange(string, "\u300a\u9690\u79c1\u653f\u7b56\u300b");
        int[] summaryRange = findRange(string, "\u300a\u9690\u79c1\u653f\u7b56\u6458\u8981\u300b");
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Opens a local asset file rather than a network address.
                WebViewBrowserActivity.start(PrivacyDialog.this.getActivity(), "file:///android_asset/about/\u8f6f\u4ef6\u8bb8\u53ef\u53ca\u7528\u6237\u670d\u52a1\u534f\u8bae.html");
            }
        }, serviceRange[0], serviceRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span covers exactly the clickable range.
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.highlight)), serviceRange[0], serviceRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                WebViewBrowserActivity.start(PrivacyDialog.this.getActivity(), "https://privacy.qq.com/document/preview/a9248308376e487fb1e49e8c13ef4b48");
            }
        }, privacyRange[0], privacyRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.highlight)), privacyRange[0], privacyRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                WebViewBrowserActivity.start(PrivacyDialog.this.getActivity(), "https://privacy.qq.com/document/preview/012e2d48b0dc424cb7b54490d60957af");
            }
        }, summaryRange[0], summaryRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.highlight)), summaryRange[0], summaryRange[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The end is exclusive, as setSpan expects; a 6-character part at index 3 gives {3, 9}.
     */
    private int[] findRange(String text, String part) {
        int indexOf = text.indexOf(part);
        return new int[]{indexOf, part.length() + indexOf};
    }

    @Override
    protected View buildCustomView() {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.privacy_dialog, null);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // A null window leaves the existing sizing untouched.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 17 is the value of Gravity.CENTER and -2 is WindowManager.LayoutParams.WRAP_CONTENT,
            // so this gives the same centered window with content height that InputDialog builds.
            layoutParams.gravity = 17;
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.privacyDialogWidth);
            layoutParams.height = -2;
            window.setAttributes(layoutParams);
        }
    }
}
