// Stand-in for the WeChat OpenSDK's BaseResp: a response the WeChat app hands back.
package com.tencent.mm.opensdk.modelbase;

/**
 * Has no errCode or errStr, unlike the OpenSDK's BaseResp.
 */
public abstract class BaseResp {

    public abstract int getType();
}
