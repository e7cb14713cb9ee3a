/*
 * getValue returns the lowercase name used in the conversion parameter, e.g. WEBP gives "webp".
 */
package image.url.type;

/**
 * Target formats of the imageMogr2 format conversion.
 */
public enum ImageFormat {
    WEBP("webp");

    private final String value;

    ImageFormat(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
