/*
 * Shows the detail screen for one activity. The activity id and cover picture come from the
 * fragment arguments, and the cover is drawn at once. A detail request then fills mDetail, which
 * drives the embedded page, the comment count, the favorite icon and the join button. The bottom
 * controls stay unclickable until that first response arrives, because collect, share, comment and
 * join all read mDetail. Joining runs a fullness check, then either a direct apply request or a
 * JoinActivity page whose result triggers a fresh detail fetch. Sharing uses a popup that routes
 * to WeChat, Weibo or QQ Zone, and all three need the cover already in the image loader's disk
 * cache.
 */
package com.valrario.bike.ui.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.transport.http.model.request.home.ActivityApplyRequest;
import com.valrario.bike.transport.http.model.request.home.ActivityDetailRequest;
import com.valrario.bike.transport.http.model.request.home.ActivityIsfullRequest;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.home.CommentActivity;
import com.valrario.bike.transport.http.model.request.ridetimeline.FavoriteSaveRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.home.ActivityDetail;
import com.valrario.bike.transport.http.model.response.home.ActivityIsFullResp;
import com.valrario.bike.ui.base.fragment.BasePicFragment;
import com.valrario.bike.ui.base.previewpic.PreviewPicActivity;
import com.valrario.bike.ui.main.WeiboShareActivity;
import com.valrario.bike.ui.mine.AppWebviewActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for its own bottom bar and share popup. It also acts as the share
 * listener for mWeChatService, whose onStart callback sends the actual WeChat share.
 */
