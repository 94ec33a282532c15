/*
 * Runs Weibo SSO authorization and, on success, turns the returned token into a third-party login
 * request for LoginService. login creates the SsoHandler once and starts authorization with an
 * internal listener. The host activity must forward its onActivityResult here so the handler can
 * pass the result to that listener. A valid token is saved with AccessTokenKeeper and sent
 * together with the user id, and the login outcome goes to the callback set by setCallBack. An
 * invalid token, an error or a cancel is instead broadcast as an AuthResult under a receiver
 * permission, and a cancel also finishes the activity.
 */
package com.valrario.bike.service.launcher.thirdpart.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.service.launcher.thirdpart.AuthResult;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLogin {
    private final String TAG = WeiboLogin.class.getSimpleName();
    /**
     * Extra key under which sendAuthRes stores the AuthResult; receivers must read it with the
     * same key.
     */
    public static final String AUTH_RESULT = "auth_result";
    /** 登陆认证对应的listener */
    private AuthListener mAuthListener;

    /** SSO 授权 */
    protected SsoHandler mSsoHandler;

    private Context mContext;

    private Activity mActivity;

    /** 登录结果回调 */
    private UICallbackListener<Data<LoginResp>> mUICallbackListener;

    public WeiboLogin(Context context) {
        mContext = context;
    }

    public boolean login(Activity activity, String appKey, String redirectUrl, String scope) {
        mActivity = activity;
        mAuthListener = new AuthListener();
        // The handler is built only once and then reused, so once it exists, the appKey,
        // redirectUrl and scope of later calls are ignored. A new AuthListener is still created on
        // every call.
        if (mSsoHandler == null) {
            // 1. 创建一个 AuthInfo 对象。
            // 2. 创建 SsoHandler 实例。
            AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, scope);
            mSsoHandler = new SsoHandler(activity, authInfo);
        }
        // 3. 授权
        mSsoHandler.authorize(mAuthListener);
        // Always returns true, because the real outcome arrives later through AuthListener.
        return true;
    }

    /**
     * Runs the same authorization with a listener the caller supplies, so nothing here saves a
     * token or sends a login request; it shares the single SsoHandler with login.
     */
    public void justAuth(Activity activity, String appKey, String redirectUrl, String scope, WeiboAuthListener listener){
        if (mSsoHandler == null) {
            AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, scope);
            mSsoHandler = new SsoHandler(activity, authInfo);
        }
        mSsoHandler.authorize(listener);
    }

    /**
     * The callback is read only when onComplete runs, so it may be set after login has started, as
     * WeiboService does.
     */
    public void setCallBack(UICallbackListener<Data<LoginResp>> listener) {
        mUICallbackListener = listener;
    }

    /**
     * @see {@link Activity#onActivityResult}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 将授权 Activity 的结果交给 SsoHandler 处理
         */
        if (mSsoHandler != null) {
            // Does nothing until login or justAuth has created the handler.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    private void sendAuthRes(AuthResult authRes) {
        Intent intent = new Intent("com.valrario.bike.weibo_auth");
        intent.putExtra(AUTH_RESULT, authRes);
        // Only receivers that hold this permission get the broadcast, and they find the result
        // under AUTH_RESULT.
        mContext.sendBroadcast(intent,"com.valrario.bike.RECEIVE_WEIBO_AUTH");
    }

    /**
     * 微博认证授权回调类。 SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack}
     * 后，该回调才会被执行。 授权成功后保存 Token 并用其进行第三方登录。
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Log.i(TAG, "onComplete");
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid or missing token ends the flow with an AUTH_EXCEPTION broadcast.
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
            } else {
                AuthResult authRes = AuthResult.AUTH_EXCEPTION;
                authRes.setDes("invalid access token");
                sendAuthRes(authRes);
                return;
            }
            // The token string, the Weibo account type and the Weibo uid together form the
            // third-party login request; its response goes to mUICallbackListener.
            ThirdLoginRequest thirdLoginRequest = new ThirdLoginRequest();
            thirdLoginRequest.setAccessToken(mAccessToken.getToken());
            thirdLoginRequest.setAccountType(HttpConstant.ThirdLogin.ThirdLoginType.WB_TYPE.getType());
            thirdLoginRequest.setThirdId(mAccessToken.getUid());
            ServiceManager.getInstance().getService(LoginService.class).login(thirdLoginRequest, mUICallbackListener);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.i(TAG, "---------" + e.toString());
            AuthResult authRes = AuthResult.AUTH_EXCEPTION;
            authRes.setDes(e.toString());
            sendAuthRes(authRes);
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "onCancel");
            AuthResult authRes = AuthResult.AUTH_CANCEL;
            sendAuthRes(authRes);
            // Finishes the activity given to login, which is stored before this listener can be
            // triggered.
            mActivity.finish();
        }
    }

}
