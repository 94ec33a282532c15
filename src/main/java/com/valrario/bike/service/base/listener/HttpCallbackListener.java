/*
 * Callback contract that receives either the parsed response of type T or an ErrorCode once an
 * HTTP request finishes.
 */
package com.valrario.bike.service.base.listener;

import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;

public interface HttpCallbackListener<T> {

	public abstract void onError(ErrorCode code);

	public abstract void onSuccess(T response);
}
