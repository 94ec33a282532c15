/*
 * Defines the abstract Weibo service contract on top of BaseService. It offers two share paths,
 * shareApi and shareNoneApi, each with two overloads, a setter for the share content, and a
 * third-party login that reports a LoginResp through a UI callback. The constructor hands its
 * Context to BaseService unchanged.
 */
package com.valrario.bike.service.launcher.thirdpart.weibo;

import android.app.Activity;
import android.content.Context;

import com.valrario.bike.service.base.BaseService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;

public abstract class WeiboBase extends BaseService {
    public WeiboBase(Context context) {
        super(context);
    }

    public abstract void shareApi(ShareType type, String title, String content, String imgUrl);

    public abstract void shareNoneApi(ShareType type, String title, String content, String imgUrl, String actionUrl);

    public abstract void shareApi(ShareType type, String title, String content, String imgUrl, IShareListener listener);

    /**
     * This overload carries no content; in WeiboService the content is supplied afterwards through
     * setAllObject.
     */
    public abstract void shareNoneApi(IShareListener listener);

    public abstract void setAllObject(String title, String desc, String imgUrl, String actionUrl);

    public abstract void login(Activity activity, UICallbackListener<Data<LoginResp>> thirdCallback);
}
