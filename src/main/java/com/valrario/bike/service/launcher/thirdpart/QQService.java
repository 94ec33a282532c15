/*
 * Wraps the QQ SDK for sign-in, for sharing to Qzone and QQ, and for fetching the QQ profile. The
 * constructor builds one Tencent instance and reads the Qzone title, summary and target link from
 * string resources, and every method below goes through that instance. authorise runs the SDK
 * login and, once openid and access_token arrive, stores them on the instance and passes a
 * ThirdLoginRequest to LoginService, which reports to the caller's listener. justAuthorize stops
 * after storing them and returns the parsed token instead. The share and user-info calls read the
 * token last stored on the instance, and the Qzone and QQ shares started here run on a new thread
 * with its own Looper.
 */
package com.valrario.bike.service.launcher.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.BaseService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.transport.thirdpart.QQAuthorizeResp;
import com.valrario.bike.transport.thirdpart.TencentUserInfoResponseVo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

public class QQService extends BaseService{
	private static final String TAG = QQService.class.getSimpleName();
	/**
	 * Created in the constructor and replaced only by checkTencentIsNull, and only when it is
	 * null; login, share, user-info and logout all use this one instance.
	 */
	private Tencent mTencent;
	/**
	 * Set by authorise and read by its login listener only when the SDK answers, so a second
	 * authorise call made before that answer sends the pending answer to the newer listener.
	 */
	private UICallbackListener<Data<LoginResp>> mCallBack;
	public QQService(Context context) {
		super(context);
		// The app id given here must match the one in checkTencentIsNull, or a rebuilt instance
		// would belong to another app.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		mLoginService = ServiceManager.getInstance().getService(LoginService.class);
		mTitle = context.getResources().getString(R.string.qzone_share_title);
		mSummary = context.getResources().getString(R.string.qzone_share_summary);
		mTargetUrl = context.getResources().getString(R.string.qzone_share_targeturl);
		
	}
	/**
	 * Fetched once in the constructor; authorise hands the QQ third-party login to it.
	 */
	private LoginService mLoginService;
	/**
	 * Starts the SDK login with scope "all". Every outcome except a null result reaches callBack,
	 * either as an error or through LoginService.
	 */
	public void authorise(Activity activity,UICallbackListener<Data<LoginResp>> callBack) {
		this.mCallBack = callBack;
		mTencent.login(activity, "all", new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
				// The SDK's error text becomes the description of the QQ_AUTHORIZE code before the
				// listener gets it.
				ErrorCode code = ErrorCode.QQ_AUTHORIZE;
				code.setDesc(arg0.toString());
				mCallBack.handleError(code);
				Log.e(TAG, arg0.errorMessage);
			}
			
			@Override
			public void onComplete(Object obj) {
				 // A null result only shows the auth_failed toast and returns, so mCallBack is not
				 // told in this case.
				 if (null == obj) {  
					 Toast.makeText(mContext, mContext.getResources().getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                     return;  
				 }else{
					// The SDK result is read as JSON into a string map, from which openid,
					// access_token and expires_in are taken by key.
					HashMap<String, String> map= JsonUtils.fromJson(obj.toString(), new TypeToken<HashMap<String, String>>(){});
                    String openId=map.get("openid");
                    String accessToken=map.get("access_token");
                    // String.valueOf turns a missing expires_in into the text "null". That text is
                    // not empty, so in practice only openid and access_token can fail the check
                    // below.
                    String expireIn=String.valueOf(map.get("expires_in"));
                    System.out.println("openid = "+openId);
                    if(!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expireIn))
                    {
                    	// Storing the token and openid on mTencent lets later share and
                    	// getTencentInfo calls use this session.
                    	mTencent.setAccessToken(map.get("access_token"), String.valueOf(map.get("expires_in")));  
                    	mTencent.setOpenId(map.get("openid"));  
                    	ThirdLoginRequest loginReq = new ThirdLoginRequest();
                    	// The account type marks the login as QQ, and the openid serves as the
                    	// third-party id.
                    	loginReq.setAccountType(HttpConstant.ThirdLogin.ThirdLoginType.QQ_TYPE.getType());
                    	loginReq.setThirdId(map.get("openid"));
                    	loginReq.setAccessToken(map.get("access_token"));
                    	// LoginService reports success or failure straight to mCallBack, and this
                    	// service adds nothing to the result.
                    	mLoginService.login(loginReq, mCallBack);
                    }else{
                    	ErrorCode code = ErrorCode.QQ_AUTHORIZE;
        				code.setDesc(mContext.getResources().getString(R.string.auth_failed));
        				mCallBack.handleError(code);
                    }
                 }
			}
			
			@Override
			public void onCancel() {
				// A cancelled login is reported as an error whose description is the
				// cancel_authorize text.
				ErrorCode code = ErrorCode.QQ_AUTHORIZE;
				code.setDesc(mContext.getString(R.string.cancel_authorize));
				mCallBack.handleError(code);
			}
		});
	}
	/**
	 * Runs the same SDK login as authorise but does not log in to the app: after the token is
	 * stored, callBack gets the parsed QQAuthorizeResp.
	 */
	public void justAuthorize(Activity activity,UICallbackListener<QQAuthorizeResp> callBack) {
		mTencent.login(activity, "all", new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
				ErrorCode code = ErrorCode.QQ_AUTHORIZE;
				code.setDesc(arg0.toString());
				callBack.handleError(code);
				Log.e(TAG, arg0.errorMessage);
			}
			
			@Override
			public void onComplete(Object obj) {
				 // As in authorise, a null result shows only a toast and callBack is not called.
				 if (null == obj) {  
					 Toast.makeText(mContext, mContext.getResources().getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                }else{
					// Unlike the map in authorise, getExpires_in returns the raw field, so a
					// missing expires_in is null, TextUtils.isEmpty treats it as empty, and the
					// error branch runs.
					QQAuthorizeResp qqResp = JsonUtils.fromJson(obj.toString(), new TypeToken<QQAuthorizeResp>(){});
                    String openId=qqResp.getOpenid();
                    String accessToken=qqResp.getAccess_token();
                    String expireIn=qqResp.getExpires_in();
                    if(!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expireIn))
                    {
                    	mTencent.setAccessToken(accessToken, expireIn);  
                    	mTencent.setOpenId(openId);
                    	callBack.handleSuccess(qqResp);
                    }else{
                    	ErrorCode code = ErrorCode.QQ_AUTHORIZE;
        				code.setDesc(mContext.getResources().getString(R.string.auth_failed));
        				callBack.handleError(code);
                    }
                 }
			}
			
			@Override
			public void onCancel() {
				ErrorCode code = ErrorCode.QQ_AUTHORIZE;
				code.setDesc(mContext.getString(R.string.cancel_authorize));
				callBack.handleError(code);
			}
		});
	}
	/**
	 * Rebuilds the Tencent instance with the service context if it is null. Only shareImgToQZone
	 * calls this.
	 */
	private void checkTencentIsNull() {
		if(mTencent==null){
			mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", mContext);  
		}
	}
	/**
	 * Sent as SHARE_TO_QZONE_KEY_TYPE by both Qzone share builders; shareWebpageToQZone sets it
	 * back to 1 before use.
	 */
	private int mShareType=1;  
    /**
     * Sent as the SHARE_TO_QQ_EXT_INT bits in doShareAppByqq. With its initial 0, neither bit test
     * there matches and no toast is shown.
     */
    private int mExtarFlag = 0; 
	/**
	 * Built on first use by the listener overload of doShareToQzone from the token held at that
	 * moment, then reused for every later call.
	 */
	private QzoneShare mQzoneShare;
	/**
	 * Title, summary and target link read from resources in the constructor. shareImgToQZone uses
	 * all three, and mSummary only when no text is given.
	 */
	private String mTitle;
	private String mSummary;
	private String mTargetUrl;
	/**
	 * 分享好友圈
	 */
	public void shareImgToQZone(Activity activity, String picUrl,String text) {
		// Ensures an instance exists before doShareToQzone reads mTencent on its worker thread.
		checkTencentIsNull();
		// A null picUrl falls back to a fixed image address, so the image list always holds
		// exactly one entry.
		if(picUrl==null){
			picUrl = "http://img.cyclingco.example/upload/20141029163205369.jpg";
		}
		final ArrayList<String>  imageUrl=new ArrayList<String>();
		imageUrl.add(picUrl); 
		final Bundle params = new Bundle();  
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, mShareType);  
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE,mTitle);  
		// Null or empty text falls back to the summary from resources.
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, TextUtils.isEmpty(text)?mSummary:text);  
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mTargetUrl);  
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);  
		doShareToQzone(params, activity);
	}
	/**
	 * Needs url, title, targetUrl and imagePath to be non-null, and otherwise only shows
	 * share_failed. summary may be null and is passed as it is.
	 */
	public void shareWebpageToQZone(Activity activity, String url, String title,String summary,String targetUrl, String imagePath) {
		mShareType=1;
		if(url!=null&&title!=null&&targetUrl!=null&&imagePath!=null){
			if(imagePath.startsWith("file:///")){
				imagePath = imagePath.substring(7);
			}
			final ArrayList<String>  imageUrl=new ArrayList<String>();
			// An empty path leaves the image list empty, so the share goes out with no image.
			if(imagePath!=null && !"".equals(imagePath)){
				imageUrl.add(imagePath);
			}
			final Bundle params = new Bundle();
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, mShareType);  
			params.putString(QzoneShare.SHARE_TO_QQ_TITLE,title);  
			params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,summary);  
			params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);  
			params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);  
			doShareToQzone(params, activity);
		}else{
			Toast.makeText(activity, activity.getResources().getString(R.string.share_failed),Toast.LENGTH_SHORT).show();
		}
	}  
	  
	/**
	 * Shares to Qzone on a new thread. Only a completed share gives feedback, through a success
	 * dialog, while error and cancel are ignored.
	 */
	public void doShareToQzone(final Bundle params,final Activity activity){
		// The dialog builder is made on the calling thread from the activity, and the SDK's
		// onComplete shows it later.
		final DialogBuilder2 toast=new DialogBuilder2(activity);
		new Thread(new Runnable() {  
	          
	        @Override  
	        public void run() {  
	                // Looper.prepare gives the new thread a message queue for handlers created on
	                // it during the share, and Looper.loop at the end keeps this thread processing
	                // that queue from then on.
	                Looper.prepare();  
	                mTencent.shareToQzone(activity, params, new IUiListener() {  
	              
	                  @Override  
	                  public void onComplete(Object arg0) {  
	                	  toast.setMessage(R.string.share_success);
	                	  toast.setStyle(ToastStyle.SUCCESS);
	        			  toast.create().show();
	                  }  
	              
	                  @Override  
	                  public void onError(UiError arg0) {  
	              
	                  }  
	              
	                  @Override  
	                  public void onCancel() {  
	              
	                  }  
	              });  
	                Looper.loop();  
	        }  
	    }).start();
	}
	/**
	 * Sends through the cached mQzoneShare and leaves every outcome to the caller's listener, with
	 * no thread or Looper of its own.
	 */
	public void doShareToQzone(Bundle params, final Activity activity, IUiListener listener){
		if(mQzoneShare==null){
			mQzoneShare = new QzoneShare(activity,mTencent.getQQToken());
		}
		mQzoneShare.shareToQzone(activity, params, listener);  
	}
    /**
     * Shares a fixed app link to QQ with a title, summary, fixed image and app name. Like
     * doShareToQzone, it runs on a new thread with its own Looper.
     */
    public void doShareAppByqq(final Activity activity, String shareText){  
        final QQShare mQQShare = new QQShare(activity,mTencent.getQQToken());  
        final Bundle params = new Bundle();  
        params.putString(QQShare.SHARE_TO_QQ_TITLE,activity.getResources().getString(R.string.copy_title));  
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.cyclingco.example/app");  
        // copy_summary is used as a format string, with shareText filled into its placeholder.
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, String.format(activity.getResources().getString(R.string.copy_summary), shareText));  
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://test.api.cyclingco.example/m/record/2014/11/13/5697323603Zp.jpg");  
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  activity.getResources().getString(R.string.app_name));  
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);  
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag); 
        // The auto-open test is checked first, so if both bits were set only the
        // open_shareto_qzone_dialog toast would show.
        if((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)!=0){
        	Toast.makeText(activity,activity.getResources().getString(R.string.open_shareto_qzone_dialog), Toast.LENGTH_SHORT).show();
        }else if((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)!=0){
        	Toast.makeText(activity,activity.getResources().getString(R.string.noopen_shareto_qzone_dialog), Toast.LENGTH_SHORT).show();
        }
        new Thread(new Runnable() {  
            @Override  
            public void run() {  
                    Looper.prepare();  
                    mQQShare.shareToQQ(activity, params, new IUiListener() {  
                  
                      @Override  
                      public void onCancel() {  
                          // Cancel and error are only printed to standard output, and the caller
                          // gets no result.
                          System.out.println("onCancel: ");  
                      }  
                  
                      @Override  
                      public void onError(UiError e) {  
                        System.out.println("onError: " + e.errorMessage+" e");  
                          
                      }  
                  
                      @Override  
                      public void onComplete(Object arg0) {  
                    	  // A completed share shows the SDK's raw result text in a toast.
                    	  Toast.makeText(activity,"onComplete: " + arg0.toString(), Toast.LENGTH_SHORT).show();  
                      }  
                  });             
                    Looper.loop();  
            }  
        }).start();
    }  
    /**
     * Loads the QQ profile with the token held by mTencent and passes a parsed
     * TencentUserInfoResponseVo to callBack.
     */
    public void getTencentInfo(Context context,final UICallbackListener callBack) {
    	// With mTencent null, nothing is requested and callBack is never called.
    	if(mTencent!=null){
    		UserInfo userInfo = new UserInfo(context, mTencent.getQQToken());
			userInfo.getUserInfo(new IUiListener() {

				@Override
				public void onError(UiError e) {
					// Both error and cancel report the same QQ_USERINFO code, with no detail from
					// the SDK.
					callBack.handleError(ErrorCode.QQ_USERINFO);
				}

				@Override
				public void onComplete(Object obj) {
					// A null result, or JSON that parses to null, leaves callBack without any
					// answer.
					if (obj != null) {
						String jsonString = obj.toString();
						System.out.println("jsonString = " + jsonString);
						TencentUserInfoResponseVo vo = JsonUtils
								.fromJson(jsonString,
										new TypeToken<TencentUserInfoResponseVo>() {
										});
						if (vo != null) {
							callBack.handleSuccess(vo);
						}
					}
				}

				@Override
				public void onCancel() {
					callBack.handleError(ErrorCode.QQ_USERINFO);
				}
			});
    	}
    
	}
	/**
	 * Signs out through the same Tencent instance that authorise and justAuthorize stored the
	 * token on.
	 */
	public void cancelAuthorize() {
		mTencent.logout(mContext);
	}
}
