package com.valrario.bike.transport.http.model.response.setting;

public class Area {
    private int areaId;
    private String name;

    public int getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }
}
