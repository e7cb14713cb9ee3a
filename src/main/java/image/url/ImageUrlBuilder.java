/*
 * Turns a MogrChain of image operations into a UrlWithParams. A chain made of one FormatOp set to
 * header loading becomes an Accept param, and no operation text is added to the URL. Otherwise
 * every op's query string is joined with '|' and put at the front of the query, ahead of any
 * existing parameters and joined to them by '&'. Any FormatOp in such a chain is switched to
 * footer loading before it is rendered, so its format appears in the URL.
 */
package image.url;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import image.url.op.FormatOp;
import image.url.op.ImageOp;
import image.url.type.LoadType;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 构建支持urlfooter的url
 */
public class ImageUrlBuilder {
    @SuppressLint("DefaultLocale")
    public UrlWithParams buildUrl(URL rawUrl, MogrChain mogrChain) {
        // Starting from the raw URL means a null or empty op list returns it unchanged with no
        // params.
        UrlWithParams urlWithParams = new UrlWithParams(rawUrl);
        if (mogrChain.getOps() != null && mogrChain.getOps().size() != 0) {
            StringBuilder mogr = new StringBuilder();
            // 只有单个format操作且指定使用header时才设置Accept头，否则都拼接到url中
            if (mogrChain.getOps().size() == 1 && mogrChain.getOps().get(0) instanceof FormatOp && ((FormatOp) mogrChain.getOps().get(0)).getLoadType() == LoadType.LoadTypeAcceptHeader) {
                urlWithParams.addParam("Accept", "image/" + ((FormatOp) mogrChain.getOps().get(0)).getFormat().getValue());
            } else {
                for (ImageOp op : mogrChain.getOps()) {
                    if (op instanceof FormatOp) {
                        ((FormatOp) op).enableUrlFooter();
                    }
                    mogr.append(op.toQueryString());
                    mogr.append("|");
                }
                // Removes the '|' added after the last op; the loop ran at least once because the
                // list is non-empty here.
                mogr.deleteCharAt(mogr.length() - 1);
            }
            String raw = rawUrl.toString();
            int queryBegin = raw.indexOf("?");
            if (queryBegin == -1) {
                if (!TextUtils.isEmpty(mogr)) {
                    raw += "?" + mogr.toString();
                }
            } else {
                StringBuilder newUrl = new StringBuilder(raw);
                newUrl.insert(queryBegin + 1, mogr.toString() + "&");
                raw = newUrl.toString();
            }
            URL url = null;
            try {
                url = new URL(raw);
            } catch (MalformedURLException e) {
                // If the rebuilt string does not parse, url stays null and that null is what
                // setUrl stores below.
                e.printStackTrace();
            }
            urlWithParams.setUrl(url);
        }

        return urlWithParams;
    }
}
