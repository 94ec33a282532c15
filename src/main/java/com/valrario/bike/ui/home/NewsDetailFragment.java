/*
 * Shows one news item: fetches its detail by id, loads the returned inline URL into a
 * JavaScript-enabled WebView, and offers comment, favorite and share actions. After each page
 * load, injected JavaScript reports every image URL to JsBridge and routes image and link clicks
 * back into native preview and web activities. mDetail, set by the fetch or by a comment-screen
 * result, is the shared state read by the click handlers, share paths and icon refresh, and most
 * of them check it for null first. Sharing goes through a popup built by share(), whose buttons
 * route back to onClick, which is why those cases dismiss mSharePopup.
 */
package com.valrario.bike.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.home.CommentActivity;
import com.valrario.bike.transport.http.model.request.home.NewsDetailRequest;
import com.valrario.bike.transport.http.model.request.home.TagType;
import com.valrario.bike.transport.http.model.request.ridetimeline.CommentAddRequest;
import com.valrario.bike.transport.http.model.request.ridetimeline.FavoriteSaveRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.home.NewsDetail;
import com.valrario.bike.ui.base.fragment.BasePicFragment;
import com.valrario.bike.ui.base.previewpic.PreviewPicActivity;
import com.valrario.bike.ui.main.WeiboShareActivity;
import com.valrario.bike.ui.mine.AppWebviewActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * IShareListener's onStart and onFinished are the callbacks registered with mWeChatService in
 * initData.
 */
