/*
 * Base for services that talk to the server: it checks connectivity, sends requests through the
 * HttpEngine taken from TransportManager, and routes results to an HttpCallbackListener and/or a
 * UICallbackListener. When offline, each send method reports NETWORK_ERROR without sending
 * anything. The excute overloads send a request as cancelable under the UI listener's tag when one
 * is given and cancelling is allowed, so cancelRequest with that tag drops it; other requests go
 * out as non-cancelable. Errors for UI listeners are posted through runOnUIThread, while HTTP
 * listeners are called directly.
 */
package com.valrario.bike.service.base;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.valrario.bike.application.AppState;
import com.valrario.bike.application.user.UserInfo2;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.HttpListenerProxy;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.http.engine.HttpEngine;
import com.valrario.bike.transport.http.engine.listener.HttpListener;
import com.valrario.bike.transport.http.model.request.base.ARequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.util.ErrorFilter;

import java.io.IOException;

/**
 * 网络服务类， 所有需要访问网络的服务都需要继承该类
 */
public class HttpCommonService extends BaseService {

	protected TypeToken<SimpleData> mSimpleType = new TypeToken<SimpleData>() {
	};

	private HttpEngine mHttpEngine;
	/**
	 * The user reference is taken once when the service is built.
	 */
	protected UserInfo2 mUser;

	public HttpCommonService(Context context) {
		super(context);
		mHttpEngine = TransportManager.getInstance().getHttp();
		mUser = AppState.getUser();
	}

	/**
	 * Sends a non-cancelable request and checks the response code itself: ErrorFilter returning
	 * null means success, any other value is passed to onError.
	 */
	protected <T extends SimpleData, E extends ARequest, K> void excuteSpecialData(final E request, final TypeToken<T> typeToken,
			final HttpCallbackListener<T> callbackListener, final UICallbackListener<K> uiCallbackListener) {
		if (!isNetConnected()) {
			dispatchError(uiCallbackListener, ErrorCode.NETWORK_ERROR);
			return;
		}
		mHttpEngine.excuteCannotCancel(request, typeToken, new HttpListener<T>() {
			@Override
			public void onSuccess(T t) {
				ErrorCode errorCode = ErrorFilter.filterErrorCode(t.getCode());
				if (callbackListener != null) {
					if (errorCode == null) {
						callbackListener.onSuccess(t);
					} else {
						callbackListener.onError(errorCode);
					}

				}
				if (uiCallbackListener != null) {
					// On a filtered error the UI listener is sent NETWORK_ERROR rather than the
					// filtered code; on success it gets nothing from this method.
					if (errorCode != null) {
						dispatchError(uiCallbackListener, ErrorCode.NETWORK_ERROR);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				// Without a server response (timeout, lost connection) NETWORK_ERROR is reported;
				// ErrorCode.VOLLEY_ERROR is shared and updated with each status code.
				final ErrorCode errorCode = error.networkResponse == null ? ErrorCode.NETWORK_ERROR
						: ErrorCode.VOLLEY_ERROR.setCode(error.networkResponse.statusCode);
				if (callbackListener != null) {
					callbackListener.onError(errorCode);
				}
				if (uiCallbackListener != null) {
					dispatchError(uiCallbackListener, errorCode);
				}
			}
		});
	}

	/**
	 * A null listener is ignored; otherwise handleError is posted to the UI thread through the
	 * listener.
	 */
	protected <T> void dispatchError(final UICallbackListener<T> listener, final ErrorCode errorCode) {
		if (listener != null) {
			listener.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					listener.handleError(errorCode);
				}
			});
		}
	}

	/**
	 * Unlike the UI overload, this calls onError directly on the current thread.
	 */
	private <T> void dispatchError(HttpCallbackListener<T> listener, ErrorCode errorCode) {
		if (listener != null) {
			listener.onError(errorCode);
		}
	}

	/**
	 * Online, uiListener must be non-null because its tag is read to make the request cancelable;
	 * the inner HTTP listener does nothing, so results come only through the proxy's UI listener.
	 */
	public <T extends SimpleData, E extends ARequest> void excute(final E request, final TypeToken<T> typeToken, final UICallbackListener<T> uiListener) {
		if (!isNetConnected()) {
			dispatchError(uiListener, ErrorCode.NETWORK_ERROR);
			return;
		}
		mHttpEngine.excuteCanCancel(request, typeToken, new HttpListenerProxy<T>(new HttpCallbackListener<T>() {
			@Override
			public void onSuccess(T t) {
			}

			@Override
			public void onError(ErrorCode errorCode) {
			}

		}, uiListener), uiListener.getTag());

	}

	/**
	 * Offline, onError runs at once on the calling thread; the request is never cancelable because
	 * no tag is given.
	 */
	public <T extends SimpleData, E extends ARequest> void excute(final E request, final TypeToken<T> typeToken, final HttpCallbackListener<T> httpListener) {
		if (!isNetConnected()) {
			httpListener.onError(ErrorCode.NETWORK_ERROR);
			return;
		}
		mHttpEngine.excuteCannotCancel(request, typeToken, new HttpListenerProxy<T>(httpListener, null));

	}

	public <T extends SimpleData, E extends ARequest> void excute(final E request, final TypeToken<T> typeToken, final HttpCallbackListener<T> httpListener,
			final UICallbackListener<T> uiListener) {
		// Cancelable exactly when a UI listener is supplied.
		excute(request, typeToken, httpListener, uiListener, uiListener != null);
	}

	protected <T extends SimpleData, E extends ARequest> void excute(final E request, final TypeToken<T> typeToken, final HttpCallbackListener<T> httpListener,
			final UICallbackListener<T> uiListener, boolean canCancel) {
		if (!isNetConnected()) {
			dispatchError(uiListener, ErrorCode.NETWORK_ERROR);
			// Offline, both listeners get NETWORK_ERROR: the UI one on the UI thread, the HTTP one
			// directly.
			dispatchError(httpListener, ErrorCode.NETWORK_ERROR);
			return;
		}

		final HttpListener<T> wrapper = new HttpListenerProxy<T>(httpListener, uiListener);
		// canCancel with a null uiListener falls back to a non-cancelable request, since there is
		// no tag to cancel by.
		if (canCancel && uiListener != null) {
			mHttpEngine.excuteCanCancel(request, typeToken, wrapper, uiListener.getTag());
		} else {
			mHttpEngine.excuteCannotCancel(request, typeToken, wrapper);
		}
	}

	/**
	 * The tag must match the one a request was sent with, i.e. the UI listener's getTag() value.
	 */
	public void cancelRequest(Object tag) {
		mHttpEngine.cancelRequest(tag);
	}

	public <T> Data<T> uploadImg(String url, String picFile, String fileName, String tag, TypeToken<Data<T>> httpType, String serverBaseUrl) throws Exception,
			IOException {

		// The three-argument overload hands its arguments to HttpEngine.uploadFile as upload type,
		// file path and field name, so picFile ("image") is the type, fileName the path and
		// serverBaseUrl the field name; the url and tag arguments are not used here.
		String json = uploadImg(picFile, fileName, serverBaseUrl);

		// A null upload result gives null instead of being parsed; otherwise the JSON is parsed
		// with the given type token.
		return json == null ? null : JsonUtils.fromJson(json, httpType);
	}

	/**
	 * Returns the engine's raw response text without checking connectivity first.
	 */
	public String uploadImg(String url, String picFile, String fileName) throws Exception, IOException {
		return mHttpEngine.uploadFile(url, picFile, fileName);
	}
}
