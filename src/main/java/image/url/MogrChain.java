/*
 * Collects image operations in insertion order through chainable add methods that each return
 * this. ImageUrlBuilder reads the list through getOps and renders the ops in that same order.
 */
package image.url;

import image.url.op.FormatOp;
import image.url.op.ImageOp;
import image.url.op.RotateOp;
import image.url.op.ThumbnailOp;
import image.url.type.ImageFormat;
import image.url.type.LoadType;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片处理
 */
public class MogrChain {
    protected List<ImageOp> ops;

    public MogrChain() {
        ops = new ArrayList<>();
    }

    public MogrChain addFormat(ImageFormat format) {
        // Formats added here use footer loading, so buildUrl always writes them into the URL and
        // never turns them into an Accept header.
        FormatOp formatOp = new FormatOp(format, LoadType.LoadTypeUrlFooter);
        this.ops.add(formatOp);
        return this;
    }

    /**
     * Returns the live list, so changes made by callers alter the chain itself.
     */
    public List<ImageOp> getOps() {
        return ops;
    }

    /**
     * 根据原图EXIF信息自动旋正
     */
    public MogrChain addAutoOrient() {
        RotateOp rotateOp = new RotateOp();
        ops.add(rotateOp);
        return this;
    }

    /**
     * 缩放
     */
    public MogrChain addThumbnail(int width, int height) {
        ThumbnailOp thumbnailOp = new ThumbnailOp();
        // Selects the fixed width-and-height mode, e.g. 200 and 100 render as
        // "imageMogr2/thumbnail/200x100".
        thumbnailOp.setWidthHeight(width, height);
        ops.add(thumbnailOp);
        return this;
    }
}
