/*
 * Builds a Weibo share request from content held in fields and sends it through the Weibo SDK. The
 * caller must call setActivity before init, because init passes that activity to createWeiboAPI
 * and then registers the app. Image shares also need setImageView first, since getImageObj reads
 * the view's drawable. sendMultiMessage assembles one multi-message from whichever parts its flags
 * request. It then sends that message from the stored activity when the share type is
 * SHARE_CLIENT, which is the default.
 */
package com.valrario.bike.service.launcher.thirdpart.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class NewWeiboShare {
    /** 客户端分享 */
    public static final int SHARE_CLIENT = 1;
    /** 微博提供的方法 */
    public static final int SHARE_ALL_IN_ONE = 2;

    /** 微博分享接口实例 */
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Selects the branch that sendMultiMessage takes at the send step; it starts as SHARE_CLIENT.
     */
    private int mShareType = SHARE_CLIENT;

    private Activity mActivity;
    private ImageView mImageView;
    private String mTitle;
    private Bitmap mThumbBitmap;
    private String mActionUrl;
    private String mDesc;

    /**
     * Depends on setActivity having run, because createWeiboAPI receives mActivity; the API
     * instance stored here is the one that sendMultiMessage later uses.
     */
    public void init() {
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, WeiboAppkey.APP_KEY);

        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 获取分享的文本模板。
     *
     * @return 分享的文本模板
     */
    private String getSharedText() {
        return null;
    }

    /**
     * 获取分享的图片
     *
     * @return 分享的图片
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The cast assumes the view holds a BitmapDrawable: any other drawable type throws
        // ClassCastException, and an empty view returns null, so getBitmap then throws
        // NullPointerException.
        BitmapDrawable drawable = (BitmapDrawable) mImageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 获取分享的文本模板。
     *
     * @return 分享的文本模板
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call gives every webpage object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = mTitle;
        mediaObject.description = mDesc;

        // 设置缩略图
        mediaObject.setThumbImage(mThumbBitmap);
        mediaObject.actionUrl = mActionUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
                                  boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Each true flag fills a separate slot, so text, image and webpage can all travel in the
        // same message; the music, video and voice flags are not read.
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }

        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }

        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        if (mShareType == SHARE_CLIENT) {
            // Needs both mActivity and the API created by init; before init, mWeiboShareAPI is
            // still null here.
            mWeiboShareAPI.sendRequest(mActivity, request);
        } else if (mShareType == SHARE_ALL_IN_ONE) {
        }
    }
}
