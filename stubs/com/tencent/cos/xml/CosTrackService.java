// Stand-in for the object-storage SDK's usage-report switch; reports go nowhere (stubs/, see README).
package com.tencent.cos.xml;

import android.content.Context;

public class CosTrackService {
    private static String region;
    private static String topicId;

    public static void initCLs(Context context, String region, String topicId) {
        CosTrackService.region = region;
        CosTrackService.topicId = topicId;
    }
}
