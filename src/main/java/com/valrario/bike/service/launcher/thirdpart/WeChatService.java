/*
 * Drives the WeChat SDK for sign-in and for sharing text, images and web pages. Sign-in is split
 * in two: sendAuthRep opens WeChat, and its answer returns through handleIntent into onResp, which
 * trades the code for a token over HTTP and then binds the account or logs in. Text, path-image
 * and web page shares store their content in fields, set mShareType and run DownImageAsynTask,
 * which loads a thumbnail in the background only for web pages and then, on the main thread, picks
 * the send method by mShareType. Each send method builds a chat or timeline request from
 * mIsShareToFriends and, once it is sent, calls finished. WeChat's later answer lands in the
 * static shareRespCode.
 */
package com.valrario.bike.service.launcher.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.transport.http.constant.HttpConstant.ThirdLogin.ThirdLoginType;
import com.valrario.bike.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.WeChatLoginRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.WeChatUserinfoReq;
import com.valrario.bike.transport.http.model.request.launcher.login.WeChatUserinfoResp;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.transport.http.model.response.launcher.login.WeChatResp;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.IOException;

/**
 * Extends HttpCommonService for the excute HTTP calls, and implements IWXAPIEventHandler so that
 * mApi.handleIntent can deliver WeChat's requests and answers to onReq and onResp.
 */
public class WeChatService extends HttpCommonService implements IWXAPIEventHandler {
	private static final String TAG = WeChatService.class.getSimpleName();

	private Activity mActivity;

	/**
	 * Created and registered under APP_ID in the constructor; every auth and share request goes
	 * through it.
	 */
	private IWXAPI mApi;

	/**
	 * checkSupport compares getWXAppSupportAPI against this value, and anything lower counts as
	 * unsupported.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Image thumbnails are requested at THUMB_SIZE + 50, that is 180 by 180, while web page
	 * thumbnails are scaled to 80 by 80 instead.
	 */
	private static final int THUMB_SIZE = 130;

	/**
	 * Share content stored by the public share methods and read later by the send methods, so a
	 * new share call before the task finishes changes what is sent.
	 */
	private String mWebpageUrl;
	private String mTitle;
	private String mDescription;
	/**
	 * Web page thumbnail, set in the background task; shareImageToWx recycles it but does not
	 * clear it.
	 */
	private Bitmap mThumb;
	private String mText;
	/**
	 * Optional; start and finished do nothing while it is null.
	 */
	private IShareListener mListener;
	/**
	 * Chooses WXSceneSession when true and WXSceneTimeline when false, for every send method that
	 * reads it.
	 */
	private boolean mIsShareToFriends;
	/**
	 * Image file path for the IMG share; shareImageToWx needs the file to exist.
	 */
	private String mPicUrl;
	/**
	 * Set by shareWebpage, shareText and shareImg to the type of the latest share.
	 */
	private ShareType mShareType = ShareType.WEBPAGE;
	private Bitmap mShareBitmap;
	/**
	 * Values that start passes to IShareListener.onStart for the friends and timeline targets.
	 */
	public static final int SHARE_TO_TIMELINE = 1;
	public static final int SHARE_TO_FRIENDS = 2;

	public static int shareRespCode = Integer.MIN_VALUE;

