/*
 * Base type for image operations; each renders itself as one query segment, and ImageUrlBuilder
 * joins these segments with '|'.
 */
package image.url.op;

public abstract class ImageOp {
    public abstract String toQueryString();
}
