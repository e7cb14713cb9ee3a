// Stand-in for the WeChat OpenSDK's WXLaunchMiniProgram: the request that opens a mini program and the response it returns with.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLaunchMiniProgram {
    public static final int COMMAND_TYPE = 19;

    public static class Req extends BaseReq {
        /**
         * Only the release type is defined here; the OpenSDK also defines test and preview types.
         */
        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType = MINIPTOGRAM_TYPE_RELEASE;

        @Override
        public int getType() {
            return COMMAND_TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String extMsg;

        @Override
        public int getType() {
            return COMMAND_TYPE;
        }
    }
}
