package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class FavoriteSaveRequest extends ARequest {
    private String item;
    private int itemId;
    private int favorite;

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.FAVORITE_SAVE;
    }
}
