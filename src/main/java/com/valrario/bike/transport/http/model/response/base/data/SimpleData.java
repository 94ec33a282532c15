package com.valrario.bike.transport.http.model.response.base.data;

/**
 * Common result of every response: code 1 means success.
 */
public class SimpleData {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
