package com.valrario.bike.transport.http.model.response.base.data;

/**
 * Response whose payload sits under "data".
 */
public class Data<T> extends SimpleData {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * True when the server answered with code 1.
     */
    public boolean isSuccess() {
        return getCode() == 1;
    }
}
