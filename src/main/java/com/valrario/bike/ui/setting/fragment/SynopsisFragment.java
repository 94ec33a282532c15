/*
 * Shows an introduction web page in a WebView that has JavaScript and zoom controls enabled. The
 * WebViewClient keeps link navigation inside the same view and reports load errors in a dialog.
 * The title bar's left button pops this fragment and hides the soft keyboard.
 */
package com.valrario.bike.ui.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;

public class SynopsisFragment extends BaseHttpFragment {

	private WebView mWebview;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates against the container without attaching it, because the fragment manager
		// attaches the returned view itself.
		mRootView = inflater.inflate(R.layout.synopsis_layout_fragment,
				container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment is popped first, then the keyboard is hidden for the view that was
				// clicked.
				popFragment();
				AppUtils.hideSoftInput(mWeakActivity.get(), v);
			}
		});
		mWebview = (WebView) mRootView.findViewById(R.id.synopsis_webview);
	}

	@Override
	protected void initData() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		// The page request starts before the client is set; the client applies to navigation and
		// errors that happen afterwards.
		mWebview.loadUrl("http://www.vendor.example/htm/app/intro.html");
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理，不需要再广播
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Each load error opens its own dialog, with the WebView's error description
				// appended to the message.
				DialogBuilder2 dialogBuilder = new DialogBuilder2(
						mWeakActivity.get());
				dialogBuilder.setMessage("Oh no! " + description);
				dialogBuilder.create().show();
			}
		});
	}

}