	/**
	 * Used for creating and registering mApi and as the appid of the token request in onResp.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public WeChatService(Context context) {
		super(context);
		mApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
		mApi.registerApp(APP_ID);
	}

	/**
	 * 微信授权
	 */
	public void sendAuthRep() {
		// Without the WeChat app installed, only a toast is shown and no request is sent.
		if (!mApi.isWXAppInstalled()) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.check_wxapp_install),
					Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			// Asks for the snsapi_userinfo scope; the answer comes back later through onResp as a
			// SendAuth.Resp.
			req.scope = "snsapi_userinfo";
			req.state = "700cb_sign";
			mApi.sendReq(req);
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
		Log.e(TAG, "Wechat-onReq");
	}

	/**
	 * WeChat's answer, handed on by WXEntryActivity. A sign-in's code is exchanged for WeChat's token,
	 * which then binds the account (AppConfig.isWxBinding, broadcast notify_bind_wx) or logs in
	 * (broadcast notify_process2 with process2); a share's result code goes to shareRespCode and
	 * content://bikesharefragment is notified.
	 */
	@Override
	public void onResp(BaseResp arg0) {
		Log.e(TAG, "Wechat-onResp");
		if (arg0 instanceof SendAuth.Resp) {
			// For a failed sign-in, user cancel shows cancel_authorize and any other failure shows
			// auth_failed; nothing further happens.
			if (arg0.errCode != BaseResp.ErrCode.ERR_OK) {
				Toast.makeText(mContext, arg0.errCode == BaseResp.ErrCode.ERR_USER_CANCEL
						? R.string.cancel_authorize : R.string.auth_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			WeChatLoginRequest request = new WeChatLoginRequest();
			request.setAppid(APP_ID);
			request.setCode(((SendAuth.Resp) arg0).code);
			// The code from WeChat's answer is sent with grant_type authorization_code, and the
			// reply parsed as WeChatResp goes on to onAuthorized.
			request.setGrant_type("authorization_code");
			excute(request, new TypeToken<WeChatResp>() {
			}, new HttpCallbackListener<WeChatResp>() {

				@Override
				public void onSuccess(WeChatResp response) {
					onAuthorized(response);
				}

				@Override
				public void onError(ErrorCode code) {
					Toast.makeText(mContext, R.string.auth_failed, Toast.LENGTH_SHORT).show();
				}
			});
		} else if (arg0 instanceof SendMessageToWX.Resp) {
			shareRespCode = arg0.errCode;
			mContext.getContentResolver().notifyChange(Uri.parse("content://bikesharefragment"), null);
		}
	}

	/** Reads WeChat's answer from the intent that started WXEntryActivity into onResp. */
	public void handleIntent(Intent intent) {
		mApi.handleIntent(intent, this);
	}

	private void onAuthorized(WeChatResp response) {
		// Access token and openid are saved before the branch, so binding and login both keep
		// them.
		final UserLogInfoPref pref = new UserLogInfoPref(mContext);
		pref.saveAccessToken(response.getAccess_token());
		pref.saveOpenId(response.getOpenid());
		if (AppConfig.isWxBinding) {
			Intent intent = new Intent("notify_bind_wx");
			// The unionid, not the openid, goes out as third_id, and the login request below uses
			// the unionid too.
			intent.putExtra("third_id", response.getUnionid());
			mContext.sendBroadcast(intent);
			return;
		}
		ThirdLoginRequest loginReq = new ThirdLoginRequest();
		loginReq.setAccountType(ThirdLoginType.WX_TYPE.getType());
		loginReq.setThirdId(response.getUnionid());
		loginReq.setAccessToken(response.getAccess_token());
		// WXEntryActivity has closed by the time the answer comes, so no screen holds this callback;
		// it runs where the answer is delivered (the main thread), and the login page hears of it by
		// broadcast.
		ServiceManager.getInstance().getService(LoginService.class).login(loginReq,
				new UICallbackListener<Data<LoginResp>>((Activity) null) {

					@Override
					public void runOnUIThread(Runnable runnable) {
						runnable.run();
					}

					@Override
					public void handleSuccess(Data<LoginResp> data) {
						// The login kind is recorded both in preferences and in
						// AppState.loginKind.
						pref.saveLoginKind(UserLogInfoPref.LOGIN_WECHAT);
						AppState.loginKind = UserLogInfoPref.LOGIN_WECHAT;
						Intent intent = new Intent("notify_process2");
						// Reads getProcess2 from the response data, so a success carrying null
						// data would throw here.
						intent.putExtra("process2", data.getData().getProcess2());
						mContext.sendBroadcast(intent);
					}

					@Override
					public void handleError(ErrorCode code) {
						Toast.makeText(mContext, R.string.auth_failed, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends the token request with the caller's listener as the extra excute argument; the inner
	 * HttpCallbackListener does nothing with the response.
	 */
	public void auth(WeChatLoginRequest requestParam,
			UICallbackListener<WeChatResp> callback) {
		excute(requestParam, new TypeToken<WeChatResp>() {
		}, new HttpCallbackListener<WeChatResp>() {

			@Override
			public void onSuccess(WeChatResp response) {
			}

			@Override
			public void onError(ErrorCode code) {
			}
		}, callback);
	}

	/**
	 * Same pattern as auth, for a user-info request whose response parses into WeChatUserinfoResp.
	 */
	public void getUserinfo(WeChatUserinfoReq requestParam,
			UICallbackListener<WeChatUserinfoResp> callback) {
		excute(requestParam, new TypeToken<WeChatUserinfoResp>() {
		}, new HttpCallbackListener<WeChatUserinfoResp>() {

			@Override
			public void onSuccess(WeChatUserinfoResp response) {
			}

			@Override
			public void onError(ErrorCode code) {
			}
		}, callback);
	}

	/**
	 * iconUrl becomes argus[0] for the background task; a null or empty iconUrl makes the task use
	 * the bundled default icon.
	 */
	public void shareWebpage(String webpageUrl, String title,
			String description, String iconUrl, boolean isShareToFriends) {
		mShareType = ShareType.WEBPAGE;
		mWebpageUrl = webpageUrl;
		mTitle = title;
		mDescription = description;
		mIsShareToFriends = isShareToFriends;
		new DownImageAsynTask().execute(iconUrl);
	}

	public void shareText(String text, boolean isShareToFriends) {
		mShareType = ShareType.TEXT;
		mIsShareToFriends = isShareToFriends;
		mText = text;
		// Runs the task with no arguments, which is fine because only the WEBPAGE case reads
		// argus[0].
		new DownImageAsynTask().execute();
	}

	public void shareImg(String picUrl, boolean isShareToFriends) {
		mShareType = ShareType.IMG;
		mIsShareToFriends = isShareToFriends;
		mPicUrl = picUrl;
		new DownImageAsynTask().execute();
	}

	/**
	 * Sends the bitmap at once, without the task or start. Both the thumbnail and the caller's
	 * bitmap are recycled, so the caller must not use the bitmap afterwards.
	 */
	public void shareImg(Bitmap bitmap, boolean isShareToFriends) {
		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = ScreenshotHelper.scaleBitmap(bitmap,
				THUMB_SIZE + 50, THUMB_SIZE + 50);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		thumbBmp.recycle();
		bitmap.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isShareToFriends ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		mApi.sendReq(req);

		finished();
	}

	/**
	 * Sends an image by file path at once. Unlike shareImageToWx, it does not check that the file
	 * exists or set a title and description.
	 */
	public void shareImgToWX(String url, boolean isShareToFriends) {
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(url);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = ScreenshotHelper.decodeBitmap(url,
				THUMB_SIZE + 50, THUMB_SIZE + 50);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		thumbBmp.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isShareToFriends ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		mApi.sendReq(req);

		finished();
	}

	/*
	 * 检查微信支持情况
	 */
	public void checkSupport() {
		// If the app is unsupported, a toast shows and finished is called; otherwise start reports
		// the target through the listener.
		if (!isSupportShared()) {
			finished();
		} else {
			start();
		}
	}

	/**
	 * Loads the web page thumbnail off the main thread, then sends on the main thread according to
	 * mShareType.
	 */
	private class DownImageAsynTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... argus) {
			// The result stays -1 only when loading the web page icon throws an IOException, so
			// the send step is skipped.
			int result = -1;
			switch (mShareType) {
			case WEBPAGE:
				try {
					if (!TextUtils.isEmpty(argus[0])) {
						mThumb = ((BitmapDrawable) ScreenshotHelper
								.loadDrawable(argus[0])).getBitmap();
					} else {
						Bitmap defaultIcon = ((BitmapDrawable) mContext.getResources()
								.getDrawable(R.drawable.icon_share_default))
								.getBitmap();
						// A copy of the bundled default icon becomes the web page thumbnail.
						mThumb = defaultIcon.copy(defaultIcon.getConfig(), false);
					}
					result = 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				// Text and image shares need nothing loaded here and always go on to the send
				// step.
				result = 0;
				break;
			}
			return (Integer) result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				switch (mShareType) {
				case TEXT:
					shareTextToWx();
					break;
				case IMG:
					// An empty path shares mShareBitmap, which no method shown sets; with neither,
					// the missing file is reported as shareImageToWx reports it.
					if(!TextUtils.isEmpty(mPicUrl)){
						shareImageToWx();
					}else if(mShareBitmap != null){
						shareBitmapToWx();
					}else{
						Toast.makeText(mContext, "未检测到文件，分享图片失败。", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					// The default case covers WEBPAGE as well as APITEXT and APIIMG, so both of
					// those also send mWebpageUrl as a web page.
					shareWebPageToWx();
					break;
				}
			} else {
				Log.e(TAG, "分享出现异常");
			}
		}
	}

	private boolean isSupportShared() {
		boolean supported = true;
		// A version below TIMELINE_SUPPORTED_VERSION shows the check_wxapp_install toast and
		// returns false.
		if (mApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.check_wxapp_install), Toast.LENGTH_LONG)
					.show();
			supported = false;
		}
		return supported;
	}

	private void shareWebPageToWx() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mWebpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mTitle;
		msg.description = mDescription;
		// A loaded thumbnail is scaled to 80 by 80; when mThumb is null, the share_icon resource
		// is used unscaled.
		Bitmap thumb = mThumb != null ? Bitmap.createScaledBitmap(mThumb, 80,
				80, true) : ((BitmapDrawable) mContext.getResources()
				.getDrawable(R.drawable.share_icon)).getBitmap();
		msg.thumbData = ScreenshotHelper.bitmapToBytes(thumb, false);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = mIsShareToFriends ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		mApi.sendReq(req);
		finished();
	}

	private void shareImageToWx() {
		// The leftover web page thumbnail is recycled but kept in mThumb; a later web page share
		// reassigns it in the task before it is read.
		if (mThumb != null) {
			mThumb.recycle();
		}
		File imgFile = new File(mPicUrl);
		// A missing file shows a toast and returns before finished, so the listener does not hear
		// that the share ended.
		if (!imgFile.exists()) {
			Toast.makeText(mContext, "未检测到文件，分享图片失败。", Toast.LENGTH_LONG)
			.show();
			return;
		}

		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(mPicUrl);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = ScreenshotHelper.decodeBitmap(mPicUrl, THUMB_SIZE + 50,
				THUMB_SIZE + 50);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		thumbBmp.recycle();
		msg.title = mContext.getString(R.string.copy_share_title);
		msg.description = mContext.getString(R.string.copy_text);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = mIsShareToFriends ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		mApi.sendReq(req);
		finished();
	}
	/**
	 * Sends mShareBitmap and recycles it once the 180 by 180 thumbnail bytes are made, so the
	 * field must be set again before another bitmap share.
	 */
	private void shareBitmapToWx() {
		WXImageObject imgObj = new WXImageObject(mShareBitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = ScreenshotHelper.scaleBitmap(mShareBitmap, THUMB_SIZE + 50,
				THUMB_SIZE + 50);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		mShareBitmap.recycle();
		msg.title = mContext.getString(R.string.copy_share_title);
		msg.description = mContext.getString(R.string.copy_text);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = mIsShareToFriends ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		mApi.sendReq(req);
		finished();
	}

	private void shareTextToWx() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = mText;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.title = mContext.getString(R.string.copy_share_title);
		// The description is the shared text followed by copy_text.
		msg.description = mText + mContext.getString(R.string.copy_text);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = mIsShareToFriends ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		mApi.sendReq(req);
		finished();
	}

	/**
	 * Returns the type followed by the current time in milliseconds, so "img" at 12345 gives
	 * "img12345", and a null type gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void setListener(IShareListener listener) {
		mListener = listener;
	}

	/**
	 * Each shareWebpage, shareText and shareImg call overwrites this flag from its own argument,
	 * so this matters mostly for start in checkSupport.
	 */
	public void setShareTypeToFriend() {
		mIsShareToFriends = true;
	}

	public void setShareTypeTimeLine() {
		mIsShareToFriends = false;
	}

	private void start() {
		if (mListener != null) {
			mListener.onStart(mIsShareToFriends ? SHARE_TO_FRIENDS
					: SHARE_TO_TIMELINE);
		}
	}

	/**
	 * Always reports 0, and does so when the request is handed to WeChat rather than when WeChat
	 * answers; the answer goes to shareRespCode.
	 */
	private void finished() {
		if (mListener != null) {
			mListener.onFinished(0);
		}
	}
}
