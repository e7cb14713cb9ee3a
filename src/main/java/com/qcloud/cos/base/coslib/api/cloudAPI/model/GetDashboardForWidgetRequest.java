/*
 * Request for dashboard data over a time span. The constructor adds OP dashboardForWidget and
 * Params, the URL-encoded JSON of startDate and endDate, taken exactly as the caller passes them.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.qcloud.cos.base.ui.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GetDashboardForWidgetRequest extends CloudApiRequest{
    public GetDashboardForWidgetRequest(String startTime, String endTime){
        super.buildParams();
        params.put("OP", "dashboardForWidget");

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("startDate", startTime);
        paramMap.put("endDate", endTime);

        // The map is a HashMap, so the key order in the JSON is not fixed.
        String param = JsonUtils.toJson(paramMap);
        try {
            // UTF-8 is a standard Java charset. If encoding did fail, the unencoded JSON would
            // still be put into Params.
            param = URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("Params", param);
    }
    @Override
    public String getAction() {
        return "IAPI";
    }

    @Override
    public String getHost() {
        return "cosbrowser.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-06-22";
    }
}
