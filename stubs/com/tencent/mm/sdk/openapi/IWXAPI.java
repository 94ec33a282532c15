// Stand-in for the old WeChat SDK's IWXAPI: the app's handle on the WeChat client.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that started <package>.wxapi.WXEntryActivity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
