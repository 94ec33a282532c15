/*
 * Adapts the HTTP engine's result into two optional receivers: an HttpCallbackListener called
 * directly on the engine's callback thread, and a UICallbackListener whose handlers are posted to
 * the UI thread. Each response is classified in the same way for both. A null body becomes
 * SERVER_ERROR. Otherwise ErrorFilter decides on the response code, and a null result means
 * success. WeChat response types get a second check of their own errcode and errmsg fields.
 * Transport failures become VOLLEY_ERROR, carrying the HTTP status when one exists. The plain
 * listener is always invoked before the UI runnable is posted.
 */
package com.valrario.bike.service.base.listener;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.valrario.bike.transport.http.engine.listener.HttpListener;
import com.valrario.bike.transport.http.model.request.launcher.login.WeChatUserinfoResp;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.WeChatResp;
import com.valrario.bike.transport.http.util.ErrorFilter;

public class HttpListenerProxy<T extends SimpleData> implements HttpListener<T> {
	private UICallbackListener<T> mCallback;
	private HttpCallbackListener<T> mListener;
	
	public HttpListenerProxy(HttpCallbackListener<T> listener, UICallbackListener<T> callback) {
		mListener = listener;
		mCallback = callback;
	}

	@Override
	public void onSuccess(final T t) {
		if(null != t) {
			// ErrorFilter yields null for a successful code. Keeping the result final lets the UI
			// runnable below reuse it instead of filtering again.
			final ErrorCode errorCode = ErrorFilter.filterErrorCode(t.getCode());
			if(null != mListener) {
				if(null == errorCode) {
					mListener.onSuccess(t);
				} else {
					// WeChat responses report errors through their own errcode/errmsg fields
					if (t instanceof WeChatResp) {
						WeChatResp resp = (WeChatResp) t;
						// An error is reported only when both errcode and errmsg are non-empty. A
						// non-numeric errcode makes parseInt throw out of onSuccess. If either
						// field is empty, the response is delivered as success even though the
						// filter flagged its code.
						if(!TextUtils.isEmpty(resp.getErrcode()) && !TextUtils.isEmpty(resp.getErrmsg())){
							ErrorCode weChatCode = ErrorCode.WECHATE_ERROR;
							weChatCode.setCode(Integer.parseInt(resp.getErrcode()));
							weChatCode.setDesc(resp.getErrmsg());
							mListener.onError(weChatCode);
						} else {
							mListener.onSuccess(t);
						}
					}  else if(t instanceof WeChatUserinfoResp){
						WeChatUserinfoResp resp = (WeChatUserinfoResp) t;
						if(!TextUtils.isEmpty(resp.getErrcode()) && !TextUtils.isEmpty(resp.getErrmsg())){
							ErrorCode weChatCode = ErrorCode.WECHATE_ERROR;
							weChatCode.setCode(Integer.parseInt(resp.getErrcode()));
							weChatCode.setDesc(resp.getErrmsg());
							mListener.onError(weChatCode);
						} else {
							mListener.onSuccess(t);
						}
					} else {
						// Any other response type reports the filtered code unchanged.
						mListener.onError(errorCode);
					}
				}
			}
			
			if(null != mCallback) {
				// The same classification is repeated inside the runnable. runOnUIThread may drop
				// it entirely if the host screen is gone.
				mCallback.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						if(null == errorCode) {
							mCallback.handleSuccess(t);
						} else {
							if (t instanceof WeChatResp) {
								WeChatResp resp = (WeChatResp) t;
								if(!TextUtils.isEmpty(resp.getErrcode()) && !TextUtils.isEmpty(resp.getErrmsg())){
									ErrorCode weChatCode = ErrorCode.WECHATE_ERROR;
									weChatCode.setCode(Integer.parseInt(resp.getErrcode()));
									weChatCode.setDesc(resp.getErrmsg());
									mCallback.handleError(weChatCode);
								} else {
									mCallback.handleSuccess(t);
								}
							} else if(t instanceof WeChatUserinfoResp){
								WeChatUserinfoResp resp = (WeChatUserinfoResp) t;
								if(!TextUtils.isEmpty(resp.getErrcode()) && !TextUtils.isEmpty(resp.getErrmsg())){
									ErrorCode weChatCode = ErrorCode.WECHATE_ERROR;
									weChatCode.setCode(Integer.parseInt(resp.getErrcode()));
									weChatCode.setDesc(resp.getErrmsg());
									mCallback.handleError(weChatCode);
								} else {
									mCallback.handleSuccess(t);
								}
							} else {
								mCallback.handleError(errorCode);
							}
						}
					}
				});
			}
		} else {
			// A null parsed body reaches both receivers as SERVER_ERROR.
			if(null != mListener) {
				mListener.onError(ErrorCode.SERVER_ERROR);
			}
			
			if(null != mCallback) {
				mCallback.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						mCallback.handleError(ErrorCode.SERVER_ERROR);
					}
				});
			}
		}
	}
	
	@Override
	public void onError(final VolleyError error) {
		if(null != mListener) {
			// A null networkResponse means no HTTP reply arrived, as with a timeout. Otherwise the
			// status, for example 500, is set as the code.
			if(null == error.networkResponse) {
				mListener.onError(ErrorCode.VOLLEY_ERROR);
			} else {
				mListener.onError(ErrorCode.VOLLEY_ERROR.setCode(error.networkResponse.statusCode));
			}
		}
		
		if(null != mCallback) {
			// Repeats the same mapping for the UI receiver on its thread.
			mCallback.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if(null == error.networkResponse) {
						mCallback.handleError(ErrorCode.VOLLEY_ERROR);
					} else {						
						mCallback.handleError(ErrorCode.VOLLEY_ERROR.setCode(error.networkResponse.statusCode));
					}
				}
			});
		}
	}
}
