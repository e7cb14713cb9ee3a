/*
 * Holds the cookie login fields and keeps the item list as JSON array text, which getItems parses
 * back on each call.
 */
package cos.login.credential.model;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CookieLoginKey {
    String uin;
    String skey;
    String itemsJson;


    /**
     * On malformed JSON the error is printed and the items added so far are returned. The result
     * is an empty list if the text isn't an array at all.
     */
    public List<String> getItems() {
        List<String> itemList = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(itemsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                itemList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    public String getItemsJson() {
        return itemsJson;
    }

    public String getUin() {
        return uin;
    }

    public String getSkey() {
        return skey;
    }

    /**
     * Example: items ["a","b"] are stored as the text ["a","b"].
     */
    public CookieLoginKey(String uin, String skey, List<String> items) {
        this(uin,skey, new JSONArray(items).toString());
    }

    public CookieLoginKey(String uin, String skey, String itemsJson) {
        this.uin = uin;
        this.skey= skey;
        this.itemsJson = itemsJson;
    }
}
