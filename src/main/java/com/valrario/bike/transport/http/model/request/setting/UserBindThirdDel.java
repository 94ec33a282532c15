package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class UserBindThirdDel extends ARequest {
    private String thirdId;
    private String accountType;

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    @Override
    public String getUrl() {
        return HttpConstant.User.USER_BIND_THIRD_DEL;
    }
}
