// Stand-in for the old WeChat SDK's WXAPIFactory. The IWXAPI it makes is in memory: it counts as
// an installed WeChat with timeline support. Where WeChat answers a request by starting the app's
// <package>.wxapi.WXEntryActivity with the answer in the intent, sendReq does that itself:
// a sign-in answers a SendAuth.Resp with a code made per call (the WeChat user of this install,
// made once and kept in the app's data like the WeChat client keeps its signed-in user, then "."
// and a one-time part: the stand-in of WeChat's API in stubs/backend reads it so), a share answers
// a SendMessageToWX.Resp, errCode 0 for a message with content, ERR_SENT_FAILED for an empty one.
// handleIntent reads that answer back and hands it to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class WXAPIFactory {
    /** API level reported as installed: the first level with timeline sharing. */
    private static final int SUPPORT_API = 0x21020001;

    // the answer's extras in the intent that starts WXEntryActivity
    private static final String KIND = "wxapi_resp_kind";// "auth" or "message"
    private static final String ERR_CODE = "wxapi_resp_err_code";
    private static final String TRANSACTION = "wxapi_resp_transaction";
    private static final String CODE = "wxapi_resp_code";
    private static final String STATE = "wxapi_resp_state";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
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
                if (mRegisteredAppId == null) {
                    return false;
                }
                Intent answer = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    answer.putExtra(KIND, "auth");
                    answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    answer.putExtra(CODE, user(context) + "." + UUID.randomUUID().toString().replace("-", ""));
                    answer.putExtra(STATE, ((SendAuth.Req) req).state);
                } else if (req instanceof SendMessageToWX.Req) {
                    WXMediaMessage message = ((SendMessageToWX.Req) req).message;
                    answer.putExtra(KIND, "message");
                    answer.putExtra(ERR_CODE, message != null && message.mediaObject != null
                            ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED);
                } else {
                    return false;
                }
                context.getApplicationContext().startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String kind = intent == null ? null : intent.getStringExtra(KIND);
                BaseResp resp;
                if ("auth".equals(kind)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    auth.state = intent.getStringExtra(STATE);
                    resp = auth;
                } else if ("message".equals(kind)) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra(TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** The WeChat user signed in on this install. */
    private static String user(Context context) {
        SharedPreferences account = context.getApplicationContext()
                .getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
        String user = account.getString("user", null);
        if (user == null) {
            user = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            account.edit().putString("user", user).commit();
        }
        return user;
    }
}
