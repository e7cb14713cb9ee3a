/*
 * Builds one thumbnail segment whose pattern is picked by mode, filling it from the fields that
 * pattern uses. setWidthHeight is the only setter and selects mode 6. Mode starts at 0, which
 * falls to the default branch and renders an empty string, so an op never configured adds nothing
 * but the '|' separator in a chain.
 */
package image.url.op;

import android.annotation.SuppressLint;

/**
 * 等比限定宽高缩放
 */
public class ThumbnailOp extends ImageOp {
    private int mode;

    private int widthPercent;

    private int heightPercent;

    private int widthPx;

    private int width;

    private int height;

    private int area;

    @SuppressLint("DefaultLocale")
    @Override
    public String toQueryString() {
        // Example: mode 6 with width 200 and height 100 gives "imageMogr2/thumbnail/200x100", and
        // mode 9 with area 10000 gives "imageMogr2/thumbnail/10000@".
        switch (mode) {
            case 1:
                return String.format("imageMogr2/thumbnail/!%dp", this.widthPercent);
            case 2:
                return String.format("imageMogr2/thumbnail/!%dpx", this.widthPx);
            case 3:
                return String.format("imageMogr2/thumbnail/!x%dp", this.heightPercent);
            case 4:
                return String.format("imageMogr2/thumbnail/%dx", this.width);
            case 5:
                return String.format("imageMogr2/thumbnail/x%d", this.height);
            case 6:
                return String.format("imageMogr2/thumbnail/%dx%d", this.width, this.height);
            case 7:
                return String.format("imageMogr2/thumbnail/!%dx%dr", this.width, this.height);
            case 8:
                return String.format("imageMogr2/thumbnail/%dx%d!", this.width, this.height);
            case 9:
                return String.format("imageMogr2/thumbnail/%d@", this.area);
            default:
                return "";
        }
    }

    /**
     * Overwrites any earlier mode and returns this so calls can be chained.
     */
    public ThumbnailOp setWidthHeight(int width, int height) {
        this.mode = 6;
        this.width = width;
        this.height = height;
        return this;
    }
}
