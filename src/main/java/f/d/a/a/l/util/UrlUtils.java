/*
 * Decodes URL-encoded text and splits a URL query string into a key-value map.
 */
package f.d.a.a.l.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * Returns the input unchanged when it is null or empty, or when the charset is unsupported.
     * URLDecoder also turns "+" into a space.
     */
    public static String urlDecode(final String value) {
        String result = value;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // Do nothing...
            }
        }
        return result;
    }

    /**
     * Returns null, not an empty map, for null or empty input. Everything up to the first "?" is
     * dropped; without a "?", the whole string is parsed as a query.
     */
    public static Map<String,String> parseQueryParams(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        int position = url.indexOf("?");
        if (position != -1) {
            position += 1;
            url = url.substring(position, url.length());
        }

        Map<String, String> parameters = new HashMap<>();
        String[] urlParts = url.split("&");

        for (String part : urlParts) {
            // A part with no "=" gives -1 here, so substring(0, -1) throws and the catch skips
            // that part. For "a?x=1&y=&z" only x=1 survives, since y has an empty value and z has
            // no "=". Values are decoded but keys are not, and a repeated key keeps its last
            // value.
            int index = part.indexOf("=");

            try {
                String key = part.substring(0,index);
                String value = part.substring(index+1);
                if (!TextUtils.isEmpty(value)) {
                    value = Uri.decode(value);
                    parameters.put(key, value);
                }
            } catch (StringIndexOutOfBoundsException e) {
                // Parts without '=' are skipped.
            }
        }

        return parameters;
    }
}
