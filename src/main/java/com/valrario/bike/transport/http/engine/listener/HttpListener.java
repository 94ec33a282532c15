package com.valrario.bike.transport.http.engine.listener;

import com.android.volley.VolleyError;

/**
 * http请求回调
 */
public interface HttpListener<T> {
    /**
     * 成功
     */
    void onSuccess(T result);

    /**
     * 失败
     */
    void onError(VolleyError error);
}
