package com.valrario.bike.transport.http.model.response.base.data.sub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List payload; hasNext is 1 while more items can be fetched from nextStart.
 */
public class ArrayData<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<T> list;
    private int hasNext;
    private int nextStart;

    public ArrayList<T> getList() {
        return list;
    }

    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    public void setNextStart(int nextStart) {
        this.nextStart = nextStart;
    }

    /**
     * Keeps the given list when it is an ArrayList, otherwise copies it.
     */
    @SuppressWarnings("unchecked")
    public void setList(List<T> list) {
        this.list = list == null || list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<T>(list);
    }
}
