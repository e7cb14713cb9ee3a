/*
 * Adds the target IP to the base JSON, producing keys "status" and "targetIp". The constructor is
 * protected, so only subclasses or classes in this package can create one.
 */
package net.belderix.result;

import net.belderix.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetIpResult extends ResultBase {
    protected String targetIp;

    protected TargetIpResult(String targetIp) {
        this.targetIp = targetIp;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // A null targetIp leaves this key out, just as a null status does.
            json.put("targetIp", targetIp);
        } catch (JSONException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }

        return json;
    }
}
