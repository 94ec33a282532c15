package com.valrario.bike.transport.http.model.request.mine.friends;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class FriendNearbyRequest extends BasePageRequest {
    private String lng;
    private String lat;
    private String gender;
    private String time;
    private String bikeModel;

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Friend.FRIEND_NEARBY;
    }
}
