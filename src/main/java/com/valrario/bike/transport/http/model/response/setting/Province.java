package com.valrario.bike.transport.http.model.response.setting;

public class Province {
    private int provinceId;
    private String name;

    public int getProvinceId() {
        return provinceId;
    }

    public String getName() {
        return name;
    }
}
