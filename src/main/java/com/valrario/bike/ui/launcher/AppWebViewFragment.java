/*
 * Shows a web page, whose address comes from the fragment's "url" argument, under a title bar
 * whose left button closes the hosting activity. initView finds the WebView, and initData then
 * depends on it: it reads the argument, switches the title to the mall text when the address
 * matches a resource URL, turns on JavaScript and zoom, loads the page, and installs a client.
 * That client keeps link clicks inside the same view and reports load failures through the base
 * fragment's error handler. onBackPressed steps back through the WebView's history before
 * finishing the activity.
 */
package com.valrario.bike.ui.launcher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;

public class AppWebViewFragment extends BaseHttpFragment {
	public final static int ACKNOWLEDGE_BIKE = 100;

	private WebView mWebview;
	private int mType = 0;
	private String mUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable 
				ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.synopsis_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		/**
		 * 初始化标题
		 */
		mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) mWeakActivity.get()).finish();
			}
		});

		mWebview = (WebView) mRootView.findViewById(R.id.synopsis_webview);
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		mUrl = bundle.getString("url");
		// The comparison is called on the resource string, so a missing "url" argument just fails
		// the match here instead of throwing.
		if(getResources().getString(R.string.acknowledged_700bike_url).equals(mUrl)){
			mTopTitleView.setTitle(R.string.mall);
		}
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		// Wide viewport together with overview mode lays the page out at its declared width and
		// then zooms it out to fit the screen.
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.loadUrl(mUrl);
		mWebview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The choice rests on the device's connection state, not on the WebView error
				// code. With no connection it reports NETWORK_ERROR, and in every other case
				// VOLLEY_ERROR.
				if (!isNetConnected()){
					defaultHandleError(ErrorCode.NETWORK_ERROR, Integer.MAX_VALUE);
				}else {
					defaultHandleError(ErrorCode.VOLLEY_ERROR, Integer.MAX_VALUE);
				}
			};
		});
	}

	/**
	 * 以类型赋值显示在Title
	 *
	 * @param type
	 */
	private void setTitle(int type) {
		switch (type) {
			case ACKNOWLEDGE_BIKE:
				mTopTitleView.setTitle(getResources().getString(R.string.to_acknowledged_700bike));
				break;
			default:
				mUrl = getResources().getString(R.string.acknowledged_700bike_url);
				break;
		}
	}

	public void onBackPressed() {
		// Each back press undoes one in-page navigation. Only when the view is on its first page
		// does it close the activity.
		if (mWebview.canGoBack()){
			mWebview.goBack();
		}else{
			mWeakActivity.get().finish();
		}
	}
}
