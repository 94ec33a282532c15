package com.valrario.bike.transport.http.model.response.setting;

public class City {
    private int cityId;
    private String name;

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
