/*
 * Holds an icon resource id in a static field; getIcon returns 0 until setIcon is called.
 */
package app.cos.lib.icon;

/**
 * The app icon resource, set once at start.
 */
public class IconSetter {
    private static int iconRes;

    public static void setIcon(int resId) {
        iconRes = resId;
    }

    public static int getIcon() {
        return iconRes;
    }
}
