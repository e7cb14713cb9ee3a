/*
 * Builds a request for a temporary federation token from the STS host. The constructors fill
 * params with a fixed Name, the region and a JSON policy string, and the three overrides give the
 * action, API version and host.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class GetStsRequest extends CloudApiRequest {
    /**
     * Policy documents meant for the policy argument; this one allows every action on every
     * resource.
     */
    public static String CLOUD_GLOBAL_POLICY =
            "{\"statement\": [{\"action\": [\"*\"],\"effect\": \"allow\",\"resource\":[\"*\"]}],\"version\": \"2.0\"}";

    public static String COS_GLOBAL_POLICY =
            "{\"statement\": [{\"action\": [\"name/cos:*\"],\"effect\": \"allow\",\"resource\":[\"*\"]}],\"version\": \"2.0\"}";

    /**
     * Allows only listing, creating and invoking functions, on any resource.
     */
    public static String SCF_LIST_CREATE_INVOKE_POLICY =
            "{\"statement\": [{\"action\": [\"name/scf:ListFunctions\", \"name/scf:CreateFunction\", \"name/scf:InvokeFunction\"],\"effect\": \"allow\",\"resource\":[\"*\"]}],\"version\": \"2.0\"}";

    public GetStsRequest(String region, String policy) {
        super.buildParams();
        params.put("Name", "cosbrowser-android");
        params.put("Region", region);
        params.put("Policy", policy);
    }

    /**
     * Adds DurationSeconds as a decimal string on top of the two-argument setup; for example, 3600
     * is sent as "3600".
     */
    public GetStsRequest(String region, String policy, int durationSeconds) {
        this(region, policy);
        params.put("DurationSeconds", String.valueOf(durationSeconds));
    }

    @Override
    public String getAction() {
        return "GetFederationToken";
    }

    @Override
    public String getVersion() {
        return "2018-08-13";
    }

    @Override
    public String getHost() {
        return "sts.tencentcloudapi.com";
    }
}
