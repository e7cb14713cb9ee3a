/*
 * A format-related operation rendered as an imageMogr2 path segment. The constructor always sets
 * mode 1, where the output depends on loadType. Footer loading gives "imageMogr2/format/<value>",
 * while header loading gives an empty string because the format then travels as an Accept header.
 * ImageUrlBuilder calls enableUrlFooter when this op shares a chain with other ops.
 */
package image.url.op;

import image.url.type.ImageFormat;
import image.url.type.LoadType;

/**
 * 格式转化
 */
public class FormatOp extends ImageOp {
    // 1: 格式转换
    // 2: gif动图抽帧
    // 3: 渐进式jpg
    private int mode;

    private ImageFormat format;

    private LoadType loadType;

    // 用于mode = 2
    private int frame = 1;

    // 用于mode = 3
    private boolean interlace = false;

    public FormatOp(ImageFormat format, LoadType loadType) {
        this.format = format;
        this.loadType = loadType;
        this.mode = 1;
    }

    @Override
    public String toQueryString() {
        switch (mode) {
            case 1:
                if (loadType == LoadType.LoadTypeUrlFooter) {
                    return "imageMogr2/format/" + this.format.getValue();
                } else {
                    // With header loading the URL carries nothing for this op.
                    return "";
                }
            case 2:
                return "imageMogr2/cgif/" + frame;
            case 3:
                // Example: interlace true renders "imageMogr2/interlace/1".
                return "imageMogr2/interlace/" + (interlace ? 1 : 0);
            default:
                return "";
        }
    }

    public void enableUrlFooter() {
        loadType = LoadType.LoadTypeUrlFooter;
    }

    public ImageFormat getFormat() {
        return format;
    }

    public LoadType getLoadType() {
        return loadType;
    }
}
