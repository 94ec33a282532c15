package com.valrario.bike.transport.http.model.response.base.data.sub;

/**
 * One page of a paged list.
 */
public class PageData<T> extends ArrayData<T> {
}
