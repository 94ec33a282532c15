/*
 * Shares text, an image or a webpage card to the Weibo client through the Weibo SDK and reports
 * progress to an IShareListener with the code 3. Setup comes from share or checkSupport, both of
 * which create and register the share API and then report start when the client can take requests,
 * or finished otherwise. Content lives in fields set by setAllObject, share or setShareParams, and
 * sendMessage chooses a multi-part or single-part request from the client's API level. Image
 * shares load a bitmap from a local file path, on a background task in setShareParams. Sending
 * casts mContext to Activity, so it must be one. The client's reply arrives in onResponse and is
 * shown as a toast.
 */
package com.valrario.bike.service.launcher.thirdpart.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrario.bike.R;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.ui.data.BikeShareActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.IOException;

public class WeiboShare implements IWeiboHandler.Response {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    private Activity mActivity;

    /** 微博分享接口实例 */
    private IWeiboShareAPI mWeiboShareAPI;

    /** 要分享的图片 */
    private String mImgUrl;

    private String mTitle;

    private String mContent;

    private String mActionUrl;

    /**
     * Holds the image between steps: the background task and localImageShare fill it, getImageObj
     * reuses it when it is not null, and getWebpageObj replaces it with the default icon.
     */
    private Bitmap mBitmap;

    /**
     * May stay null, in which case start and finished report nothing.
     */
    private IShareListener mListener;

    public WeiboShare(Context context) {
        mContext = context;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setAllObject(String title, String desc, String imgUrl, String actionUrl) {
        mTitle = title;
        mContent = desc;
        mImgUrl = imgUrl;
        mActionUrl = actionUrl;
    }

    /**
     * Requires mWeiboShareAPI, which share or checkSupport creates; the intent and handler are
     * passed straight on to the SDK.
     */
    public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        mWeiboShareAPI.handleWeiboResponse(intent, response);
    }

