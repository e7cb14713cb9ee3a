/*
 * Builds a string Bundle from alternating key and value arguments.
 */
package app.util;

import android.os.Bundle;

public class BundleUtils {

    /**
     * 创建Bundle
     * @param keyValues key,value,key,value,...
     */
    public static Bundle createBundle(String... keyValues) {
        Bundle bundle = new Bundle();
        // The length minus one bound drops an unpaired last key: ("a","1","b") stores only a=1,
        // and no arguments give an empty Bundle.
        for (int i = 0; i < keyValues.length - 1; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }
}
