/*
 * Pairs a URL with named parameters that can hold several values each. ImageUrlBuilder stores the
 * Accept value here and may replace the URL after rebuilding it. Equality and the hash both cover
 * the URL and the parameters.
 */
package image.url;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * url包含的所有参数
 */
public class UrlWithParams {
    /**
     * LinkedHashMap keeps keys in first-insertion order, and each list keeps its values in the
     * order they were added.
     */
    private Map<String, List<String>> params;
    
    private URL url;

    public UrlWithParams(URL url) {
        this.params = new LinkedHashMap<>();
        this.url = url;
    }

    /**
     * A repeated key appends to its existing list instead of replacing it, so adding "Accept"
     * twice leaves two values.
     */
    public void addParam(String key, String value) {
        List<String> values;
        if (params.containsKey(key)) {
            values = params.get(key);
        } else {
            values = new ArrayList<>();
        }
        values.add(value);
        params.put(key, values);
    }

    public Map<String, List<String>> getParams() {
        return params;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UrlWithParams)) {
            return false;
        }

        UrlWithParams that = (UrlWithParams) o;

        return getUrl().equals(that.getUrl())
               && params.equals(that.params);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal objects get equal hashes.
        return 31 * getUrl().hashCode() + getParams().hashCode();
    }
}