    public void checkSupport() {
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, WeiboAppkey.APP_KEY);
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
        // Without an activity the API is still created and registered, but neither start nor
        // finished is reported.
        if (mActivity != null) {
            // 未安装微博客户端或客户端不支持 API 时直接结束
            if (!mWeiboShareAPI.isWeiboAppInstalled() || !mWeiboShareAPI.isWeiboAppSupportAPI()) {
                finished();
            } else {
                Log.e(TAG, "handleWeiboResponse");
                start();
            }
        }
    }

    /**
     * Stores the content and then sends, except for IMG, which defers sending to a background
     * load. TEXT and WEBPAGE send at once, and any other ShareType value falls through and sends
     * with all flags false.
     */
    public void setShareParams(ShareType type, String title, String content, String imgUrl, String actionUrl) {
        mTitle = title;
        mContent = content;

        mImgUrl = imgUrl;
        mActionUrl = actionUrl;
        boolean hasText = false;
        boolean hasImage = false;
        boolean hasWebpage = false;
        boolean hasMusic = false;
        boolean hasVideo = false;
        boolean hasVoice = false;
        switch (type) {
            case IMG:
                // The task loads the bitmap off the main thread and sends an image-only message
                // from onPostExecute; returning here keeps the send below from running too early.
                new DownImageAsynTask().execute(mImgUrl);
                return;
            case TEXT:
                hasText = true;
                break;
            case WEBPAGE:
                hasWebpage = true;
                break;
        }
        sendMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
    }

    /**
     * Unlike checkSupport, this neither checks that the client is installed nor needs an activity
     * before reporting start or finished.
     */
    public void share(ShareType type, String title, String content, String imgUrl, String actionUrl) {
        mTitle = title;
        mContent = content;
        mImgUrl = imgUrl;
        mActionUrl = actionUrl;
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, WeiboAppkey.APP_KEY);
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
        // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
        // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
        if (mActivity != null) {
            // The cast requires mActivity to be a BikeShareActivity; any other activity throws
            // ClassCastException.
            mWeiboShareAPI.handleWeiboResponse(mActivity.getIntent(), (BikeShareActivity) mActivity);
        }

        // This only signals readiness; the actual request is sent later by setShareParams or
        // shareImg.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            start();
        } else {
            finished();
        }
    }
    
    /**
     * 分享本地图片（不需要调用分享List）
     */
    private void localImageShare() {
        // mImgUrl holds a bare file path, so the file scheme is added in front before loading.
        String imgPath =  "file://" + mImgUrl;
        try {
            // A failed load leaves mBitmap unchanged and still sends the image-only message;
            // getImageObj retries the load if the bitmap is still null.
            mBitmap = ((BitmapDrawable) ScreenshotHelper.loadDrawable(imgPath)).getBitmap();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sendMessage(false, true, false, false, false, false);
    }

    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
                             boolean hasVideo, boolean hasVoice) {

        // When the client lacks API support, nothing is sent and the listener is not called.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
            // For example, level 10351 builds a WeiboMultiMessage, while 10350 takes the
            // single-message path, which carries only one object.
            if (supportApiLevel >= 10351) {
                sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
                sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
            }
        }
    }

    /**
     * 获取分享的图片
     *
     * @return 分享的图片
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The file is read only when no bitmap is cached; if it throws IOException, mBitmap stays
        // null and setImageObject receives null.
        if (mBitmap == null) {
            BitmapDrawable drawable = null;
            try {
                String path = "file://" + mImgUrl;
                drawable = (BitmapDrawable) ScreenshotHelper.loadDrawable(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (drawable != null) {
                mBitmap = drawable.getBitmap();
            }
        }
        imageObject.setImageObject(mBitmap);
        return imageObject;
    }

    /**
     * 获取分享的文本模板。
     *
     * @return 分享的文本模板
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = mContent;
        return textObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = mTitle;
        mediaObject.description = mContent;

        // 设置缩略图。 注意：最终压缩过的缩略图大小不得超过 32kb。
        mBitmap = null;
        // The thumbnail always comes from the default share icon, because mBitmap is cleared just
        // above; the icon's bitmap stays in mBitmap afterwards.
        if (mBitmap == null) {
            Drawable d = mContext.getResources().getDrawable(R.drawable.icon_share_default);
            mBitmap = ((BitmapDrawable) d).getBitmap();
        }
        // The thumbnail is scaled to 80 by 80 pixels before it is attached.
        mediaObject.setThumbImage(Bitmap.createScaledBitmap(mBitmap, 80, 80, true));
        mediaObject.actionUrl = mActionUrl;
        // The title doubles as the default text of the card.
        mediaObject.defaultText = mTitle;
        return mediaObject;
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351
     * 时，支持同时分享多条消息，同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
                                  boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Each true flag fills its own slot, so text, image and webpage can be combined in one
        // request.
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
        // finished is reported before sendRequest, so the listener is told the share is done
        // before the client opens.
        finished();
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest((Activity) mContext, request);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
            boolean hasVideo) {

        // 1. 初始化微博的分享消息
        // 只能分享文本、图片、网页中的一种
        WeiboMessage weiboMessage = new WeiboMessage();
        // Every true flag overwrites mediaObject, so the last one wins: text plus webpage sends
        // only the webpage.
        if (hasText) {
            weiboMessage.mediaObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.mediaObject = getImageObj();
        }

        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest((Activity) mContext, request);
    }

    /**
     * doInBackground returns 0 when a bitmap was loaded and 1 on IOException; only 0 leads to a
     * send.
     */
    private class DownImageAsynTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // The file is used only when both the URL argument is non-empty and mImgUrl is
                // non-null; otherwise the default share icon is loaded.
                if (!(TextUtils.isEmpty(params[0])) && mImgUrl != null) {
                    String path = "file://" + mImgUrl;
                    mBitmap = ((BitmapDrawable) ScreenshotHelper.loadDrawable(path)).getBitmap();
                } else {
                    Drawable d = mContext.getResources().getDrawable(R.drawable.icon_share_default);
                    mBitmap = ((BitmapDrawable) d).getBitmap();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the main thread, where sendMessage starts the client request.
            if (result == 0) {
                sendMessage(false, true, false, false, false, false);
            }
        }
    }

    public void setListener(IShareListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mListener != null) {
            // Both start and finished pass the same code, 3.
            mListener.onStart(3);
        }
    }

    private void finished() {
        if (mListener != null) {
            mListener.onFinished(3);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        Log.e("WeiboShare", "onResponse callback");
        // errCode 0 shows success, 1 shows cancel and any other value shows failure; every toast
        // needs mActivity to be set.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(mActivity, "取消分享", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Sends the given bitmap directly without touching the stored fields, and needs mWeiboShareAPI
     * from share or checkSupport. Nothing is sent if the client lacks API support. As in
     * sendMessage, level 10351 or above takes the multi-message path, and only that path reports
     * finished.
     */
    public void shareImg(Bitmap bmp){
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
            if (supportApiLevel >= 10351) {
                WeiboMultiMessage multiMessage = new WeiboMultiMessage();

                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bmp);
                multiMessage.imageObject = imageObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = multiMessage;
                finished();
                mWeiboShareAPI.sendRequest((Activity) mContext, request);
            } else {
                WeiboMessage message = new WeiboMessage();

                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bmp);
                message.mediaObject = imageObject;

                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = message;
                mWeiboShareAPI.sendRequest((Activity) mContext, request);
            }
        }
    }
}
