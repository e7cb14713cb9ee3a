/*
 * Rotation operation. Nothing shown changes angle from -1, so it renders
 * "imageMogr2/rotate/auto-orient".
 */
package image.url.op;

/**
 * 旋转，angle为-1时根据EXIF信息自动旋正
 */
public class RotateOp extends ImageOp {
    private int angle = -1;

    @Override
    public String toQueryString() {
        if (angle == -1) {
            return String.format("imageMogr2/rotate/%s", "auto-orient");
        } else {
            return "imageMogr2/rotate/" + angle;
        }
    }
}
