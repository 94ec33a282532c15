// Stand-in for the old WeChat SDK's WXAPIFactory. The IWXAPI it makes is in memory: it counts as
// an installed WeChat with timeline support, and sendReq accepts a request (returns true) without
// any answer, as no WeChat client exists to send one back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /** API level reported as installed: the first level with timeline sharing. */
    private static final int SUPPORT_API = 0x21020001;

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegisteredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                mRegisteredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORT_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return req != null && mRegisteredAppId != null;
            }
        };
    }
}
