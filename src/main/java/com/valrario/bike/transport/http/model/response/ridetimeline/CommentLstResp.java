package com.valrario.bike.transport.http.model.response.ridetimeline;

import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;

public class CommentLstResp extends ArrayData<Comment> {
    private int total;

    public int getTotal() {
        return total;
    }
}
