/*
 * Shows the registration agreement in a WebView, and the title bar's left button finishes the
 * whole activity. JavaScript and built-in zoom are enabled, links clicked inside the page load in
 * the same WebView, and a load error shows a dialog with the error description.
 */
package com.valrario.bike.ui.launcher.register;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.bike.R;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.ui.base.fragment.BaseFragment;

public class RegisterProtocolFragment extends BaseFragment {

	private WebView mWebview;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.register_protocol_layout_fragment, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mWebview = (WebView) mRootView.findViewById(R.id.pro_webview);
	}

	@Override
	protected void initData() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.loadUrl("http://www.cycles.example/htm/app/protocol.html");
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				DialogBuilder2 dialogBuilder2 = new DialogBuilder2((Context) mWeakActivity.get());
				dialogBuilder2.setMessage("Oh no! " + description);
				dialogBuilder2.build().show();
			}
		
		});
	}

}
