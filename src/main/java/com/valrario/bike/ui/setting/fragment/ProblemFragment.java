/*
 * Shows a help page in a WebView and gives the title bar's right-hand action the job of opening a
 * chat screen. initView binds that action and finds the WebView. initData then configures the
 * WebView, loads a fixed page and installs a client that keeps followed links inside the same view
 * and reports load failures in a dialog. The chat thread id comes from the chat DAO, keyed by the
 * current user's id and the fixed peer id "700", both converted to long.
 */
package com.valrario.bike.ui.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.ui.base.fragment.BaseMainFragment;
import com.valrario.bike.ui.mine.chat.customer.ComposeMessageActivity;

public class ProblemFragment extends BaseMainFragment {
    private WebView mWebview;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.problem_layout_fragment, container, false);
        return mRootView;
    }

    private void moveCustomService() {
        toCustomerFragment("700", "name", "name", PersistenceManager.getInstance().getChatDao().getSeesionId(Long.valueOf(AppState.getInstance().getUserId()), Long.valueOf("700")));
    }

    private void moveCustomActivity() {
        // Peer id, display name, photo and thread id are passed to the chat activity as extras
        // under these keys.
        Intent intent = new Intent(mWeakActivity.get(), ComposeMessageActivity.class);
        intent.putExtra("uid", "700");
        intent.putExtra("name", "name");
        intent.putExtra("photo", "photo");
        // Looks up the stored session for this user and peer 700; a null or non-numeric id string
        // would make Long.valueOf throw.
        intent.putExtra("thread_id", PersistenceManager.getInstance().getChatDao().getSeesionId(Long.valueOf(AppState.getInstance().getUserId()).longValue(), Long.valueOf("700").longValue()));
        mWeakActivity.get().startActivity(intent);
    }


    @Override
    protected void initView() {
        mTopTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCustomActivity();
            }
        });
        // initData works on mWebview, so this lookup must happen before initData runs.
        mWebview = (WebView) mRootView.findViewById(R.id.pro_webview);
    }

    @Override
    protected void initData() {
        // Zoom is switched off both as a built-in control and as a supported feature.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.getSettings().setSupportZoom(false);
        mWebview.loadUrl("http://www.cyclefaq.example/htm/app/faq.html");
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                mWebview.getSettings().setBuiltInZoomControls(false);
                mWebview.getSettings().setSupportZoom(false);
                mWebview.getSettings().setUseWideViewPort(true);
                mWebview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
                dialogBuilder.setMessage("Oh no! " + description);
                dialogBuilder.build().show();
            }
        });
    }
}
