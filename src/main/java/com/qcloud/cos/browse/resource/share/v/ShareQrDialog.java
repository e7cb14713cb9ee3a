/*
 * Centred dialog that shows a share link as a QR code, together with its extract code and expiry
 * text. newInstance packs the three strings into the argument bundle. onCreateDialog reads them
 * back into fields before setupViews draws the code and fills the labels, and onResume sizes the
 * window. Long-pressing the QR image saves a bitmap of the whole dialog view to the gallery.
 * Long-pressing the extract code copies it to the clipboard.
 */
package com.qcloud.cos.browse.resource.share.v;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.QrCodeUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.IconIds;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.util.BitmapSaver;

public class ShareQrDialog extends DialogFragment {
    private String url;
    private String extractCode;
    private String invalidation;

    /**
     * The values travel in the argument Bundle so they are restored if the fragment is recreated.
     * The keys "url", "extract" and "invalidation" must match those read in onCreateDialog.
     */
    public static ShareQrDialog newInstance(String url, String extractCode, String invalidation) {
        ShareQrDialog dialog = new ShareQrDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("extract", extractCode);
        args.putString("invalidation", invalidation);

        dialog.setArguments(args);
        return dialog;
    }

    private void setupViews(View view) {
        ImageView qrView = view.findViewById(R.id.qr_code_image);
        // The QR bitmap is encoded at 210dp square, converted to pixels for the current screen
        // density.
        qrView.setImageBitmap(QrCodeUtils.encodeQrCode(url,
                (int) SizeUtils.dpToPx(getContext(), 210.0F),
                (int) SizeUtils.dpToPx(getContext(), 210.0F)));
        qrView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Saves the whole dialog content, not only the QR image
                Bitmap bitmap;
                // The drawing cache is enabled on the root layout rather than on the image, so the
                // saved picture also contains the extract code and expiry text. Afterwards the
                // cache is disabled and destroyed so the bitmap is not kept.
                view.setDrawingCacheEnabled(true);
                bitmap = view.getDrawingCache();
                if (BitmapSaver.saveToGallery(getContext(), bitmap)) {
                    CosApplication.getInstance().showToast(R.string.qr_code_saved);
                }
                view.setDrawingCacheEnabled(false);
                view.destroyDrawingCache();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        TextView extractView = view.findViewById(R.id.extract_code_text);
        TextView invalidationView = view.findViewById(R.id.invalidation_text);
        extractView.setText(CosApplication.getInstance().getString(R.string.extract_code_format, extractCode));

        extractView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the raw code rather than the formatted label text.
                CosApplication.getInstance().copyToClipboard(extractCode);
                CosApplication.getInstance().showToastText(CosApplication.getInstance().
                        getString(R.string.copied));
                return false;
            }
        });
        invalidationView.setText(CosApplication.getInstance().getString(R.string.invalidation_format,
                invalidation));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_qr_code, null);
        // The fields must be filled before setupViews, which reads url, extractCode and
        // invalidation directly.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            extractCode = getArguments().getString("extract");
            invalidation = getArguments().getString("invalidation");
        }
        setupViews(view);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout's own background visible
        // around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // Sizing is done in onResume because the dialog window exists by then. Width comes
            // from a dimension resource, height wraps the content, and gravity keeps the dialog
            // centred.
            params.width = getResources().getDimensionPixelSize(IconIds.bgId);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
