/*
 * Shows and toggles the links between the account and WeChat, Weibo and QQ. mUser, loaded from
 * UserProfileDao in initData, is shared by every handler. Its flag of 1 drives each switch image
 * and decides whether a tap unbinds or binds. Binding first gets a third-party id from that
 * service's authorization, then sends a UserThirdBindReq. Only after the server accepts does the
 * code turn the switch on and save mUser. WeChat's id comes back as a "notify_bind_wx" broadcast,
 * received while registered between initData and onDestroy. Weibo's result needs the host activity
 * to forward onActivityResult through wbAutoCallback.
 */
package com.valrario.bike.ui.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.persistence.sharedpref.user.UserProfileDao;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboLogin;
import com.valrario.bike.transport.http.constant.HttpConstant.ThirdLogin.ThirdLoginType;
import com.valrario.bike.transport.http.model.request.setting.UserBindThirdDel;
import com.valrario.bike.transport.http.model.request.setting.UserThirdBindReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.mine.info.User;
import com.valrario.bike.transport.thirdpart.QQAuthorizeResp;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SocialBindFragment extends BaseLoginFragment implements
		View.OnClickListener {

	private ImageView mWechatBind;
	private ImageView mWeiboBind;
	private ImageView mQQBind;
	private UserProfileDao mUserDao;
	private User mUser;
	private QQService mQQService;
	private WeChatService mWeChatService;
	private WeiboLogin mWeiboLogin;
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes the dialog that showDialog opened before control passed to a third-party
		// authorization, once this fragment returns to the foreground.
		dismissDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_social_bind, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mWechatBind = (ImageView) mRootView
				.findViewById(R.id.wechat_bind_imageview);
		mWeiboBind = (ImageView) mRootView
				.findViewById(R.id.weibo_bind_imageview);
		mQQBind = (ImageView) mRootView.findViewById(R.id.qq_bind_imageview);
		mWechatBind.setOnClickListener(this);
		mWeiboBind.setOnClickListener(this);
		mQQBind.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// This registration is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter("notify_bind_wx");
		mWeakActivity.get().registerReceiver(mReceiver, filter);
		mQQService = ServiceManager.getInstance().getService(QQService.class);
		mWeChatService = ServiceManager.getInstance().getService(
				WeChatService.class);
		mUserDao = new UserProfileDao(mWeakActivity.get());
		mUser = mUserDao.getDataOfObj(AppState.getInstance().getUserId(),
				new TypeToken<User>() {});
		// Only a flag of exactly 1 counts as bound; any other value shows the switch as off.
		if (mUser.getWeixin() == 1) {
			mWechatBind.setImageResource(R.drawable.me_set_on);
		} else {
			mWechatBind.setImageResource(R.drawable.me_set_off);
		}
		if (mUser.getWeibo() == 1) {
			mWeiboBind.setImageResource(R.drawable.me_set_on);
		} else {
			mWeiboBind.setImageResource(R.drawable.me_set_off);
		}
		if (mUser.getQq() == 1) {
			mQQBind.setImageResource(R.drawable.me_set_on);
		} else {
			mQQBind.setImageResource(R.drawable.me_set_off);
		}
	}

	/**
	 * Kept in a field so that saveBindResult can store the WeChat id after the asynchronous bind
	 * response arrives.
	 */
	private String mWxUnioID;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ends the WeChat binding state that wechatBind set, then sends the received id to the
			// server as a WeChat bind.
			if (intent.getAction().equals("notify_bind_wx")) {
				mWxUnioID = intent.getStringExtra("third_id");
				AppConfig.isWxBinding = false;
				final UserThirdBindReq request = new UserThirdBindReq();
				request.setThirdId(mWxUnioID);
				request.setAccountType(ThirdLoginType.WX_TYPE.getType());
				mCommonService.excute(request,
						new TypeToken<SimpleData>() {
						}, new UICallbackListener(mWeakFragment.get()) {

							@Override
							public void handleSuccess(Object data) {
								saveBindResult((SimpleData) data);
							}

							@Override
							public void handleError(ErrorCode errorCode) {
								defaultHandleError(errorCode,
										request.getErrorRes());
							}

							// Runs only on server success; on error the switch image and the saved
							// User stay as they were.
							private void saveBindResult(SimpleData data) {
								mWechatBind.setImageResource(R.drawable.me_set_on);
								mUser.setWeixin(1);
								mUser.setWeixinId(mWxUnioID);
								mUserDao.saveInfo(
										AppState.getInstance().getUserId(),
										mUser);
							}
						});
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat_bind_imageview:
			// The choice rests on the locally stored flag, so each tap flips the state the screen
			// currently shows.
			if (mUser.getWeixin() == 1) {
				unBind(ThirdLoginType.WX_TYPE.getType());
			} else {
				wechatBind();
			}
			break;
		case R.id.weibo_bind_imageview:
			if (mUser.getWeibo() == 1) {
				unBind(ThirdLoginType.WB_TYPE.getType());
			} else {
				weiboBind();
			}
			break;
		case R.id.qq_bind_imageview:
			if (mUser.getQq() == 1) {
				unBind(ThirdLoginType.QQ_TYPE.getType());
			} else {
				// The QQ branch opens the dialog here, while WeChat and Weibo open it inside their
				// bind methods.
				showDialog();
				qqBind();
			}
			break;
		default:
			break;
		}
	}

	private void wechatBind() {
		showDialog();
		// Set before the authorization request is sent; mReceiver clears it when the WeChat id
		// broadcast arrives.
		AppConfig.isWxBinding = true;
		mWeChatService.sendAuthRep();
	}

	private void weiboBind() {
		showDialog();
		mWeiboLogin = new WeiboLogin(mWeakActivity.get());
		// Requests authorization with the app key, redirect address and permission scopes; the
		// outcome arrives through the listener below.
		mWeiboLogin
				.justAuth(
						mWeakActivity.get(),
						"YOUR_WEIBO_APP_KEY",
						"http://app.vendor.example/callback/weibo",
						"email,direct_messages_read,direct_messages_write,"
								+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
								+ "follow_app_official_microblog," + "invitation_write",
						new WeiboAuthListener() {

							@Override
							public void onWeiboException(WeiboException arg0) {
								DialogBuilder2 dialogBuilder = new DialogBuilder2(
										mWeakActivity.get());
								dialogBuilder.setMessage("绑定异常"
										+ arg0.toString());
								dialogBuilder.create().show();
							}

							@Override
							public void onComplete(Bundle arg0) {
								// Only a parsed token with a valid session leads to a bind
								// request; otherwise nothing further happens here.
								final Oauth2AccessToken accessToken = Oauth2AccessToken
										.parseAccessToken(arg0);
								if (accessToken != null
										&& accessToken.isSessionValid()) {
									final UserThirdBindReq request = new UserThirdBindReq();
									// The Weibo user id is the third-party id sent to the server,
									// and it is also the id stored in mUser on success.
									request.setThirdId(accessToken.getUid());
									request.setAccountType(ThirdLoginType.WB_TYPE
											.getType());
									mCommonService
											.excute(request,
													new TypeToken<SimpleData>() {
													},
													new UICallbackListener(
															mWeakActivity.get()) {

														@Override
														public void handleSuccess(
																Object data) {
															saveBindResult((SimpleData) data);
														}

														@Override
														public void handleError(
																ErrorCode errorCode) {
															defaultHandleError(
																	errorCode,
																	request.getErrorRes());
														}

														private void saveBindResult(
																SimpleData data) {
															mWeiboBind
																	.setImageResource(R.drawable.me_set_on);
															mUser.setWeibo(1);
															mUser.setWeiboId(accessToken
																	.getUid());
															mUserDao.saveInfo(
																	AppState.getInstance()
																			.getUserId(),
																	mUser);
														}
													});
								}
							}

							@Override
							public void onCancel() {
								DialogBuilder2 dialogBuilder = new DialogBuilder2(
										mWeakActivity.get());
								dialogBuilder.setMessage("取消绑定");
								dialogBuilder.create().show();
							}
						});
	}

	/**
	 * The host activity has to call this from its onActivityResult so that the Weibo authorization
	 * can finish.
	 */
	public void wbAutoCallback(int requestCode, int resultCode, Intent data) {
		if (mWeiboLogin != null) {// only a Weibo bind started here has one
			mWeiboLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void qqBind() {
		mQQService.justAuthorize(mWeakActivity.get(), new UICallbackListener(
				mWeakFragment.get()) {

			@Override
			public void handleSuccess(Object data) {
				handleAuthorized((QQAuthorizeResp) data);
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				defaultHandleError(errorCode, 0);
			}

			// The QQ openid is sent as the third-party id and later saved as the user's QQ id.
			private void handleAuthorized(final QQAuthorizeResp authorizeResp) {
				final UserThirdBindReq request = new UserThirdBindReq();
				request.setThirdId(authorizeResp.getOpenid());
				request.setAccountType(ThirdLoginType.QQ_TYPE.getType());
				mCommonService.excute(request, new TypeToken<SimpleData>() {
				}, new UICallbackListener(mWeakFragment.get()) {

					@Override
					public void handleSuccess(Object data) {
						saveBindResult((SimpleData) data);
					}

					@Override
					public void handleError(ErrorCode errorCode) {
						// An error code of -2 also cancels the local QQ authorization before the
						// default error handling runs.
						if(errorCode.getCode() == -2) {
							mQQService.cancelAuthorize();
						}
						defaultHandleError(errorCode, request.getErrorRes());
					}

					private void saveBindResult(SimpleData data) {
						mQQBind.setImageResource(R.drawable.me_set_on);
						mUser.setQq(1);
						mUser.setQqId(authorizeResp.getOpenid());
						mUserDao.saveInfo(AppState.getInstance().getUserId(),
								mUser);
					}
				});
			}
		});
	}
	
	/**
	 * Sends the stored id for the chosen account type. Any type other than QQ or WeChat is treated
	 * as Weibo, and String.valueOf turns a null id into the text "null".
	 */
	private void unBind(final String accountType) {
		final UserBindThirdDel request = new UserBindThirdDel();
		if(ThirdLoginType.QQ_TYPE.getType().equals(accountType)) {
			request.setAccountType(ThirdLoginType.QQ_TYPE.getType());
			request.setThirdId(String.valueOf(mUser.getQqId()));
		} else if(ThirdLoginType.WX_TYPE.getType().equals(accountType)){
			request.setAccountType(ThirdLoginType.WX_TYPE.getType());
			request.setThirdId(String.valueOf(mUser.getWeixinId()));
		} else {
			request.setAccountType(ThirdLoginType.WB_TYPE.getType());
			request.setThirdId(String.valueOf(mUser.getWeiboId()));
		}
		mCommonService.excute(request, new TypeToken<SimpleData>() {
		}, new UICallbackListener(mWeakFragment.get()) {

			@Override
			public void handleSuccess(Object data) {
				saveUnbindResult((SimpleData) data);
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				defaultHandleError(errorCode, request.getErrorRes());
			}

			private void saveUnbindResult(SimpleData data) {
				// Clears the flag and the id for the unbound service; for QQ the local
				// authorization is cancelled too.
				if(ThirdLoginType.QQ_TYPE.getType().equals(accountType)) {
					mUser.setQq(0);
					mUser.setQqId("");
					mQQBind.setImageResource(R.drawable.me_set_off);
					mQQService.cancelAuthorize();
				} else if(ThirdLoginType.WX_TYPE.getType().equals(accountType)){
					mUser.setWeixin(0);
					mWechatBind.setImageResource(R.drawable.me_set_off);
					mUser.setWeixinId("");
				} else {
					mUser.setWeibo(0);
					mWeiboBind.setImageResource(R.drawable.me_set_off);
					mUser.setWeiboId("");
				}
				// The updated User replaces the stored copy, so the next screen that reads it sees
				// the new binding state.
				mUserDao.saveInfo(AppState.getInstance().getUserId(), mUser);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initData.
		mWeakActivity.get().unregisterReceiver(mReceiver);
		AppUtils.hideSoftInputFromActivity(mWeakActivity.get());
	}

}
