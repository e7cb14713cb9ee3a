// Stand-in for the WeChat OpenSDK's WXAPIFactory: there is no WeChat app to send to, so requests are not delivered; an intent carrying EXTRA_COMMAND_TYPE (19) and EXTRA_EXT_MSG is handed to the handler as a mini-program response.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
    public static final String EXTRA_EXT_MSG = "wxapi_ext_msg";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI();
    }

    private static class LocalWXAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            // Always true here; the OpenSDK registers the id with the WeChat app.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Always false here and delivers nothing; the OpenSDK hands the request to the WeChat
            // app.
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != WXLaunchMiniProgram.COMMAND_TYPE) {
                return false;
            }
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            resp.extMsg = intent.getStringExtra(EXTRA_EXT_MSG);
            handler.onResp(resp);
            return true;
        }
    }
}
