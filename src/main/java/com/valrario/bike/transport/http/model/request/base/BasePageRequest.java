package com.valrario.bike.transport.http.model.request.base;

/**
 * Paged request: start is the offset of the first item to fetch.
 */
public abstract class BasePageRequest extends ARequest {
    private int start;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
