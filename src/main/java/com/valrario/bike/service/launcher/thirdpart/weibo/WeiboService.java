/*
 * Implements WeiboBase by handing login to a fresh WeiboLogin and sharing to a fresh WeiboShare or
 * WeiboShareApi. Each shareNoneApi or shareApi call replaces the helper object it holds. The
 * pass-through methods setAllObject, share, setShareParams, shareImg and handleWeiboResponse
 * therefore act on the WeiboShare made by the latest shareNoneApi call. They throw
 * NullPointerException if no such call was made. The listener-only shareNoneApi casts mContext to
 * Activity, so the context must be one; setContext can replace it beforehand.
 */
package com.valrario.bike.service.launcher.thirdpart.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WeiboService extends WeiboBase {

    private WeiboShareApi mWeiboShareApi;

    private WeiboLogin mWeiboLogin;

    private WeiboShare mWeiboShare;

    /**
     * Writes the inherited context field, which every share helper created afterwards receives.
     */
    public void setContext(Context context){
        mContext = context;
    }

    public WeiboService(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity, UICallbackListener<Data<LoginResp>> thirdCallback) {
        // Passes null key, redirect and scope into AuthInfo.
        mWeiboLogin = new WeiboLogin(activity);
        mWeiboLogin.login(activity,null,null,null);
        // Set after authorization has started, which is fine because WeiboLogin reads the callback
        // only when the token arrives.
        mWeiboLogin.setCallBack(thirdCallback);
    }
    @Override
    public void shareNoneApi(ShareType type, String title, String content, String imgUrl, String actionUrl) {
        mWeiboShare = new WeiboShare(mContext);
        mWeiboShare.share(type, title, content, imgUrl, actionUrl);
    }

    @Override
    public void shareApi(ShareType type, String title, String content, String imgUrl) {
        mWeiboShareApi = new WeiboShareApi(mContext);
        mWeiboShareApi.share(type,title,content,imgUrl);
    }

    @Override
    public void shareApi(ShareType type, String title, String content, String imgUrl, IShareListener listener) {
        mWeiboShareApi = new WeiboShareApi(mContext);
        mWeiboShareApi.setListener(listener);
        mWeiboShareApi.share(type,title,content,imgUrl);
    }

    @Override
    public void shareNoneApi(IShareListener listener) {
        mWeiboShare = new WeiboShare(mContext);
        mWeiboShare.setActivity((Activity) mContext);
        mWeiboShare.setListener(listener);
        // checkSupport creates and registers the share API and reports start or finished to the
        // listener; the content to share is supplied afterwards through setAllObject or
        // setShareParams.
        mWeiboShare.checkSupport();
    }

    @Override
    public void setAllObject(String title, String desc, String imgUrl, String actionUrl) {
        mWeiboShare.setAllObject(title, desc, imgUrl, actionUrl);
    }

    public void share(ShareType type, String title, String content, String imgUrl, String actionUrl){
        mWeiboShare.share(type, title, content, imgUrl, actionUrl);
    }

    public void setShareParams(ShareType type, String title, String content, String imgUrl, String actionUrl) {
        mWeiboShare.setShareParams(type,title,content,imgUrl,actionUrl);
    }

    public void shareImg(Bitmap bmp){
        mWeiboShare.shareImg(bmp);
    }

    public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response){
        mWeiboShare.handleWeiboResponse(intent,response);
    }
}
