/*
 * Single-method callback through which an asynchronous task reports its result of type T.
 */
package com.valrario.bike.component.upload;

public interface ResultCallback<T> {
    public void onResult(T result);
}
