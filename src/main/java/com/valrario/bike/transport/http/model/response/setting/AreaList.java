package com.valrario.bike.transport.http.model.response.setting;

import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;

import java.util.List;

/**
 * Areas, cities or provinces; kept in the ArrayData list so it can be stored as one.
 */
public class AreaList<T> extends ArrayData<T> {
    public List<T> getData() {
        return getList();
    }
}
