/*
 * Shares a local image to Weibo, either alone or with text and a link. The share type, file path
 * and optional text and URL come from the launching intent. The screen then registers with the
 * Weibo SDK and loads the image file into a bitmap on a background task. When the image has
 * loaded, it builds a WeiboMultiMessage and sends it with any stored access token. When the Weibo
 * client returns through onNewIntent, onResponse broadcasts the error code under a permission and
 * closes the screen.
 */
package com.valrario.bike.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.valrario.bike.R;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.service.launcher.thirdpart.weibo.AccessTokenKeeper;
import com.valrario.bike.ui.base.BaseActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;

public class WeiboShareActivity extends BaseActivity implements IWeiboHandler.Response {
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Read from the "share_type" extra. Only IMG and WEBPAGE start the image task.
     */
    private ShareType mShareType;

    private String mPath;

    /**
     * Written by ShareImageTask on its background thread and read on the main thread after
     * onPostExecute.
     */
    private Bitmap mBitmap;

    /**
     * Used only for WEBPAGE shares, as both the link appended to the text and the text object's
     * action URL.
     */
    private String mMobileUrl;

    private String mShareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setSwipeEnable(false);
        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {
        // The dialog opened here stays up until onResponse calls dismissDialog.
        show700IconDialog();
        mShareType = (ShareType) getIntent().getSerializableExtra("share_type");
        // An image share needs only the path. Any other type also reads the URL and text extras.
        if (mShareType == ShareType.IMG) {
            mPath = getIntent().getStringExtra("share");
        } else {
            mMobileUrl = getIntent().getStringExtra("share_url");
            mShareText = getIntent().getStringExtra("share_text");
            mPath = getIntent().getStringExtra("share");
        }
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();

        // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
        // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // Both share types run the same image load. onImageLoaded tells them apart afterwards.
        if (mShareType == ShareType.IMG) {
            new ShareImageTask().execute(mPath);
        } else if (mShareType == ShareType.WEBPAGE) {
            new ShareImageTask().execute(mPath);
        }
    }

    /**
     * Loads the file at mPath into mBitmap off the main thread, then sends the share on the main
     * thread. The Integer result is 0 when the load succeeded and 1 on IOException.
     */
    private class ShareImageTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return loadImage(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onImageLoaded(result);
        }

        protected Integer loadImage(String... params) {
            try {
                String path = "file://" + mPath;
                mBitmap = ((BitmapDrawable) ScreenshotHelper.loadDrawable(path)).getBitmap();

            } catch (IOException e) {
                e.printStackTrace();
                return 1;
            }

            return 0;
        }

        protected void onImageLoaded(Integer param) {
            // A failed load (result 1) sends nothing to Weibo.
            if (param == 0) {
                if (mShareType == ShareType.WEBPAGE) {
                    shareWebpage();
                } else {
                    // 2. 初始化微博的分享消息
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    // 2.1 将成功加载的图片设置到要分享的图片对象中
                    ImageObject imageObject;
                    imageObject = new ImageObject();
                    // 2.2 设置要分享的图片
                    imageObject.setImageObject(mBitmap);
                    weiboMessage.imageObject = imageObject;

                    // 3.发送请求消息到微博，唤起微博分享界面
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    // The image-only branch builds the request the same way shareWebpage does, but
                    // without a text object.
                    request.multiMessage = weiboMessage;
                    // The app key, redirect URL and scope list are handed to the SDK in case it
                    // has to authorize the user before sharing.
                    AuthInfo authInfo = new AuthInfo(WeiboShareActivity.this, "YOUR_WEIBO_APP_KEY",
                            "http://app.example/callback/weibo",
                            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

                    Oauth2AccessToken accessToken = AccessTokenKeeper
                            .readAccessToken(getApplicationContext());
                    // If no token has been stored, an empty string is sent.
                    String token = "";
                    if (accessToken != null) {
                        token = accessToken.getToken();
                    }
                    // Of the listener's callbacks, only onComplete does anything. Errors and
                    // cancellation are ignored here.
                    mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request, authInfo,
                            token, new WeiboAuthListener() {

                                @Override
                                public void onWeiboException(WeiboException arg0) {
                                }

                                @Override
                                public void onComplete(Bundle bundle) {
                                    // The token returned by authorization is stored, so
                                    // readAccessToken finds it on the next share.
                                    Oauth2AccessToken newToken = Oauth2AccessToken
                                            .parseAccessToken(bundle);
                                    AccessTokenKeeper.writeAccessToken(
                                            getApplicationContext(), newToken);
                                    Toast.makeText(getApplicationContext(),
                                            "onAuthorizeComplete",
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            }
        }
    }

    /**
     * Builds a message that has text, a link and the loaded image. It is only called after the
     * image load succeeded, so mBitmap is set by then.
     */
    private void shareWebpage() {
        // 2. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The parts are joined with no separator: text "Ride" and URL "U" give "@CycleApp RideU".
        textObject.text = "@CycleApp " + mShareText + mMobileUrl;
        textObject.actionUrl = mMobileUrl;
        weiboMessage.textObject = textObject;

        // 2.1 将成功加载的图片设置到要分享的图片对象中
        ImageObject imageObject;
        imageObject = new ImageObject();
        // 2.2 设置要分享的图片
        imageObject.setImageObject(mBitmap);
        weiboMessage.imageObject = imageObject;

        // 3.发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The authorization info, token lookup and listener below are the same as in the
        // image-only branch.
        AuthInfo authInfo = new AuthInfo(WeiboShareActivity.this, "YOUR_WEIBO_APP_KEY",
                "http://app.example/callback/weibo",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        Oauth2AccessToken accessToken = AccessTokenKeeper
                .readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request, authInfo, token,
                new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken
                                .parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(
                                getApplicationContext(), newToken);
                        Toast.makeText(getApplicationContext(),
                                "onAuthorizeComplete",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // A null response is ignored, so the screen stays open.
        if (baseResp != null) {
            Intent intent = new Intent("com.valrario.bike.weibo_share");
            // The Weibo error code is passed back to the app in the broadcast.
            intent.putExtra("share_result", baseResp.errCode);
            if (mBitmap != null && !mBitmap.isRecycled()) {
            }
            // The dialog is dismissed and the screen finishes with no exit animation before the
            // result is broadcast.
            dismissDialog();
            finish();
            overridePendingTransition(0, 0);
            // Only receivers that hold this permission get the result.
            sendBroadcast(intent, "com.valrario.bike.RECEIVE_WEIBO_SHARE");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns its result in a new intent. handleWeiboResponse routes that
        // result to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
}
