/*
 * Loads a payment page from the intent's PAY_LINK extra into a WebView, with cookies synced and
 * auth headers added to every request. After each page finishes, the client injects a script. On a
 * page titled with the pay_failed string, it hooks every button; on any other page, it looks for
 * an <i> element with a given title and reports the result through JsInteractionBridge. The bridge
 * callbacks set mCanBack, which decides whether the title-bar back and the back key may leave, and
 * finish the screen with RESULT_OK once the success mark is found.
 */
package com.valrario.bike.ui.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.ui.base.BaseActivity;

import java.util.HashMap;

public class JoinActivity extends BaseActivity {

    private WebView mWebView;
    private String mPayLink;

    public static final String PAY_LINK = "pay_link";
	/**
	 * Starts as true. btnClick sets it to false, while notFind and each load of the pay-failed
	 * page set it back to true. It is written from bridge callbacks and read on the UI thread.
	 */
	public boolean mCanBack = true;

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.join_layout_activity);
        
        mPayLink = getIntent().getStringExtra(PAY_LINK);
        mWebView = (WebView)findViewById(R.id.pay_webview);
        
        // The bridge is registered before any page loads, so injected scripts can reach it as
        // window.interactionListener.
        mWebView.addJavascriptInterface(new JsInteractionBridge(), "interactionListener");
        
        WebSettings webSettings = mWebView.getSettings();  
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        // JavaScript is needed both for the injected javascript: URLs and for calls into the
        // bridge.
        webSettings.setJavaScriptEnabled(true);
        
        // With a null or empty link, the WebView loads nothing.
        if (!TextUtils.isEmpty(mPayLink)) {
        	AppUtils.syncCookie(JoinActivity.this, mPayLink);
        	// The map given to loadUrl holds extra HTTP headers, and AppUtils fills it for this
        	// request.
        	mWebView.loadUrl(mPayLink,AppUtils.appendAuthCookies(JoinActivity.this, new HashMap<String, String>()));
        }
        
        findViewById(R.id.top_title_view).findViewById(R.id.top_title_left_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// While mCanBack is false, the title-bar back button does nothing.
            	if (mCanBack) {
                    setResult(RESULT_OK);
            		finish();
				}
            }
        });
        
        MyWebViewClient myWebViewClient = new MyWebViewClient(); 
        mWebView.setWebViewClient(myWebViewClient);
    }
    
    private void findSuccessText() {
    	// Scans every <i> element for the matching title and makes exactly one bridge call per
    	// run: find on a match, notFind otherwise.
    	mWebView.loadUrl("javascript:(function(){" +  
				"var objs = document.getElementsByTagName(\"i\"); " + 
				"var isMatch = false;" +
				"for(var i=0;i<objs.length;i++)  " +  
				"{ " +   
				"        if(objs[i].title=='成功') {isMatch = true; break;}" +
				"} " +
				"if(isMatch) window.interactionListener.find(); else window.interactionListener.notFind();" +
				"})()");
    }
    
    private void addBtnClickListner() {
		// Replaces the onclick of each button on the page at that moment. Buttons added later are
		// not hooked.
		mWebView.loadUrl("javascript:(function(){" +  
				"var objs = document.getElementsByTagName(\"button\"); " + 
				"for(var i=0;i<objs.length;i++)  " +  
				"{ " +   
				"objs[i].onclick=function()  " +  
				"    {  " +  
				"        window.interactionListener.btnClick();" +  
				"      };  " +  
				"}" +  
				"})()");
    }
    
    /**
     * Object exposed to page scripts as "interactionListener"; the scripts above call it once a page
     * has loaded (on the WebView's thread, not the UI thread).
     */
    public class JsInteractionBridge {

        /** The page shows the success mark: the sign-up is done, so the page closes. */
        @JavascriptInterface
        public void find() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        /** A page without the success mark: nothing is under way, so the rider may leave it. */
        @JavascriptInterface
        public void notFind() {
            mCanBack = true;
        }

        /** A button of the payment-failed page was tapped: stay until the page it leads to has loaded. */
        @JavascriptInterface
        public void btnClick() {
            mCanBack = false;
        }
    }
    
    public class MyWebViewClient extends WebViewClient {
    	
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	// Each navigation is loaded again by hand, so the cookies and auth headers are applied
        	// to every page, not just the first.
        	AppUtils.syncCookie(JoinActivity.this, url);
        	mWebView.loadUrl(url,AppUtils.appendAuthCookies(JoinActivity.this, new HashMap<String, String>()));
        	return false; 
        }  
  
        @Override  
        public void onPageFinished(WebView view, String url) {  
        	super.onPageFinished(view, url); 
        	// The page title is compared with the pay_failed resource. A match allows leaving and
        	// hooks the buttons; any other title runs the success check.
        	if (JoinActivity.this.getResources().getString(R.string.pay_failed).equals(view.getTitle())) {
        		mCanBack = true;
        		addBtnClickListner();
        	} else {
        		findSuccessText();
        	}
        }
        
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
        	super.onPageStarted(view, url, favicon);  
        	view.getSettings().setJavaScriptEnabled(true); 
        }  
  
        @Override  
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
        	super.onReceivedError(view, errorCode, description, failingUrl);  
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (mWebView.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)) {
        	// With WebView history, back steps through the pages only while mCanBack is true, and
        	// otherwise the key is consumed. In every other case the result is set to RESULT_OK
        	// and false is returned, leaving the key unconsumed.
        	if (mCanBack) {
        		mWebView.goBack();
			} else {
				return true;
			}
        }
        setResult(RESULT_OK);
        return false;
    }

}
