/*
 * Base for result objects that carry a ResultStatus and write it to JSON. Subclasses call
 * super.toJson and add their own keys to the object it returns.
 */
package net.belderix.result;

import net.belderix.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultBase {
    protected ResultStatus status;

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null status leaves the key out, because org.json's put removes a key when given
            // null.
            json.put("status", status == null ? null : status.name());
        } catch (JSONException e) {
            // A JSON error is printed only when DebugLog.enabled is set, and the object built so
            // far is still returned.
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }

        return json;
    }
}