public class ActivityDetailFragment extends BasePicFragment implements
		OnClickListener, IShareListener {

	private ImageView mFavoriteImag;
	private ImageView mCoverPicImg;
	private WebView mWebView;
	private TextView mCommentNumTv;
	/**
	 * Image src values reported by the page script in document order. The list is cleared on every
	 * page finish and refilled by the injected script, so it only holds the current page's images.
	 */
	private ArrayList<String> mWebViewImageUrls;

	/**
	 * Rebuilt on every share() call. The share-target click cases in onClick dismiss it, so they
	 * assume share() has run first.
	 */
	private PopupWindow mSharePopup;

	private Button mJoinBtn;

	private ActivityDetail mDetail;

	/**
	 * Set from the "activity_id" argument, or -1 when that argument is missing. It is sent in the
	 * detail request and used as the favorite item id and the comment business id.
	 */
	private int mActivityId;

	/**
	 * True only after setJoinStatus sees activity status 1 or 2 without an existing application.
	 * Statuses 0, 3, 4, 5 and unknown values leave it as it was.
	 */
	private boolean mCanJoin;
	/**
	 * These two flags make each share receiver register at most once per fragment, and onDestroy
	 * unregisters only the ones that were registered.
	 */
	private boolean mWbRegister;
	private boolean mWxRegister;

	private QQService mQQService;

	private WeChatService mWeChatService;

	/**
	 * Request code for the third-party or paid join page; its result always triggers a fresh
	 * detail fetch.
	 */
	private static final int JOIN_ACTIVITY = 100;

	/**
	 * Key into the image loader's disk cache. Every share path reads the cached file for this key
	 * and does nothing when it is absent.
	 */
	private String mCoverPic;
	private String mActivityType;

	/**
	 * Keeps navigation on the activity's own host inside the WebView with auth cookies, and sends
	 * any other host to an external app.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Same-host links are reloaded here with the cookie synced and auth values added as
			// extra request headers. Returning true below stops the WebView from also loading the
			// URL itself, without those headers.
			if (isInlineHost(url)) {
				AppUtils.syncCookie(mWeakActivity.get(), url);
				mWebView.loadUrl(url,
						AppUtils.appendAuthCookies(mWeakActivity.get(), new HashMap<String, String>()));
			} else {
				// If no installed app handles the link, ActivityNotFoundException is swallowed and
				// the tap does nothing.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// 无可处理该链接的应用
				}
			}
			return true;
		}

		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);

			// Clears the old page's image list before reinjecting the scripts. Without this,
			// images from earlier pages would pile up and shift the preview indices.
			mWebViewImageUrls.clear();
			addImageClickListner();
			// The WebView becomes visible only here, after the page has loaded, so a partly loaded
			// page is never shown.
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	public class ImageJsBridge {
		/**
		 * Creating the bridge allocates the shared image list. initView builds the bridge before
		 * any page can load, so onPageFinished never sees a null list.
		 */
		public ImageJsBridge() {
			mWebViewImageUrls = new ArrayList<String>();
		}

		@JavascriptInterface
		public void openImage(String img) {

			Intent intent = new Intent();

			intent.setClass(mWeakActivity.get(), PreviewPicActivity.class);

			intent.putExtra("image", img);

			// The index is the position of the tapped src among collected images, or -1 when that
			// src was never reported. That happens, for example, to an image after one marked
			// appclick="0", where the script stops.
			int index = mWebViewImageUrls.indexOf(img);

			intent.putExtra("image_index", index);

			intent.putStringArrayListExtra("WebViewImageUrls",
					mWebViewImageUrls);

			startActivityFromFragment(intent);
		}

		@JavascriptInterface
		public void openHref(String url) {
			Intent intent = new Intent();

			intent.setClass(mWeakActivity.get(),
					AppWebviewActivity.class);

			intent.putExtra("url", url);

			startActivityFromFragment(intent);
		}

		@JavascriptInterface
		public void getImageSrcUrl(String imgsrc) {
			mWebViewImageUrls.add(imgsrc);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.activity_detail_layout_fragment,
				container, false);

		return mRootView;

	}

	@Override
	protected void initView() {
		// The drawing cache is turned on for the cover view here; nothing else in this class reads
		// it.
		mCoverPicImg = (ImageView) mRootView.findViewById(R.id.coverpic_imageview);
		mCoverPicImg.setDrawingCacheEnabled(true);
		
		mWebView = (WebView) mRootView.findViewById(R.id.news_detail_webview);

		// The bridge must be attached before any loadUrl, because interfaces added later only take
		// effect on the next page load.
		mWebView.addJavascriptInterface(new ImageJsBridge(), "imagelistner");

		MyWebViewClient myMyWebViewClient = new MyWebViewClient();

		mWebView.setWebViewClient(myMyWebViewClient);

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setBuiltInZoomControls(false);

		webSettings.setSupportZoom(false);

		webSettings.setJavaScriptEnabled(true);

		webSettings.setLoadWithOverviewMode(true);

				// Single-column layout plus overview mode fits the page to the screen width, and
				// zoom is disabled above, so the page cannot be zoomed.
				webSettings
				.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

		// Pages are always fetched fresh rather than from the HTTP cache, so join state written by
		// the server is current on reload.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setAllowFileAccess(true);

		webSettings.setAppCacheEnabled(true);

		webSettings.setDomStorageEnabled(true);

		webSettings.setDatabaseEnabled(true);

		mRootView.findViewById(R.id.collect_layout).setOnClickListener(this);
		mFavoriteImag = (ImageView) mRootView.findViewById(R.id.favorite_imageview);

		mRootView.findViewById(R.id.share_layout).setOnClickListener(this);

		mJoinBtn = (Button) mRootView.findViewById(R.id.join_button);
		mJoinBtn.setOnClickListener(this);

		mCommentNumTv = (TextView) mRootView.findViewById(R.id.comment_num);

		mRootView.findViewById(R.id.comment_layout).setOnClickListener(this);

		mTopTitleView.setDivideGone();

		// Must come after the setOnClickListener calls above, because setOnClickListener makes a
		// view clickable again. The controls stay inert until fetchActivity succeeds and calls
		// setClickable.
		setUnClickable();

	}

	@Override
	protected void initData() {

		// Relies on initView having run, since setImage below draws into mCoverPicImg.
		mWeChatService = new WeChatService(mWeakActivity.get());
		mWeChatService.setListener(this);
		mQQService = ServiceManager.getInstance().getService(QQService.class);

		// getArguments() must be non-null here; the fragment has to be created with an arguments
		// bundle.
		mActivityId = getArguments().getInt("activity_id",
				-1);

		mCoverPic = getArguments().getString("cover_pic");
		mActivityType = getArguments().getString("acttype");

		if ("sport".equals(mActivityType)) {
			uMengEvent("activity_sport");
		} else {
			uMengEvent("activity_normal");
		}
		
		// The cover is drawn from the argument right away, before the detail response arrives, and
		// it also warms the disk cache that sharing reads.
		if (!TextUtils.isEmpty(mCoverPic)) {
			setImage(mCoverPic, mCoverPicImg, mBgOprion);
		}

		fetchActivity();

	}

	/**
	 * Called by mWeChatService with shareType 1 (chat) or 2 (timeline); onClick calls it directly
	 * with Integer.MAX_VALUE, which lands in the QQ Zone branch. It reads mDetail, so it assumes
	 * the detail has loaded. If the cover is not in the disk cache, nothing is shared at all.
	 */
	@Override
	public void onStart(int shareType) {
		if (!TextUtils.isEmpty(mCoverPic) && ImageLoader.getInstance().getDiskCache().get(mCoverPic) != null
				&& !TextUtils.isEmpty(ImageLoader.getInstance().getDiskCache()
				.get(mCoverPic).getAbsolutePath())) {
			if (shareType == 1) {// 分享到会话
				mWeChatService
						.shareWebpage(
								mDetail.getShareUrl(),
								mDetail.getActivityName(),
								"",
								"file://"
										+ ImageLoader.getInstance()
												.getDiskCache()
												.get(mCoverPic)
												.getAbsolutePath(), false);
			} else if (shareType == 2) {// 分享到朋友圈
				mWeChatService
						.shareWebpage(
								mDetail.getShareUrl(),
								mDetail.getActivityName(),
								"",
								"file://"
										+ ImageLoader.getInstance()
												.getDiskCache()
												.get(mCoverPic)
												.getAbsolutePath(), true);
			} else {
				final DialogBuilder2 dialogBuilder = new DialogBuilder2(
						mWeakActivity.get());
				Bundle params = new Bundle();
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath());
				params.putInt("req_type", 1);
				params.putString("title", mDetail.getActivityName());
				params.putString("targetUrl", mDetail.getShareUrl());
				params.putStringArrayList("imageUrl", imageUrls);

				// Each outcome of the QQ Zone share reuses the one dialog builder to show a
				// cancel, success or failure message.
				mQQService.doShareToQzone(params, mWeakActivity.get(), new IUiListener() {
					@Override
					public void onCancel() {
						dialogBuilder.setMessage(R.string.share_cancel);
						dialogBuilder.build().show();
					}

					@Override
					public void onComplete(Object arg0) {
						dialogBuilder.setMessage(R.string.share_success);
						dialogBuilder.build().show();
					}

					@Override
					public void onError(UiError arg0) {
						dialogBuilder.setMessage(R.string.share_failed);
						dialogBuilder.build().show();
					}
				});
			}
		}
	}

	@Override
	public void onFinished(int shareType) {
		dismissDialog();
	}

	/**
	 * Compares only hosts, without case. For example, a link whose host differs from the inline
	 * page's host only in letter case counts as inline. It returns false when the URL is null,
	 * when the detail is not loaded yet, or when there is no inline URL, so every link then goes
	 * to an external app.
	 */
	private boolean isInlineHost(String url) {
		if (url == null || mDetail == null || TextUtils.isEmpty(mDetail.getInlineUrl())) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String inlineHost = Uri.parse(mDetail.getInlineUrl()).getHost();
		return host != null && host.equalsIgnoreCase(inlineHost);
	}

	/**
	 * 为WebView插入JavaScript框和添加a标签可点击属性
	 */
	private void addImageClickListner() {
		// Makes each img clickable into the previewer and reports its src to the bridge in page
		// order. An image with appclick="0" makes the script return, so that image and all later
		// ones are neither clickable nor collected.
		mWebView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{ "
				+ "if(objs[i].getAttribute(\"appclick\") == \"0\") return; "
				+ "objs[i].onclick=function()  "
				+ "    {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    };" + "   window.imagelistner.getImageSrcUrl(objs[i].src); " + "}" + "})()");

		// Every anchor gets an onclick that opens its href in AppWebviewActivity. This runs beside
		// shouldOverrideUrlLoading, which still sees any navigation the click triggers.
		mWebView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"a\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{" + "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openHref(this.href);  " + "    };  " + "}" + "})()");
	}

	/**
	 * 获取活动详情
	 */
	private void fetchActivity() {
		// Called from initData and again after the join page returns. Each success replaces
		// mDetail and reapplies the whole view state.
		final ActivityDetailRequest request = new ActivityDetailRequest();

		request.setActivityId(mActivityId);

		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<Data<ActivityDetail>>() {
		}, new UICallbackListener<Data<ActivityDetail>>(mWeakActivity.get()) {

			@Override
			public void handleSuccess(Data<ActivityDetail> t) {
				mDetail = t.getData();
				initDetail(mDetail);
				// Enables the bottom controls only after mDetail is set, because each of their
				// handlers dereferences it.
				setClickable();

			}

			@Override
			public void handleError(ErrorCode error) {
				defaultHandleError(error, request.getErrorRes());
			}

		});
	}

	/**
	 * 通过activityDetail实体，初始化界面
	 * @param activityDetail 活动详情实体
	 */
	private void initDetail(ActivityDetail activityDetail) {

		if (!TextUtils.isEmpty(activityDetail.getInlineUrl())) {
			AppUtils.syncCookie(mWeakActivity.get(), activityDetail.getInlineUrl());
			mWebView.loadUrl(activityDetail.getInlineUrl(),
					AppUtils.appendAuthCookies(mWeakActivity.get(), new HashMap<String, String>()));
		} else {
			// Without an inline URL the page is hidden, and it never becomes visible because
			// onPageFinished is never reached.
			mWebView.setVisibility(View.GONE);
		}

		// With zero comments the count view keeps its layout visibility; it is only shown and
		// filled for positive counts.
		if (mDetail.getCommentNum() > 0) {
			mCommentNumTv.setVisibility(View.VISIBLE);
			mCommentNumTv.setText(String.valueOf(mDetail.getCommentNum()));
		}

		setFavorite(activityDetail);

		setJoinStatus(activityDetail);

	}

	/**
	 * 设置按钮文案，样式以及颜色
	 * @param detail 活动详情
	 */
	private void setJoinStatus(ActivityDetail detail) {

		// An existing application (applyStatus 1) overrides every activity status and locks the
		// button as joined.
		if (detail.getApplyStatus() == 1) {

			mJoinBtn.setText(getResources().getString(R.string.joined));

			mJoinBtn.setBackgroundResource(R.drawable.has_joined_shape);

			mJoinBtn.setTextColor(Color.argb(255, 255, 255, 255));

			mJoinBtn.setEnabled(false);

			mCanJoin = false;

		} else {

			// Statuses 1 and 2 both allow joining. Statuses 0, 3, 4 and 5 disable the button with
			// "not started", "finished", "ended" and "full" texts, and any other value leaves the
			// button unchanged.
			switch (detail.getActivityStatus()) {

			case 0:
				mJoinBtn.setText(getResources().getString(R.string.not_start));

				mJoinBtn.setBackgroundResource(R.drawable.has_joined_shape);

				mJoinBtn.setTextColor(Color.argb(255, 255, 255, 255));

				mJoinBtn.setEnabled(false);

				break;

			case 1:
				mJoinBtn.setText(getResources().getString(R.string.join));

				mJoinBtn.setBackgroundResource(R.drawable.device_set_yellow_shape);

				mJoinBtn.setTextColor(Color.argb(204, 0, 0, 0));

				mJoinBtn.setEnabled(true);

				mCanJoin = true;

				break;
			case 2:
				mJoinBtn.setText(getResources().getString(R.string.join));

				mJoinBtn.setBackgroundResource(R.drawable.device_set_yellow_shape);

				mJoinBtn.setTextColor(Color.argb(204, 0, 0, 0));

				mJoinBtn.setEnabled(true);

				mCanJoin = true;

				break;

			case 3:
				mJoinBtn.setText(getResources().getString(R.string.finished));

				mJoinBtn.setBackgroundResource(R.drawable.has_joined_shape);

				mJoinBtn.setTextColor(Color.argb(255, 73, 77, 81));

				mJoinBtn.setEnabled(false);
				break;

			case 4:
				mJoinBtn.setText(getResources().getString(R.string.end));

				mJoinBtn.setBackgroundResource(R.drawable.has_joined_shape);

				mJoinBtn.setTextColor(Color.argb(255, 73, 77, 81));

				mJoinBtn.setEnabled(false);
				break;
			case 5:
				mJoinBtn.setText(getResources().getString(R.string.full));

				mJoinBtn.setBackgroundResource(R.drawable.has_joined_shape);

				mJoinBtn.setTextColor(Color.argb(255, 73, 77, 81));

				// Overrides the grey colour set just above, so status 5 shows white text.
				mJoinBtn.setTextColor(Color.argb(255, 255, 255, 255));

				mJoinBtn.setEnabled(false);
				break;
			default:
				break;

			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.join_button: // 报名
			// Even when the button is clickable, a tap does nothing unless setJoinStatus allowed
			// joining. Otherwise the server is first asked whether the activity is full.
			if (mCanJoin) {
				checkIsFull();
			}

			break;

		case R.id.comment_layout: // 评论
			uMengEvent("activity_Comment_ButtonTouch_normal");

			Intent intent = new Intent(mWeakActivity.get(), CommentActivity.class);
			intent.putExtra("cover_pic", mCoverPic);
			intent.putExtra("business_id", mActivityId);

			// The detail travels to the comment screen as a Serializable extra. A result carrying
			// it back replaces mDetail in onActivityResult, which keeps the favorite and comment
			// state in sync.
			intent.putExtra("business_entity", mDetail);

			intent.putExtra("business", BusinessType.ACTIVITY.getDesc());
			startActivityFromFragmentForResult(intent, 0);
			mWeakActivity.get().overridePendingTransition(R.anim.in_from_bottom, 0);
			break;

		case R.id.collect_layout: // 收藏
			collect();
			break;

		case R.id.share_layout: // 分享
			if ("sport".equals(mActivityType)) {
				uMengEvent("activity_share_sport");
			} else {
				uMengEvent("activity_share_normal");
			}
			share();
			break;

		case R.id.share_friend_imageview: // 分享到好友

			if ("sport".equals(mActivityType)) {
				uMengEvent("share_to_wx_friend_activity_share_sport");
			} else {
				uMengEvent("share_to_wx_friend_activity_share_normal");
			}

			// 注册微信分享广播
			if (!mWxRegister) {
				// Each share receiver registers only on first use. The flag prevents double
				// registration and tells onDestroy what to unregister.
				registerWxShareObserver();
				mWxRegister = true;
			}

			// The progress dialog opened here is closed by onFinished when the WeChat share
			// completes.
			showDialog();

			mSharePopup.dismiss();

			mWeChatService.setShareTypeToFriend();

			mWeChatService.checkSupport();
			break;

		case R.id.share_timeline_imageview: // 分享到朋友圈
			if ("sport".equals(mActivityType)) {
				uMengEvent("share_to_wx_group_activity_share_sport");
			} else {
				uMengEvent("share_to_wx_group_activity_share_normal");
			}
			// 注册微信分享广播
			if (!mWxRegister) {
				registerWxShareObserver();
				mWxRegister = true;
			}

			showDialog();

			mSharePopup.dismiss();

			mWeChatService.setShareTypeTimeLine();

			mWeChatService.checkSupport();
			break;

		case R.id.share_weibo_imageview: // 分享到微博

			if ("sport".equals(mActivityType)) {
				uMengEvent("share_to_weibo_activity_share_sport");
			} else {
				uMengEvent("share_to_qqzone_activity_share_normal");
			}

			// 注册微博接收器
			if (!mWbRegister) {
				registerWbReceiver();
				mWbRegister = true;
			}

			shareToWeibo();

			break;

		case R.id.qzone_layout: // 分享到qq空间

			if ("sport".equals(mActivityType)) {
				uMengEvent("share_to_qqzone_activity_share_sport");
			} else {
				uMengEvent("share_to_qqzone_activity_share_normal");
			}

			mSharePopup.dismiss();

			// Reuses the share-listener callback with a type matching neither 1 nor 2, which
			// selects the QQ Zone branch.
			onStart(Integer.MAX_VALUE);

			break;
		}
	}

	/**
	 * 分享到微博，通过单独的WeiboShareActivity跳转实现
	 */
	private void shareToWeibo() {
		mSharePopup.dismiss();
		// Without a disk-cached cover, the popup is dismissed and nothing is shared.
		if (!TextUtils.isEmpty(mCoverPic) && ImageLoader.getInstance().getDiskCache().get(mCoverPic) != null
				&& !TextUtils.isEmpty(ImageLoader.getInstance().getDiskCache()
				.get(mCoverPic).getAbsolutePath())) {
			Intent i = new Intent(mWeakActivity.get(),
					WeiboShareActivity.class);
			i.putExtra("share_type", ShareType.WEBPAGE);
			i.putExtra("share_url", mDetail.getShareUrl());
			i.putExtra("share_text",
					mDetail.getActivityName());

			// 添加图片
			String imagePath = ImageLoader.getInstance().getDiskCache()
					.get(mCoverPic).getAbsolutePath();
			i.putExtra("share", imagePath);
			mWeakActivity.get().startActivity(i);
			// Passing -1 for both animations asks for the platform's default transition, since
			// neither is a valid animation resource.
			mWeakActivity.get().overridePendingTransition(-1, -1);
		}
	}

	/**
	 * 报名操作，需先检测是否须要跳转到第三方报名或者订单页
	 */
	private void aboutJoin() {
		// Order of choice: a third-party apply link wins, then a paid page at the redirect URL,
		// and only otherwise the direct apply request. Both page routes use JOIN_ACTIVITY, so
		// their result triggers a refetch.
		if (mCanJoin) {
			if (mDetail.getIsOtherApply() == 1) {
				Intent joinIntent = new Intent(mWeakActivity.get(), JoinActivity.class);
				joinIntent.putExtra("pay_link",
						mDetail.getOtherApplyLink());
				startActivityFromFragmentForResult(joinIntent, JOIN_ACTIVITY);
			} else {
				if (mDetail.getIsPrice() == 1) {
					Intent payIntent = new Intent(mWeakActivity.get(), JoinActivity.class);
					payIntent.putExtra("pay_link",
							mDetail.getRedirectUrl());
					startActivityFromFragmentForResult(payIntent, JOIN_ACTIVITY);
				} else {
					join();
				}
			}

		} else {
			// When joining is not allowed, a toast explains why: already applied, then apply end
			// status 0 or 2; other statuses show nothing.
			if (mDetail.getApplyStatus() == 1) {
				DialogBuilder2 builder = new DialogBuilder2(
						mWeakActivity.get());
				builder.setToastStyle(ToastStyle.DEFAULT);
				builder.setMessage(R.string.cancel_tips);
				builder.build().show();
			} else if (mDetail.getApplyEndStatus() == 0) {
				DialogBuilder2 builder = new DialogBuilder2(
						mWeakActivity.get());
				builder.setToastStyle(ToastStyle.DEFAULT);
				builder.setMessage(R.string.not_apply);
				builder.build().show();
			} else if (mDetail.getApplyEndStatus() == 2) {
				DialogBuilder2 builder = new DialogBuilder2(
						mWeakActivity.get());
				builder.setToastStyle(ToastStyle.DEFAULT);
				builder.setMessage(R.string.apply_end);
				builder.build().show();
			}
		}
	}

	/**
	 * 请求服务器，判断是否满员
	 */
	private void checkIsFull() {
		final ActivityIsfullRequest request = new ActivityIsfullRequest();

		request.setActivityId(mDetail.getActivityId());

		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<Data<ActivityIsFullResp>>() {
		}, new UICallbackListener<Data<ActivityIsFullResp>>(mWeakActivity.get()) {

			@Override
			public void handleSuccess(Data<ActivityIsFullResp> t) {

				// A full result is kept locally as activity status 5, which setJoinStatus turns
				// into the disabled "full" button; the server is not asked again.
				if (t.getData().getIsFull() == 1) { // 满员
					mDetail.setActivityStatus(5);
					setJoinStatus(mDetail);
				} else {
					aboutJoin();
				}
			}

			@Override
			public void handleError(ErrorCode error) {
				defaultHandleError(error, request.getErrorRes());
			}
		});
	}

	/**
	 * 普通报名
	 */
	private void join() {
		final ActivityApplyRequest request = new ActivityApplyRequest();

		request.setActivityId(mDetail.getActivityId());

		// parseInt throws NumberFormatException when the stored user id is null or not a decimal
		// integer, so the request is never sent in that case.
		request.setUserId(Integer.parseInt(AppState.getInstance().getUserId()));

		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
		}, new UICallbackListener<SimpleData>(mWeakActivity.get()) {

			@Override
			public void handleSuccess(SimpleData t) {
				mDetail.setApplyStatus(1);
				setJoinStatus(mDetail);
				// Calls a page-defined isApply() so the embedded page can reflect the new
				// application without a reload.
				mWebView.loadUrl("javascript:isApply()");
				mCanJoin = false;
			}

			@Override
			public void handleError(ErrorCode error) {
				defaultHandleError(error, request.getErrorRes());
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The third-party or payment page may have changed the application server-side, so the
		// whole detail is refetched rather than patched.
		if (requestCode == JOIN_ACTIVITY) { // 第三方或者跳转支付回调
			fetchActivity();
		} else {
			// Other results only count when they carry the activity business marker, as the
			// comment screen's result does. The returned entity then replaces mDetail outright.
			if (data != null && BusinessType.ACTIVITY.getDesc().equals(
					data.getStringExtra("business"))) {
				mDetail = (ActivityDetail) data
						.getSerializableExtra("business_entity");

				// 更新收藏、评论
				setFavorite(mDetail);
				// A count that has dropped to zero leaves the old number on screen, because this
				// only updates positive counts.
				if (mDetail.getCommentNum() > 0) {
					mCommentNumTv.setVisibility(View.VISIBLE);
					mCommentNumTv.setText(String.valueOf(mDetail
							.getCommentNum()));
				}
			}
		}
	}

	/**
	 * 分享
	 */
	private void share() {
		View v = LayoutInflater.from(mWeakActivity.get()).inflate(
				R.layout.share_layout, null);
		v.findViewById(R.id.share_timeline_imageview).setOnClickListener(
				this);
		v.findViewById(R.id.share_weibo_imageview).setOnClickListener(
				this);
		v.findViewById(R.id.share_friend_imageview).setOnClickListener(
				this);
		v.findViewById(R.id.save_layout).setVisibility(View.GONE);
		v.findViewById(R.id.qzone_layout).setVisibility(View.VISIBLE);
		v.findViewById(R.id.qzone_layout).setOnClickListener(this);
		v.findViewById(R.id.share_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSharePopup.isShowing()) {
							mSharePopup.dismiss();
						}
					}
				});
		// The popup is focusable and covers the whole screen. 0x88000000 is a half-transparent
		// black backdrop, and outside touches close it.
		mSharePopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mSharePopup.setTouchable(true);
		mSharePopup.setBackgroundDrawable(new ColorDrawable(0x88000000));
		mSharePopup.setOutsideTouchable(true);
		// Anchored to the bottom bar with bottom gravity, so the share sheet rises from the bottom
		// of the window.
		mSharePopup.showAtLocation((View) mRootView.findViewById(R.id.bottom_layout), Gravity.BOTTOM, 0, 0);

		v.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mSharePopup.dismiss();
					}
				});
	}

	/**
	 * 收藏、取消
	 */
	private void collect() {
		final FavoriteSaveRequest request = new FavoriteSaveRequest();

		request.setItem(BusinessType.ACTIVITY.getDesc());

		request.setItemId(mActivityId);

		// Sends the opposite of the current state: favorite status 0 requests 1 (add), and
		// anything else requests 0 (remove).
		if (mDetail.getFavoriteStatus() == 0) {
			request.setFavorite(1);
		} else {
			request.setFavorite(0);
		}

		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
		}, new UICallbackListener<SimpleData>(mWeakActivity.get()) {

			@Override
			public void handleSuccess(SimpleData t) {
				// The local status is flipped only after the server accepts the change, and the
				// toast matches the new state; on error the icon stays as it was.
				if (mDetail.getFavoriteStatus() == 0) {
					mDetail.setFavoriteStatus(1);

					DialogBuilder2 builder = new DialogBuilder2(
							mWeakActivity.get());
					builder.setMessage(R.string.collected);
					builder.setToastStyle(ToastStyle.DEFAULT);
					builder.build().show();

				} else {
					mDetail.setFavoriteStatus(0);

					DialogBuilder2 builder = new DialogBuilder2(
							mWeakActivity.get());
					builder.setMessage(R.string.canceled);
					builder.setToastStyle(ToastStyle.DEFAULT);
					builder.build().show();

				}
				setFavorite(mDetail);
			}

			@Override
			public void handleError(ErrorCode error) {
				defaultHandleError(error, request.getErrorRes());
			}

		});

	}

	/**
	 * 设置收藏与否的背景显示
	 * @param Detail 活动详情
	 */
	private void setFavorite(ActivityDetail Detail) {
		// Status 0 shows the empty collection icon; any other value counts as favorited.
		if (Detail.getFavoriteStatus() == 0) {
			mFavoriteImag
					.setImageResource(R.drawable.circle_collection_a);
		} else {
			mFavoriteImag
					.setImageResource(R.drawable.circle_collection_b);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only the receivers that onClick actually registered, as tracked by the two
		// flags.
		if (mWbRegister) {
			unRegisterWbReceiver();
		}
		if (mWxRegister) {
			unregisterWxShareObserver();
		}
	}

	/**
	 * 置为可点状态
	 */
	private void setClickable() {
		// Undoes setUnClickable once mDetail exists. These views are looked up by id on every call
		// rather than cached.
		mRootView.findViewById(R.id.collect_layout).setClickable(true);
		mRootView.findViewById(R.id.share_layout).setClickable(true);
		mRootView.findViewById(R.id.join_button).setClickable(true);
		mRootView.findViewById(R.id.comment_layout).setClickable(true);
	}

	/**
	 * 置为不可点状态
	 */
	private void setUnClickable() {
		mRootView.findViewById(R.id.collect_layout).setClickable(false);
		mRootView.findViewById(R.id.share_layout).setClickable(false);
		mRootView.findViewById(R.id.join_button).setClickable(false);
		mRootView.findViewById(R.id.comment_layout).setClickable(false);
	}
}
