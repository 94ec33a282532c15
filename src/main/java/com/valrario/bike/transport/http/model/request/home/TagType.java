package com.valrario.bike.transport.http.model.request.home;

/**
 * News category; desc is its wire name.
 */
public enum TagType {
    CARGO("cargo"), PERSON("person"), CITY("city");

    private String desc;

    private TagType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