public class NewsDetailFragment extends BasePicFragment implements View.OnClickListener,IShareListener {
	private int mNewsId;
	private String mCoverPic;
	private NewsDetail mDetail;
	private WebView mWebView;
	private ImageView mFavoriteImag;
	private ImageView mCoverPicImg;
	private EditText mEditText;
	private TextView mCommentNumTv;
	private WeChatService mWeChatService;
	private PopupWindow mSharePopup;
	private QQService mQQService;
	/**
	 * These flags record whether the WeChat observer and Weibo receiver were registered, so each
	 * is registered once per fragment and onDestroy unregisters only what was registered.
	 */
	private boolean mWxRegister;
	private boolean mWbRegister;
	private DialogBuilder2 mToastCollect;
	/**
	 * Image URLs in page order; created by the JsBridge constructor, cleared on each page finish,
	 * refilled by the injected script and used by openImage to find the clicked index.
	 */
	private ArrayList<String> mWebViewImageUrls;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		uMengEvent("home_person");
		// Inflated without a parent, so the layout params of the XML root are not applied;
		// mRootView is what the later findViewById calls search.
		mRootView = inflater.inflate(R.layout.news_detail_layout_fragment, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		initHeader();
		mEditText = (EditText) mRootView.findViewById(R.id.comment_edittext);
		// Pressing the IME send action posts the comment; the listener returns false on every
		// path, so the event is never reported as handled.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            
			@Override  
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                 if(actionId == EditorInfo.IME_ACTION_SEND) {  
                	sendComment();
                     return false;  
                 }  
                 return false;  
             }  
         });  
		
		// Clicks on the collect, share and comment areas all go to this fragment's onClick.
		mRootView.findViewById(R.id.collect_layout).setOnClickListener(this);
		mFavoriteImag = (ImageView) mRootView.findViewById(R.id.favorite_imageview);
		mRootView.findViewById(R.id.share_layout).setOnClickListener(this);
		mCommentNumTv = (TextView) mRootView.findViewById(R.id.comment_num);
		mRootView.findViewById(R.id.comment_layout).setOnClickListener(this);
		mTopTitleView.setDivideGone();
	}

	/**
	 * @Title: initHeader
	 * @Description: 初始化头部
	 */
	private void initHeader() {
		mCoverPicImg = (ImageView) mRootView.findViewById(R.id.coverpic_imageview);
		mWebView = (WebView) mRootView.findViewById(R.id.news_detail_webview);
		// The injected scripts call this object as window.imagelistner; constructing JsBridge also
		// creates mWebViewImageUrls, so this must run before any page finishes loading.
		mWebView.addJavascriptInterface(new JsBridge(), "imagelistner");
		MyWebViewClient mWebViewClient = new MyWebViewClient();
		mWebView.setWebViewClient(mWebViewClient);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		// Pages are always fetched from the network instead of the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void initData() {
		mWeChatService = new WeChatService(mWeakActivity.get());
		mWeChatService.setListener(this);
		mQQService = (QQService) ServiceManager.getInstance().getService(QQService.class);
		// Stays -1 when the argument is missing, matching the default the activity uses.
		mNewsId = getArguments().getInt(NewsDetailActivity.NEWS_ID, -1);
		mCoverPic = getArguments().getString(NewsDetailActivity.NEWS_COVER);
		// The cover is shown straight from the argument, before the detail request returns.
		if(!TextUtils.isEmpty(mCoverPic)){
			setImage(mCoverPic, mCoverPicImg, mBgOprion);
		}
		fetchNewsDetail();
	}

	@Override
	public void onStart(int type) {
		if(mDetail != null && !TextUtils.isEmpty(mCoverPic) && ImageLoader.getInstance().getDiskCache().get(mCoverPic) != null && !TextUtils.isEmpty(ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath())){
			if(type == 1){
				mWeChatService.shareWebpage(mDetail.getShareUrl(), mDetail.getTitle(),
						"","file://"+ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath(), false);
			}else if(type == 2){
				mWeChatService.shareWebpage(mDetail.getShareUrl(), mDetail.getTitle(),
						"","file://"+ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath(), true);
			}else{
				new DialogBuilder2(mWeakActivity.get());
				Bundle bundle = new Bundle();
				ArrayList<String> imageUrl = new ArrayList<String>();
				imageUrl.add(ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath());
		        bundle.putInt("req_type", 1);
		        bundle.putString("title", mDetail.getTitle());
		        bundle.putString("summary", mDetail.getSummary());
		        bundle.putString("targetUrl", mDetail.getShareUrl());
		        bundle.putStringArrayList("imageUrl", imageUrl);
		        mQQService.doShareToQzone(bundle, mWeakActivity.get(), new IUiListener() {
					
					@Override
					public void onError(UiError arg0) {
					}
					
					@Override
					public void onComplete(Object arg0) {
					}
					
					@Override
					public void onCancel() {
					}
				});
				
			}
		}
	}

	@Override
	public void onFinished(int type) {
		dismissDialog();
	}
	
	/**
	 * 生成一段在页面加载完成后就会执行的js方法，用于JS调用Android
	 * function(){...} 为该js方法
	 * 
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，点击的时候调用本地接口传递url过去
		mWebView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{" + "    objs[i].onclick=function()  " + "    {"
				+ "          window.imagelistner.openImage(this.src);"
				+ "      };"
				+ "   window.imagelistner.getImageSrcUrl(objs[i].src); "
				+ "}" + "})()");
		// The image script above also calls getImageSrcUrl once per img in document order, so
		// index i of mWebViewImageUrls is the i-th image; this second script makes each anchor
		// click call openHref, which opens the link natively because MyWebViewClient blocks
		// in-place navigation.
		mWebView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"a\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{" + "    objs[i].onclick=function()  " + "    {"
				+ "          window.imagelistner.openHref(this.href);" + "      };" + "  }" + "})()");
	}

	/**
	 * On success the result goes into mDetail and is rendered by initDetail; on error
	 * defaultHandleError gets the request's error resource.
	 */
	private void fetchNewsDetail() {
		NewsDetailRequest request = new NewsDetailRequest();
		request.setNewsId(mNewsId);
		mCommonService.excute(request, new TypeToken<Data<NewsDetail>>() {
		}, new UICallbackListener<Data<NewsDetail>>(mWeakActivity.get()) {

			@Override
			public void handleSuccess(Data<NewsDetail> response) {
				// getData() can yield null here; initDetail checks for it before touching any
				// view.
				mDetail = response.getData();
				initDetail();
			}

			@Override
			public void handleError(ErrorCode error) {
				defaultHandleError(error,request.getErrorRes());
			}
		});
	}
	
	/**
	 * Loads the inline URL only when non-empty and shows the counter only for counts above 0,
	 * leaving its visibility as is otherwise; setFavorite then draws the icon from the fetched
	 * status.
	 */
	private void initDetail(){
		if(mDetail != null){
			if(!TextUtils.isEmpty(mDetail.getInlineUrl())){
				mWebView.loadUrl(mDetail.getInlineUrl());
			}
			if(mDetail.getCommentNum() > 0){
				mCommentNumTv.setVisibility(View.VISIBLE);
				mCommentNumTv.setText(String.valueOf(mDetail.getCommentNum()));
			}
			setFavorite();
		}
	}

	/**
	 * Returning true for every URL stops the WebView from following links by itself; loadUrl calls
	 * from code do not pass through this method, so initDetail and the injected scripts still
	 * load.
	 */
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing first keeps URLs from an earlier load from piling up, because the injected
			// script appends every src again; the WebView is made visible only after the handlers
			// are attached.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			mWebViewImageUrls.clear();
			addImageClickListner();
			mWebView.setVisibility(View.VISIBLE);
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	public class JsBridge {
		public JsBridge() {
			mWebViewImageUrls = new ArrayList<String>();
		}

		/**
		 * 页面中的图片被点击时调用，打开图片预览
		 * 
		 * @param img
		 */
		@JavascriptInterface
		public void openImage(String img) {
			// Passes the clicked URL, its position in mWebViewImageUrls and the whole list to the
			// preview; indexOf returns the first match, so if one src sits at positions 0 and 3
			// both clicks give 0, and a URL missing from the list gives -1.
			Intent intent = new Intent();
			intent.setClass(mWeakActivity.get(), PreviewPicActivity.class);
			intent.putExtra("image", img);
			intent.putExtra("image_index", mWebViewImageUrls.indexOf(img));
			intent.putStringArrayListExtra("WebViewImageUrls", mWebViewImageUrls);
			startActivityFromFragment(intent);
		}

		@JavascriptInterface
		public void openHref(String img) {
			// Receives the anchor's href from the injected script and hands it to
			// AppWebviewActivity under the key url.
			Intent intent = new Intent();
			intent.setClass(mWeakActivity.get(), AppWebviewActivity.class);
			intent.putExtra("url", img);
			startActivityFromFragment(intent);
		}

		@JavascriptInterface
		public void showSource(String src) {
		}

		@JavascriptInterface
		public void getImageSrcUrl(String img) {
			// Called by the injected script once per img, appending in document order.
			mWebViewImageUrls.add(img);
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch first logs an analytics event chosen by which TagType description equals
		// mDetail's category; any other category or a null mDetail logs nothing.
		switch (v.getId()) {
		case R.id.comment_layout:
		{
			if(mDetail != null){
				if(TagType.CARGO.getDesc().equals(mDetail.getCategory())){
					uMengEvent("home_Comment_ButtonTouch_cargo");
				}else if(TagType.PERSON.getDesc().equals(mDetail.getCategory())){
					uMengEvent("home_Comment_ButtonTouch_person");
				}else if(TagType.CITY.getDesc().equals(mDetail.getCategory())){
					uMengEvent("home_Comment_ButtonTouch_city");
				}
			}
			// The comment screen gets the current mDetail, possibly null, with request code 0;
			// onActivityResult reads back the entity it returns.
			Intent intent = new Intent(mWeakActivity.get(),CommentActivity.class);
			intent.putExtra("cover_pic", mCoverPic);
			intent.putExtra("business_id", mNewsId);
			intent.putExtra("business_entity", mDetail);
			intent.putExtra("business", BusinessType.NEWS.getDesc());
			startActivityFromFragmentForResult(intent, 0);
			mWeakActivity.get().overridePendingTransition(R.anim.in_from_bottom, 0);
		}
			break;
		case R.id.collect_layout:
			collect();
			break;
		case R.id.share_layout:
		{
			if(mDetail != null){
				if(TagType.CARGO.getDesc().equals(mDetail.getCategory())){
					uMengEvent("home_share_cargo");
				}else if(TagType.PERSON.getDesc().equals(mDetail.getCategory())){
					uMengEvent("home_share_person");
				}else if(TagType.CITY.getDesc().equals(mDetail.getCategory())){
					uMengEvent("home_share_city");
				}
			}
			share();
		}
			break;
		// Popup button: registers the WeChat share observer on first use only, opens the progress
		// dialog that onFinished closes, then picks friend sharing and asks the service to check
		// support.
		case R.id.share_friend_imageview:
			{
				if(mDetail != null){
					if(TagType.CARGO.getDesc().equals(mDetail.getCategory())){
						uMengEvent("share_to_wx_friend_home_share_cargo");
					}else if(TagType.PERSON.getDesc().equals(mDetail.getCategory())){
						uMengEvent("share_to_wx_friend_home_share_person");
					}else if(TagType.CITY.getDesc().equals(mDetail.getCategory())){
						uMengEvent("share_to_wx_friend_home_share_city");
					}
				}
			if (!mWxRegister) {
				registerWxShareObserver();
				mWxRegister = true;
			}
			showDialog();
			mSharePopup.dismiss();
			mWeChatService.setShareTypeToFriend();
			mWeChatService.checkSupport();
		}
			break;
		// Same flow as the friend case, but with the timeline share type.
		case R.id.share_timeline_imageview:
			{
				if(mDetail != null){
					if(TagType.CARGO.getDesc().equals(mDetail.getCategory())){
						uMengEvent("share_to_wx_group_home_share_cargo");
					}else if(TagType.PERSON.getDesc().equals(mDetail.getCategory())){
						uMengEvent("share_to_wx_group_home_share_person");
					}else if(TagType.CITY.getDesc().equals(mDetail.getCategory())){
						uMengEvent("share_to_wx_group_home_share_city");
					}
				}
			if (!mWxRegister) {
				registerWxShareObserver();
				mWxRegister = true;
			}
			showDialog();
			mSharePopup.dismiss();
			mWeChatService.setShareTypeTimeLine();
			mWeChatService.checkSupport();
		}
			break;
		// Registers the Weibo receiver on first use only; shareToWeibo dismisses the popup itself.
		case R.id.share_weibo_imageview:
		{
			if(mDetail != null){
				if(TagType.CARGO.getDesc().equals(mDetail.getCategory())){
					uMengEvent("share_to_weibo_home_share_cargo");
				}else if(TagType.PERSON.getDesc().equals(mDetail.getCategory())){
					uMengEvent("share_to_weibo_home_share_person");
				}else if(TagType.CITY.getDesc().equals(mDetail.getCategory())){
					uMengEvent("share_to_weibo_home_share_city");
				}
			}
			if(!mWbRegister){
				registerWbReceiver();
				mWbRegister = true;
			}
			shareToWeibo();
		}
		break;
		case R.id.qzone_layout:
		{
			if(mDetail != null){
				if(TagType.CARGO.getDesc().equals(mDetail.getCategory())){
					uMengEvent("share_to_qqzone_home_share_cargo");
				}else if(TagType.PERSON.getDesc().equals(mDetail.getCategory())){
					uMengEvent("share_to_qqzone_home_share_person");
				}else if(TagType.CITY.getDesc().equals(mDetail.getCategory())){
					uMengEvent("share_to_qqzone_home_share_city");
				}
			}
			mSharePopup.dismiss();
			// Integer.MAX_VALUE matches neither 1 nor 2, so onStart takes its Qzone branch.
			onStart(Integer.MAX_VALUE);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the popup first, then opens WeiboShareActivity with the cached cover file path
	 * only when mDetail exists and the cover is in the disk cache; otherwise the click only closes
	 * the popup.
	 */
	private void shareToWeibo() {
		mSharePopup.dismiss();
		if(mDetail != null && !TextUtils.isEmpty(mCoverPic) && ImageLoader.getInstance().getDiskCache().get(mCoverPic) != null && !TextUtils.isEmpty(ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath())){
			Intent intent = new Intent(mWeakActivity.get(),WeiboShareActivity.class);
			intent.putExtra("share_type", ShareType.WEBPAGE);
			intent.putExtra("share_url", mDetail.getShareUrl());
			intent.putExtra("share_text", mDetail.getTitle());
			intent.putExtra("share", ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath());
			mWeakActivity.get().startActivity(intent);
			mWeakActivity.get().overridePendingTransition(-1, -1);
		}
	}

	/**
	 * Toggles the favorite: status 0 sends favorite 1, any other status sends 0, and the matching
	 * toast shows before the server answers. With mDetail null the request is still sent without a
	 * favorite value, and the success handler returns early.
	 */
	private void collect() {
		// 设置请求参数
		FavoriteSaveRequest request = new FavoriteSaveRequest();
		request.setItem(BusinessType.NEWS.getDesc());
		request.setItemId(mNewsId);
		if (mDetail != null) {
			if (mDetail.getFavoriteStatus() == 0) {
				request.setFavorite(1);
				// 设置toast语
				DialogBuilder2 mToastCollect = new DialogBuilder2(mWeakActivity.get());
				mToastCollect.setMessage(R.string.collected);
				mToastCollect.setStyle(ToastStyle.SUCCESS);
				mToastCollect.create().show();
			} else {
				request.setFavorite(0);
				// 设置toast语
				DialogBuilder2 mToastCollect = new DialogBuilder2(mWeakActivity.get());
				mToastCollect.setMessage(R.string.canceled);
				mToastCollect.setStyle(ToastStyle.SUCCESS);
				mToastCollect.create().show();
			}
		}
		mCommonService.excute(request, new TypeToken<SimpleData>() {
		}, new UICallbackListener<SimpleData>(mWeakActivity.get()) {

			@Override
			public void handleSuccess(SimpleData response) {
				if (mDetail == null) {
					return;
				}
				// The local status flips only after success, so a failed request leaves the icon
				// unchanged; for example status 0 becomes 1 and setFavorite switches to
				// circle_collection_b.
				if (mDetail.getFavoriteStatus() == 0) {
					mDetail.setFavoriteStatus(1);
				} else {
					mDetail.setFavoriteStatus(0);
				}
				setFavorite();
			}

			@Override
			public void handleError(ErrorCode error) {
				defaultHandleError(error,request.getErrorRes());
			}
		});
	}

	/**
	 * Needs a non-null mDetail; status 0 shows circle_collection_a and every other value
	 * circle_collection_b.
	 */
	private void setFavorite() {
		if (mDetail.getFavoriteStatus() == 0) {
			mFavoriteImag.setImageResource(R.drawable.circle_collection_a);
		} else {
			mFavoriteImag.setImageResource(R.drawable.circle_collection_b);
		}
	}

	
	/**
	 * Empty text only shows the comm_null toast; otherwise the text is posted for this news id
	 * with parent id and target user id 0.
	 */
	private void sendComment() {
		String content = mEditText.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			CommentAddRequest request = new CommentAddRequest();
			request.setItem(BusinessType.NEWS.getDesc());
			request.setItemId(mNewsId);
			request.setContent(content);
			request.setParentId(0);
			request.setToUserId(0);
			mCommonService.excute(request, new TypeToken<SimpleData>() {
			}, new UICallbackListener<SimpleData>(mWeakActivity.get()) {

				@Override
				public void handleSuccess(SimpleData response) {
					// On success the field is cleared, the keyboard hidden and the count raised
					// locally, e.g. 4 becomes 5, without fetching the detail again; only the
					// counter text is updated.
					mEditText.getEditableText().clear();
					AppUtils.hideSoftInputFromActivity(mWeakActivity.get());
					DialogBuilder2 mToast = new DialogBuilder2(mWeakActivity.get());
					mToast.setStyle(ToastStyle.SUCCESS);
					mToast.setMessage(R.string.comment_success);
					mToast.create().show();
					if (mDetail != null) {
						mDetail.setCommentNum(mDetail.getCommentNum() + 1);
						mCommentNumTv.setText(String.valueOf(mDetail.getCommentNum()));
					}
				}

				@Override
				public void handleError(ErrorCode error) {
					defaultHandleError(error,request.getErrorRes());
				}
			});
		} else {
			DialogBuilder2 mToast = new DialogBuilder2(mWeakActivity.get());
			mToast.setMessage(R.string.comm_null);
			mToast.create().show();
		}
	}

	
	/**
	 * Builds a new popup on every call and stores it in mSharePopup, which the onClick share cases
	 * dismiss; the save entry is hidden and the Qzone entry shown.
	 */
	private void share() {
		// 获取分享PopupWindow布局
		View view = LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.share_layout, null);
		// 设置点击事件
		view.findViewById(R.id.share_timeline_imageview).setOnClickListener(this);
		view.findViewById(R.id.share_weibo_imageview).setOnClickListener(this);
		view.findViewById(R.id.share_friend_imageview).setOnClickListener(this);
		view.findViewById(R.id.save_layout).setVisibility(View.GONE);
		view.findViewById(R.id.qzone_layout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.qzone_layout).setOnClickListener(this);
		// 设置点击空白处取消
		view.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSharePopup.isShowing()) {
					mSharePopup.dismiss();
				}
			}
		});

		// Full-screen popup shown at the bottom over bottom_layout; a click on the outer
		// share_layout area or on cancel dismisses it.
		mSharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSharePopup.setTouchable(true);
		mSharePopup.setOutsideTouchable(true);
		mSharePopup.setBackgroundDrawable(new ColorDrawable(0x88000000));
		mSharePopup.showAtLocation((View) mRootView.findViewById(R.id.bottom_layout), Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSharePopup.dismiss();
			}
		});
	}
	
	/**
	 * Only results whose business extra equals the NEWS description replace mDetail with the
	 * returned entity, after which the icon and counter are redrawn; this method only ever turns
	 * the counter visible, never hidden.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			if(BusinessType.NEWS.getDesc().equals(data.getStringExtra("business"))){
				mDetail = (NewsDetail) data.getSerializableExtra("business_entity");
				setFavorite();
				if(mDetail.getCommentNum() > 0){
					mCommentNumTv.setVisibility(View.VISIBLE);
					mCommentNumTv.setText(String.valueOf(mDetail.getCommentNum()));
				}
			}
		}
		
	}
	
	/**
	 * Unregisters only the Weibo receiver and WeChat observer that a share click registered, as
	 * the two flags record.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mWbRegister){
			unRegisterWbReceiver();
		}
		if(mWxRegister){
			unregisterWxShareObserver();
		}
	}
	
	
}
