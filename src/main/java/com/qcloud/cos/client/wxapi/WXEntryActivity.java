/*
 * Receives IWXAPI callbacks and turns a mini program return into a new login. onCreate and
 * onNewIntent both pass the current intent to the API, which then calls back onReq or onResp. Only
 * responses of type 19 are handled: the token is read from the JSON extMsg, the app is sent to the
 * "/login/main" route with it, and this activity finishes.
 */
package com.qcloud.cos.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qcloud.cos.base.ui.CosApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.router.core.QRouter;

import com.qcloud.cos.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    String appId = "YOUR_WECHAT_APP_ID";

    IWXAPI api;

    private void launchLogin(String token) {
        CosApplication.getInstance().finishAllActivities();
        QRouter.getInstance().build("/login/main").withString("token", token).navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);

        // Created once here and reused by onNewIntent.
        api = WXAPIFactory.createWXAPI(this, appId, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so getIntent below returns the new intent, not the one that started
        // the activity.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // 19: 小程序跳转返回
        if (type == 19) {
            String extMsg = ((WXLaunchMiniProgram.Resp)resp).extMsg;
            // If extMsg is not JSON or has no "token", the error is printed and the empty token is
            // still passed to launchLogin.
            String token = "";
            try {
                token = new JSONObject(extMsg).getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            launchLogin(token);
            finish();
        }
    }
}
