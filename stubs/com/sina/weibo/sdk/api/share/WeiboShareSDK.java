// Stand-in for the Weibo SDK 3.x WeiboShareSDK. The IWeiboShareAPI it makes is in memory: it
// counts as an installed Weibo client with multi-message support, and as no client exists to send
// the answer back by intent, sendRequest answers the requesting activity itself on the main thread
// (when it is an IWeiboHandler.Response): errCode 0 for a message with content, 2 for an empty one.
// Without a token the user signs in first (SsoHandler): the share is answered once signed in, or
// with errCode 1 (cancelled) when the sign-in is refused.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {
    /** API level reported as installed: the first level with multi-message sharing. */
    private static final int SUPPORT_API = 10351;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return SUPPORT_API;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                // answers go straight to the activity in sendRequest, never through an intent
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, final BaseRequest request) {
                if (!(activity instanceof IWeiboHandler.Response)) {
                    return true;
                }
                final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BaseResponse resp = new BaseResponse();
                        resp.transaction = request.transaction;
                        resp.errCode = hasContent(request) ? 0 : 2;
                        handler.onResponse(resp);
                    }
                });
                return true;
            }

            /** With no token the user signs in first; the share is answered after that. */
            @Override
            public boolean sendRequest(final Activity activity, final BaseRequest request, AuthInfo authInfo,
                    String token, final WeiboAuthListener listener) {
                if (!TextUtils.isEmpty(token)) {
                    return sendRequest(activity, request);
                }
                new SsoHandler(activity, authInfo).authorize(new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        listener.onComplete(values);
                        sendRequest(activity, request);
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        listener.onWeiboException(e);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                        if (activity instanceof IWeiboHandler.Response) {
                            BaseResponse resp = new BaseResponse();
                            resp.transaction = request.transaction;
                            resp.errCode = 1;
                            ((IWeiboHandler.Response) activity).onResponse(resp);
                        }
                    }
                });
                return true;
            }
        };
    }

    private static boolean hasContent(BaseRequest request) {
        if (request instanceof SendMultiMessageToWeiboRequest) {
            WeiboMultiMessage m = ((SendMultiMessageToWeiboRequest) request).multiMessage;
            return m != null && (m.textObject != null || m.imageObject != null || m.mediaObject != null);
        }
        if (request instanceof SendMessageToWeiboRequest) {
            WeiboMessage m = ((SendMessageToWeiboRequest) request).message;
            return m != null && m.mediaObject != null;
        }
        return false;
    }
}
