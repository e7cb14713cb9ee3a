/*
 * Custom row view that renders one resource package: its total and used amounts scaled to a unit,
 * a type label, a region label, a validity range and, within ten days of expiry, the days left.
 * setPackage fills everything in one pass, and it also installs the more button's click handler,
 * so it must be called before that button does anything. It recolors the fields and swaps the
 * progress drawable depending on whether the expiry time has passed. Dates are parsed as
 * yyyy-MM-dd HH:mm:ss in GMT-8:00, and a more-button click goes to the listener given to
 * setOnMoreClickListener.
 */
package com.qcloud.cos.setting;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourcePackageResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.SizeFormatter;
import com.qcloud.cos.base.ui.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class COSResourceItemView extends ConstraintLayout {

    private TextView totalValue;
    private TextView totalUnit;
    private TextView typeName;
    private TextView regionName;
    private TextView validPeriod;
    private TextView remainingDays;
    private TextView usedText;
    private ProgressBar usageProgressBar;
    private View moreButton;
    private OnMoreClickListener moreClickListener;

    /**
     * Only the constructor taking an AttributeSet exists, so the view is created from XML or with
     * explicit attributes.
     */
    public COSResourceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflates the child layout with this view as the parent, so the children attach directly
        // to this ConstraintLayout and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_resource_item,this);
        totalValue = findViewById(R.id.total_value);
        totalUnit = findViewById(R.id.total_unit);
        typeName = findViewById(R.id.type_name);
        regionName = findViewById(R.id.region_name);
        validPeriod = findViewById(R.id.valid_period);
        remainingDays = findViewById(R.id.remaining_days);
        usedText = findViewById(R.id.used_text);
        usageProgressBar = findViewById(R.id.usage_progress);
        moreButton = findViewById(R.id.more_button);
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setPackage(GetResourcePackageResult.Package pkg) {
        // formatSize returns a value and a unit string as elements 0 and 1, and these go to
        // separate text views.
        String[] arr = formatSize(pkg.type, pkg.total);
        String totalValue = arr[0];
        String totalUnit = arr[1];
        this.totalValue.setText(totalValue);
        this.totalUnit.setText(totalUnit);
        this.typeName.setText(getTypeName(pkg.type));
        this.regionName.setText(getRegionName(pkg.zoneId, pkg.type, pkg.region));
        // Shows both dates with slashes and without the time part, joined by a hyphen.
        this.validPeriod.setText(String.format("%s-%s",formatDate(pkg.enableTime),formatDate(pkg.expireTime)));
        int remainingDays = getRemainingDays(pkg.expireTime);
        // getRemainingDays gives -1 outside its ten-day window, and that clears the text instead
        // of showing a count.
        if(remainingDays >= 0){
            this.remainingDays.setText(getResources().getString(R.string.remaining_days_format, remainingDays));
        } else {
            this.remainingDays.setText("");
        }

        // Expiry here is recomputed from expireTime against the device clock and drives only the
        // colors and the progress drawable; the more button below uses the separate pkg.expired
        // flag.
        boolean isExpired = isExpired(pkg.expireTime);
        if(isExpired){
            this.totalValue.setTextColor(getResources().getColor(R.color.text_expired));
            this.totalUnit.setTextColor(getResources().getColor(R.color.text_expired));
            this.typeName.setTextColor(getResources().getColor(R.color.text_expired));
            this.regionName.setTextColor(getResources().getColor(R.color.text_expired));
            this.validPeriod.setTextColor(getResources().getColor(R.color.text_expired));
            this.usageProgressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.progress_expired,null));

        } else {
            this.totalValue.setTextColor(getResources().getColor(R.color.text_primary));
            this.totalUnit.setTextColor(getResources().getColor(R.color.text_primary));
            this.typeName.setTextColor(getResources().getColor(R.color.text_primary));
            this.regionName.setTextColor(getResources().getColor(R.color.text_secondary));
            this.validPeriod.setTextColor(getResources().getColor(R.color.text_secondary));
            this.usageProgressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.progress_normal,null));

        }

        // Both are set visible on each bind, so state left from an earlier package cannot hide
        // them.
        ViewUtils.setVisible(this.usedText, true);
        ViewUtils.setVisible(this.usageProgressBar, true);
        // The more button appears only when showStatus is 1 and the package is not flagged
        // expired.
        boolean shouldShowDetail = pkg.showStatus == 1 && !pkg.expired;
        ViewUtils.setVisible(this.moreButton,shouldShowDetail);

        arr = formatSize(pkg.type, pkg.used);
        String usedValue = arr[0];
        String usedUnit = arr[1];
        this.usedText.setText(CosApplication.getInstance().getResources().getString(R.string.used_format,String.format(Locale.ENGLISH, "%s%s", usedValue, usedUnit)));

        // Percentage of the total already used. For example, used 30 of a total of 120 gives 25,
        // and the int cast truncates any fraction toward zero.
        this.usageProgressBar.setProgress((int) Math.abs(pkg.used * 100.0 / pkg.total));

        // Each call replaces the previous handler, so a click refers to the package bound last.
        this.moreButton.setOnClickListener(v -> onMoreClicked(pkg, v));
    }

    private void onMoreClicked(GetResourcePackageResult.Package pkg, View v) {
        if (this.moreClickListener != null) {
            // Passes moreButton itself as the view, whatever view raised the click, and does
            // nothing while no listener is set.
            moreClickListener.onMoreClick(this.moreButton, pkg);
        }
    }

    /**
     * Returns whole days left, rounded up, only when expiry is in the future and less than ten
     * days (864000 seconds) away, and -1 otherwise. For example, 36 hours left is 1.5 days, which
     * ceil turns into 2. An unparsable time gives -1 from parseTimestamp, which fails the first
     * test and so also yields -1.
     */
    private int getRemainingDays(String expireTime) {
        long expire = parseTimestamp(expireTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT-8:00"));
        long current = System.currentTimeMillis() / 1000;

        if (expire > current && expire < current + 10 * 24 * 3600) {
            return (int)Math.ceil((expire - current) / (24 * 3600.0));
        } else {
            return -1;
        }
    }


    /**
     * Maps a package type code to its string resource, and an unknown code shows the literal text
     * type.
     */
    private String getTypeName(String type) {
        Resources res = getResources();
        switch (type){
            case "std_storage":
                return res.getString(R.string.type_std_storage);
            case "arc_storage":
                return res.getString(R.string.type_arc_storage);
            case "dp_arc_storage":
                return res.getString(R.string.type_dp_arc_storage);
            case "int_storage":
                return res.getString(R.string.type_int_storage);
            case "sia_storage":
                return res.getString(R.string.type_sia_storage);
            case "std_request":
                return res.getString(R.string.type_std_request);
            case "sia_request":
                return res.getString(R.string.type_sia_request);
            case "acc_traffic":
                return res.getString(R.string.type_acc_traffic);
            case "acc_traffic_foreign":
                return res.getString(R.string.type_acc_traffic_foreign);
            case "acc_traffic_china":
                return res.getString(R.string.type_acc_traffic_china);
            case "xregion_traffic":
                return res.getString(R.string.type_xregion_traffic);
            case "idc_traffic":
                return res.getString(R.string.type_idc_traffic);
            case "cdn_traffic":
                return res.getString(R.string.type_cdn_traffic);
            default:
                return "type";
        }
    }
    /**
     * Zone ids 470002 and 470003 are checked first and take precedence over the region code.
     * Region codes 0 and 99 share one label. For 97 and 98, types starting with acc get a separate
     * label. Every other code is looked up in RegionsManager.
     */
    private String getRegionName(long zoneId, String type, String region) {
        if (zoneId == 470002L) {
            return getResources().getString(R.string.region_97);
        }
        if (zoneId == 470003L) {
            return getResources().getString(R.string.region_98);
        }
        if("0".equals(region) || "99".equals(region)){
            return getResources().getString(R.string.region_all);

        }
        if("97".equals(region)){
            if (type.startsWith("acc")){
                return getResources().getString(R.string.region_97_acc);
            } else {
                return getResources().getString(R.string.region_97);
            }
        }
        if("98".equals(region)){
            if (type.startsWith("acc")){
                return getResources().getString(R.string.region_98_acc);
            } else {
                return getResources().getString(R.string.region_98);
            }
        }

        return RegionsManager.getInstance().getLabel(region);
    }

    /**
     * Chooses the step size by type: storage uses steps of 1024, request and traffic use steps of
     * 1000, and anything else uses 1024. Each case passes six unit labels, the five divisors
     * between them and a one-decimal pattern. The checks run in order, so a type containing both
     * storage and traffic is treated as storage.
     */
    private String[] formatSize(String type, double size) {
        if (type.contains("storage")) {
            return SizeFormatter.format(
                    size,
                    new String[]{
                            "B", "K", "M", "G", "T", "P"
                    },
                    new int[] { 1024, 1024, 1024, 1024, 1024 },
                    "#.#"
            );
        } else if (type.contains("request")) {
            return SizeFormatter.format(
                    size,
                    new String[]{
                            "B", "K", "M", "G", "T", "P"
                    },
                    new int[] { 1000, 1000, 1000, 1000, 1000 },
                    "#.#"
            );
        } else if (type.contains("traffic")) {
            return SizeFormatter.format(
                    size,
                    new String[]{
                            "B", "K", "M", "G", "T", "P"
                    },
                    new int[] { 1000, 1000, 1000, 1000, 1000 },
                    "#.#"
            );
        } else {
            return SizeFormatter.format(
                    size,
                    new String[]{
                            "B", "K", "M", "G", "T", "P"
                    },
                    new int[] { 1024, 1024, 1024, 1024, 1024 },
                    "#.#"
            );
        }
    }

    /**
     * Keeps the text before the first space and turns hyphens into slashes. The input must contain
     * a space, because indexOf returns -1 otherwise and substring then throws.
     */
    private String formatDate(String date) {

        return date.substring(0, date.indexOf(" ")).replace("-", "/");
    }

    /**
     * Compares seconds since the epoch, and a parse failure returns -1, so it counts as expired.
     */
    private boolean isExpired(String expire) {
        long time = parseTimestamp(expire, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT-8:00"));
        long now = System.currentTimeMillis() / 1000;
        return time < now;
    }

    /**
     * Returns seconds since the epoch, or -1 when the text does not match the pattern, and a null
     * timeZone leaves the formatter on the default zone. A new formatter is built on each call, so
     * no formatter is shared between threads.
     */
    private long parseTimestamp(String date, String format, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        try {
            Date parsedDate = sdf.parse(date);
            return parsedDate.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public interface OnMoreClickListener {
        void onMoreClick(View v,GetResourcePackageResult.Package pkg);
    }
}
