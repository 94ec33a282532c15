package com.valrario.bike.transport.http.model.request.mine.info;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

/**
 * Saves the body data filled in at registration; the answer tells the new register process.
 */
public class UserUpdateRequestSec extends ARequest {
    private String height;
    private String weight;
    private String age;
    private String birthday;

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public String getUrl() {
        return HttpConstant.User.USER_SAVE;
    }
}
